/*
 * Reads a selector-pool log, builds one ThreadInfo per thread index holding that thread's select
 * and work blocks, and records the earliest block start and the latest block end across all
 * threads. The constructor parses the whole file before it computes those bounds. ThreadTimeLine
 * reads totalStart and totalEnd as its first and widest window, so it can only be built after
 * construction. main parses the last argument as the log and opens the timeline window only when
 * -g is given.
 */
package com.misarel.genlib.io.conn.nio.analysis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class SelPoolAnalyzer {
	final long totalEnd;
	final long totalStart;

	private final ArrayList threadInfoList = new ArrayList();

	public SelPoolAnalyzer(File file) throws FileNotFoundException {
		long begin = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		
		/* Parse file */
		parseFile(file);
		
		/* Calculate Bounds */
		for (int i = 0; i < threadInfoList.size(); i++) {
			// getFirstJob and getLastJob index the job list, so threads with no jobs are skipped.
			// With no jobs at all, the bounds stay at Long.MAX_VALUE and Long.MIN_VALUE.
			ThreadInfo info = (ThreadInfo) threadInfoList.get(i);
			if (info.jobList.isEmpty()) continue;
			begin = Math.min(info.getFirstJob().begin, begin);
			end = Math.max(info.getLastJob().end, end);
		}

		totalStart = begin;
		totalEnd = end;
	}

	public void parseFile(File file) throws FileNotFoundException {
		FileReader reader = new FileReader(file);
		BufferedReader in = new BufferedReader(reader);
		
		try {
			String line;
			// Every line goes through parseLine. On an IOException reading stops and the reader is
			// closed, and the events parsed so far are kept.
			while ( (line = in.readLine()) != null ) {
				parseLine(line);
			}
			in.close();
		} catch (IOException e) {
			try { in.close(); } catch (Throwable t) { }
		}		
	}
	
	public void parseLine(String line) {
		// Only lines starting with a digit are events. The first three tokens are skipped; the
		// fourth names the event, the fifth the thread and the sixth the time. For example, "1 a b
		// WORK_END SelPool_Thrd-2 1500" closes thread 2's open work block at 1500.
		if (line.length() == 0 
				|| !Character.isDigit(line.charAt(0)))
			return;

		String evt;
		ThreadInfo info;
		long time;
		
		try {
			StringTokenizer st = new StringTokenizer(line);
			st.nextToken();
			st.nextToken();
			st.nextToken();
			
			evt = st.nextToken();
			info = getThreadInfo(st.nextToken());
			time = Long.parseLong( st.nextToken() );		
		} catch (Throwable t) { return; }
				
		// Event names other than these four are dropped.
		if (evt.equals("SELECT_BEGIN")) {
			info.addEvent(time, ThreadInfo.SELECT_BEGIN);
		} else if (evt.equals("SELECT_END")) {
			info.addEvent(time, ThreadInfo.SELECT_END);
		} else if (evt.equals("WORK_BEGIN")) {
			info.addEvent(time, ThreadInfo.WORK_BEGIN);
		} else if (evt.equals("WORK_END")) {
			info.addEvent(time, ThreadInfo.WORK_END);
		}
	}
	
	public int getNumThreads() {
		return threadInfoList.size();
	}

	public ThreadInfo getThreadInfo(int i) {
		return (ThreadInfo) threadInfoList.get(i);
	}
	
	public ThreadInfo getThreadInfo(String s) {
		if (!s.startsWith("SelPool_Thrd-")) 
			throw new IllegalArgumentException();
		
		// The list grows until index n exists, adding empty ThreadInfo objects for any skipped
		// indices. Seeing thread 3 first creates entries 0 through 3, so getNumThreads counts up
		// to the highest index seen.
		int n = Integer.parseInt(s.substring("SelPool_Thrd-".length()));
		if (n < 0)
			return null;

		for (int i = threadInfoList.size(); i <= n; i++) {
			threadInfoList.add(new ThreadInfo());
		}

		return getThreadInfo(n);
	}

	public static void main(String[] args) {
		boolean render_gui;
		int i;

		if (args.length == 0) {
			System.out.println(
					"Usage: java SelPoolAnalyzer [OPTION]... LOGFILE");
			return;
		}

		render_gui = false;
		// All arguments but the last are options. The loop leaves i at the last index, which names
		// the log file.
		for (i = 0; i < args.length-1; i++) {
			if (args[i].equals("-g")) {
				render_gui = true;
			} else {
				System.out.println("unrecognized option: " + args[i]);
			}			
		}

		SelPoolAnalyzer spa;

		try {
			spa = new SelPoolAnalyzer(new File(args[i]));
		} catch (FileNotFoundException e) {
			System.err.println("file not found: " + args[i]);
			return;
		}

		
		if (render_gui) {
			JFrame frame = new JFrame("Selector Pool Thread Timeline");
			ThreadTimeLine timeline = new ThreadTimeLine(spa);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(800, 40 + timeline.getPreferredSize().height);
			frame.getContentPane().add(timeline);
			frame.show();
		}
		
	}
}
