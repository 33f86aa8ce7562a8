package com.misarel.genlib.awt;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.util.HashMap;

/**
 * Static utility class for converting uncompressed, unswatched XPM files to Image.
 */
public class Xpm
	{
	/**
	 * Converts a String array representing a plain X PixMap to a java.awt.Image. Each String is considered to be a separate row of pixels and should be the same length as the others.
	 * XPM requirements: 1 or 2 characters per pixel. Color NONE for fully transparent pixels. One per line.
	 * @param	xpm String array representing an uncompressed X Pixmap file
	 * @return	the Image created
	 */
	public static Image XpmToImage(String[] xpm)
		{
		int row = 0;
		int pos, posend, tmpchar;
		HashMap colormap = new HashMap();
		Integer colref;
		Integer pixchar;
		Integer pixval;
		Integer rgb;
		
		if (xpm == null) throw new IllegalArgumentException("null xpm[] argument");
		
		// first line is width, height, num of colors, and characters per pixel
		String line = xpm[row++];
		pos = 0;
		posend = line.indexOf(' ');
		// The header must be four integers separated by single spaces, or parsing throws.
		int width = Integer.parseInt(line.substring(pos, posend));
		pos = posend + 1;
		posend = line.indexOf(' ', pos);
		int height = Integer.parseInt(line.substring(pos, posend));
		pos = posend + 1;
		posend = line.indexOf(' ', pos);
		int numcol = Integer.parseInt(line.substring(pos, posend));
		int npixel = Integer.parseInt(line.substring(posend + 1));
		
		// add basic transparent color
		if (npixel == 1)
			{
			tmpchar = (int)' ';
			colormap.put(new Integer(tmpchar), new Integer(0));
			}
		else
			{
			tmpchar = (int)' ';
			tmpchar = tmpchar << 8 | (int)' ';
			colormap.put(new Integer(tmpchar & 0xFFFF), new Integer(0));
			}
		// create the colormap. tmpchar is the character key and pixval is the color int.
		while (numcol-- > 0)
			{
			line = xpm[row++];
			if (npixel == 1)
				colref = new Integer((int)line.charAt(0));
			else
				{
				tmpchar = (int)line.charAt(0);
				// Only the low byte of each character counts. Two characters pack into one key,
				// for example "ab" gives 0x6162.
				tmpchar = (tmpchar & 0xFF) << 8;
				tmpchar = tmpchar | ((int)line.charAt(1) & 0xFF);
				colref = new Integer(tmpchar & 0xFFFF);
				}
			int idx = line.indexOf("#", npixel);
			if (idx > -1)
				{
				// The hex after the first '#' past the key is taken as RGB and made opaque, so
				// "#FF0000" gives 0xFFFF0000.
				int trgb = Integer.parseInt(line.substring(idx+1), 16);
				rgb = new Integer(trgb | (255 << 24));
				}
			else
				{
				// A line without '#' must end in NONE, in any case.
				String send = line.substring(line.length()-4);
				if (!send.equalsIgnoreCase("NONE"))
					throw new IllegalArgumentException("malformed color line: " + line);
				rgb = new Integer(0); // alpha 0
				}
			colormap.put(colref, rgb);
			}
		// now do the pixels. imageb is the source data to create the image.
		int[] imageb = new int[width * height];
		int bcount = 0;
		int pix, size;
		// Every remaining row is pixel data, read back to back. If the total is short, the rest
		// stays 0, which is transparent.
		while (row < xpm.length)
			{
			line = xpm[row++];
			size = line.length();
			for (pix = 0; pix < size; pix++)
				{
				if (npixel == 1)
					tmpchar = (int)line.charAt(pix);
				else
					{
					// In two-character mode this increment and the loop's increment together
					// consume two characters per pixel.
					tmpchar = (int)line.charAt(pix++);
					tmpchar = (tmpchar & 0xFF) << 8;
					tmpchar = tmpchar | ((int)line.charAt(pix) & 0xFF);
					}
				pixchar = new Integer(tmpchar & 0xFFFF);
				pixval = (Integer) colormap.get(pixchar);
				if (pixval == null)
					throw new IllegalArgumentException("no color value stored for character '" + line.substring(pix + 1 - npixel, pix + 1) + "'");
				imageb[bcount++] = pixval.intValue();
				}
			}
		
		// create image with data
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, imageb, 0, width));
		}
	
	
	private Xpm() {} // cannot be instantiated
	}
