/*
 * Parses a version text file into FileInfo entries keyed by "dir/file" and a table of name=value
 * properties. Lines starting with '#' and blank lines are skipped. Lines containing '=' become
 * properties, and other lines are comma-separated file, date and directory fields. Later lookups
 * go through getFileInfo, getProperty or the two enumerations.
 */
package com.misarel.genlib.au;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VersionReader {

	private Hashtable files = new Hashtable();
	private Hashtable properties;

	public VersionReader() {
	}

	public VersionReader(String fname) {
		if (fname != null) {
			read(fname);
		}
	}

	/**
	 * Returns false for a null or empty name, a missing file, or any exception while reading, and
	 * true otherwise. The file table is replaced on every read, while properties collect across
	 * reads.
	 */
	public boolean read(String fname) {
		if (fname == null || fname.length() <= 0)
			return false;

		File f = new File(fname);
		if (!f.exists()) {
			System.out.println("Version file not found: " + fname);
			return false;
		}

		System.err.println("Reading Version file " + fname);
		files = new Hashtable();

		try {
			LineNumberReader inS = new LineNumberReader(new FileReader(fname));

			int cnt;
			boolean add;
			StringTokenizer tok;
			String line = inS.readLine();
			String file;
			String temp;
			String date;
			String dir;

			while (line != null) {

				// Checked before trimming, so a '#' after leading spaces is read as data, not as a
				// comment.
				if (line.startsWith("#")) {
					// ignore comments
					line = inS.readLine();
					continue;
				}

				line = line.trim();
				if (line.length() <= 0) {
					// ignore blank lines
					line = inS.readLine();
					continue;
				}

				if (line.indexOf("=") != -1) {
					// line is a name=value pair
					tok = new StringTokenizer(line, "=");
					// "a=b=c" gives three tokens and "a=" gives one, so both are dropped. A line
					// with '=' is never treated as a file entry.
					if (tok.countTokens() == 2) {
						if (properties == null)
							properties = new Hashtable();
						properties.put(tok.nextToken().trim(), tok.nextToken().trim());
					}
					line = inS.readLine();
					continue;
				}

				tok = new StringTokenizer(line, ",");
				cnt = 0;
				add = false;
				file = "";
				date = "";
				dir = "";

				// Field 0 is the name, field 1 the date and field 2 the directory, and any further
				// fields are ignored. An entry needs at least two fields to be added. For
				// "app.jar, 03/15/2020 10:30, lib\ext\", one trailing separator is stripped and
				// backslashes become "/", giving the key "lib/ext/app.jar". With no directory
				// field the key is "/app.jar".
				while (tok.hasMoreTokens()) {
					temp = tok.nextToken().trim();
					if (cnt == 0) {
						file = temp;
					} else if (cnt == 1) {
						date = temp;
						add = true;
					} else if (cnt == 2) {
						dir = temp;
						if (dir.endsWith("/") || dir.endsWith("\\"))
							dir = dir.substring(0, dir.length() - 1);
						dir = dir.replace('\\', '/');
					}
					cnt++;
				}
				if (add)
					files.put(dir + "/" + file, new FileInfo(file, date, dir));
				line = inS.readLine();
			}
			inS.close();
			return true;
		} catch (Exception e) {
			System.err.println("Error occurred reading file: " + fname);
			return false;
		}

	}

	public String getProperty(String key) {
		if (properties == null || key == null)
			return null;
		return (String) properties.get(key);
	}

	public Enumeration getKeys() {
		return files.keys();
	}

	public Enumeration getFiles() {
		return files.elements();
	}

	/**
	 * The directory must match the stored form, which uses forward slashes; no backslash
	 * conversion happens here. A trailing "/" is accepted, so "lib/ext/" and "lib/ext" find the
	 * same key.
	 */
	public FileInfo getFileInfo(String fname, String directory) {
		String sep = "/";
		if (directory.endsWith("/"))
			sep = "";
		return (FileInfo) files.get(directory + sep + fname);
	}

}
