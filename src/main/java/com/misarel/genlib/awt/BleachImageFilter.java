package com.misarel.genlib.awt;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

/**
 *  Used to lighten the original image by a certain percentage.
 *
 * <DL>
 * <DT><B>Example:</B></DT>
 * <DD>
 * <DL>
 * <DT><B><I>Lightening the supplied image by 50% (default)</I></B></DT>
 * <DL>
 * <DD><CODE><PRE>
 * Image img = ....;  // Some image
 * Image lImg = BleachImageFilter.createBleachedImage(img);
 * </PRE></CODE></DD>
 * </DL>
 * <DL>
 * <DT><B><I>Lightening the supplied image by 80%</I></B></DT>
 * <DL>
 * <DD><CODE><PRE>
 * Image img = ....;  // Some image
 * Image lImg = BleachImageFilter.createBleachedImage(img, 80);
 * </PRE></CODE></DD>
 * </DL>
 * </DL>
 * </DD>
 * </DL>
 * <P>  
 *
 *@see    java.awt.image.RGBImageFilter
 */
public class BleachImageFilter extends RGBImageFilter {

/*-----------------  Instance Attributes  ---------------------*/

    /** The amount to lighten the image (percent). */
    private int bleachPercent;

/*=====================================================================
  Constructor Section
 =====================================================================*/


 /**
  *  Bleaches the supplied image by the default percentage.
  *
  *@param  img    The image to bleach
  *@return        New image based on the supplied one, but lightened.
  */
	public static Image createBleachedImage(Image img) {
		return createBleachedImage(img, 50);
	}


 /**
  *  Bleaches the supplied image by the supplied percentage.
  *
  *@param  img      The image to bleach
  *@param  percent  The percent to bleach the image
  *@return          New image based on the supplied one, but lightened.
  */
	public static Image createBleachedImage(Image img, int percent) {
		BleachImageFilter bif = new BleachImageFilter(percent);
		ImageProducer prod = new FilteredImageSource(img.getSource(), bif);
		return Toolkit.getDefaultToolkit().createImage(prod);
	}


 /**
  *  Constructs a BleachImageFilter which lightens images by 50%.
  */
    public BleachImageFilter() {
	this(50);
    }


 /**
  *  Constructs a BleachImageFilter which lightens images by the specified percent.
  *  Values outside 0..100 fall back to 50.
  *
  *@param  percent  The percent to bleach the image
  */
    public BleachImageFilter(int percent) {
	if(percent<0 || percent>100)
	    percent = 50;
	bleachPercent = percent;
	// The result depends only on the color, never on x or y, so the filter may be applied to an
	// indexed palette instead of to every pixel.
	canFilterIndexColorModel = true;
    }


/*=====================================================================
  Method Section
 =====================================================================*/
	/**
	 *  Filters the supplied rgb pixel value.
	 *
	 *@param  x    The image x position
	 *@param  y    The image y position
	 *@param  rgb  The rgb pixel value
	 *@return      The new filtered rgb pixel value
	 */
	public int filterRGB(int x, int y, int rgb) {
		// RGBImageFilter hands filterRGB its pixels in the default RGB model, so that model is
		// used to unpack them.
		DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();
		int alpha = cm.getAlpha(rgb);
		int red = cm.getRed(rgb);
		int green = cm.getGreen(rgb);
		int blue = cm.getBlue(rgb);

		double percentMult = (double) bleachPercent / 100;

		// Each channel is scaled by 1 + percent/100 and capped at 255. At 50%, 100 becomes 150 and
		// 200 becomes 255. Black stays black, since zero scales to zero, and at 100% every channel
		// doubles.
		red = Math.min((int) (red + (red * percentMult)), 255);
		green = Math.min((int) (green + (green * percentMult)), 255);
		blue = Math.min((int) (blue + (blue * percentMult)), 255);

		// Alpha is kept unchanged, and the channels are packed back into the default ARGB layout.
		alpha <<= 24;
		red <<= 16;
		green <<= 8;
		return (alpha | red | green | blue);
	}
}
