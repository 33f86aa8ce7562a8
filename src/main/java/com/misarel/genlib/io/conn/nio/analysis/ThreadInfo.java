/*
 * Holds one thread's timeline as a list of blocks, each opened by a begin event and closed by the
 * matching end event. It draws those blocks as a row of colored bars scaled to a given time
 * window.
 */
package com.misarel.genlib.io.conn.nio.analysis;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

class ThreadInfo {
	final static int PREFERRED_HEIGHT = 10;
	
	final static int SELECT_BEGIN = 0;
	final static int SELECT_END = 1;
	final static int WORK_BEGIN = 2;
	final static int WORK_END = 3;
	
	ArrayList jobList = new ArrayList();

	void addEvent(long time, int evt) {
		// Even codes open a new block. An odd code sets the end of the most recent block, which
		// must have type evt-1; for example, WORK_END at 140 after WORK_BEGIN at 100 gives the
		// block [100,140].
		if (evt % 2 == 0) {			// assume that it is either SELECT_BEGIN or WORK_BEGIN
			JobBlock event = new JobBlock(evt, time);
			jobList.add(event);
		} else if (jobList.size() > 0) {
			JobBlock event = (ThreadInfo.JobBlock) jobList.get(jobList.size()-1);
			
			if (event.type != evt-1) throw new IllegalArgumentException();
			event.end = time;
		}
	}
	
	JobBlock getFirstJob() {
		return (JobBlock) jobList.get(0); };

		JobBlock getLastJob() {
			return (JobBlock) jobList.get(jobList.size()-1); };

			void paint(Graphics g, long begin, long end, int width) {
				long full_dur = end - begin;

				for (int i = 0; i < jobList.size(); i++) {
					JobBlock event = (JobBlock) jobList.get(i);

					switch (event.compareTo(begin, end)) {
					case -1:
						continue;
					case 0:
						long left = event.begin - begin;
						long right = event.end - begin;
						double d_left = (double) left / full_dur;
						double d_right = (double) right / full_dur;
						// Times map linearly to pixels: with a window of 1000-2000 at width 800, a
						// block from 1250 to 1500 spans x 200 to 400.
						int g_left = (int) (d_left * (double) width);
						int g_right = (int) (d_right * (double) width);
						if (g_right == g_left) g_right++; /* pixel granularity */

						g.setColor(event.color);
						g.fillRect(g_left, 0, (g_right - g_left), PREFERRED_HEIGHT);
						g.setColor(Color.BLACK);
						g.drawLine(g_left, 0, g_left, PREFERRED_HEIGHT/2);
						break;
					// A block starting at or after the window end stops drawing, which relies on
					// blocks being added in time order.
					default:
						return;
					}
				}
			}
			
			static class JobBlock {
				final int type;
				final long begin;
				long end;
				final Color color;

				JobBlock(int type, long begin) {
					this.type = type;
					// An unclosed block keeps end equal to begin, so it is drawn one pixel wide.
					this.end = this.begin = begin;

					switch (type) {
					case SELECT_BEGIN:
						color = Color.RED;
						break;
					case WORK_BEGIN:
						color = Color.BLUE;
						break;
					default:
						color = null;
					}
				}

				int compareTo(long span_begin, long span_end) {
					if (begin < span_begin && end < span_begin) return -1;
					if (begin >= span_end && end >= span_end) return 1;
					return 0;
				}
			}
}
