/*
 * Holds one file's name, directory, size and modification time, and compares or converts them. The
 * time comes from a "mm/dd/yyyy hh:mm" string that setModTime checks and parses into a
 * GregorianCalendar, which getTime and isNewerThan then read. Names ending in ".gz" are treated as
 * compressed, and getClientFileName returns them with that suffix removed.
 */
package com.misarel.genlib.au;

import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class FileInfo {

	private String fname = "";
	private String dir = "";
	private GregorianCalendar modTime = null;
	private int size = 0;
	private final String GZ = ".gz";

	public FileInfo() {
	}

	/**
	 * Same as the four-argument form with size 0. Null name, directory or date leave the defaults
	 * in place, because each setter ignores null.
	 */
	public FileInfo(String f, String date, String d) {
		this(f, date, d, 0);
	}

	public FileInfo(String f, String date, String d, int sz) {
		setFileName(f);
		setDirectory(d);
		setModTime(date);
		setFileSize(sz);
	}

	/**
	 * A null argument, or one with no time, counts as older, so this returns true even when this
	 * object has no time either. Only when the argument has a time and this object has none is the
	 * result false.
	 */
	public boolean isNewerThan(FileInfo f) {
		if (f == null)
			return true;
		GregorianCalendar gc = f.getModTime();
		if (gc == null)
			return true;
		if (modTime == null)
			return false;
		return modTime.after(gc);
	}

	public void setFileName(String f) {
		if (f == null)
			return;
		fname = new String(f);
	}

	public void setDirectory(String d) {
		if (d == null)
			return;
		dir = new String(d);
	}

	/**
	 * Negative sizes are ignored, and the previous value (initially 0) is kept.
	 */
	public void setFileSize(int s) {
		if (s >= 0)
			size = s;
	}

	public void setModTime(String date) {
		if (date == null)
			return;
		StringTokenizer tok = new StringTokenizer(date, "/");
		int c1 = tok.countTokens();
		tok = new StringTokenizer(date, ":");
		int c2 = tok.countTokens();
		tok = new StringTokenizer(date, " /:");
		int c3 = tok.countTokens();
		// The three token counts together check the shape. For "03/15/2020 10:30", splitting on
		// "/" gives 3 tokens, on ":" gives 2, and on " /:" gives 5, so it is accepted.
		if (c1 != 3 || c2 != 2 || c3 != 5) {
			System.out.println("Invalid date format: " + date);
			System.out.println("Date should be of the form: mm/dd/yyyy hh:mm");
			return;
		}
		try {
			// Tokens come from the last tokenizer, which splits on all three separators.
			// GregorianCalendar months are zero-based, hence the minus one; hours are not.
			int mm = Integer.parseInt(tok.nextToken()) - 1;
			int dd = Integer.parseInt(tok.nextToken());
			int yy = Integer.parseInt(tok.nextToken());
			int hh = Integer.parseInt(tok.nextToken());
			int mi = Integer.parseInt(tok.nextToken());
			modTime = new GregorianCalendar(yy, mm, dd, hh, mi);
		} catch (Exception e) {
			System.out.println("Exception parsing date: " + date);
		}
	}
	
	/**
	 * Returns -1 when no time was parsed, and epoch milliseconds otherwise.
	 */
	public long getTime() {
		if(modTime == null)
			return -1;
		else
			return modTime.getTime().getTime();
	}

	public String getFileName() {
		return new String(fname);
	}

	public String getDirectory() {
		return new String(dir);
	}

	public GregorianCalendar getModTime() {
		return modTime;
	}

	public int getFileSize() {
		return size;
	}

	public String getClientFileName() {
		if (isZipped())
			return unzippedName();
		else
			return getServerFileName();
	}

	public String getServerFileName() {
		return getFileName();
	}

	public boolean isZipped() {
		return getServerFileName().endsWith(GZ);
	}

	/**
	 * Cuts the last three characters without checking them; getClientFileName calls it only after
	 * isZipped has confirmed the suffix.
	 */
	public String unzippedName() {
		String fileName = getServerFileName();
		return fileName.substring(0, fileName.length() - GZ.length());
	}

}
