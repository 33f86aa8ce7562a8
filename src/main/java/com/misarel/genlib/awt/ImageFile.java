package com.misarel.genlib.awt;

import com.misarel.genlib.Debug;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Utility class for saving graphical representations of a
 * JComponent -- JPanel, JViewport, etc. -- to a file in
 * GIF or JPEG format.
 *
 * <DL>
 * <DT><B>Examples:</B></DT>
 * <DD> Saving the class diagram as GIF and JPEG image files:
 * <DL>
 * <DL>
 * <DT><B><I>File name specified as a String</I></B></DT>
 * <DD><CODE>ImageFile.writeGIF(classPanel, "test.gif");                 // Save diagram as a gif using string filename.<BR>
 * ImageFile.writeJPEG(classPanel, "test.jpg");                   // Save diagram as jpg with quality set to 1.0.<BR></CODE></DD>
 * <DT><B><I>Image to write specified as a BufferedImage</I></B></DT>
 * <DD><CODE>BufferedImage bImage = ImageFile.drawImage(classPanel);     // Get JPanel buffered image<BR>
 * ImageFile.writeGIF(bImage, "test.gif");                        // Save to GIF file<BR>
 * ImageFile.writeJPEG(bImage, 0.85f, "test.jpg");                // Save to JPG file<BR></CODE></DD>
 * <DT><B><I>File name chosen by the user</I></B></DT>
 * <DD><CODE>ImageFile.saveGIF(parent, classPanel, "test.gif");          // User chooses name/directory for gif file<BR>
 * ImageFile.saveJPEG(parent, classPanel, "test.jpg");            // User chooses name/directory for jpg file<BR></CODE></DD>
 * </DL>
 * </DD>
 * </DL>
 * <P>
 *
 * @see Graphics
 * @see BufferedImage
 * @see JFileChooser
 */
public final class ImageFile {

	/*--------------------  Class Attributes  ---------------------*/

	private static String saveDir;


	/*=====================================================================
	  Method Section
	 =====================================================================*/
	/**
	 * Draws the supplied component on a BufferedImage, using the image's
	 * graphics and the component's <CODE>print()</CODE> method. Lays out
	 * the component tree before drawing.
	 * @param comp  The component to draw as an image
	 * @return      The in-memory image of the supplied component
	 */
	public static BufferedImage drawImage(JComponent comp) {
		return drawImage(comp, false);
	}


	/**
	 * Draws the supplied component on a BufferedImage, using the image's
	 * graphics and the component's <CODE>print()</CODE> method. The flag
	 * controls whether to also draw each child component separately
	 * (treeflg==true) or not (treeflg==false). Lays out the component
	 * tree before drawing.
	 * @param comp  The component to draw as an image
	 * @param treeflg      Whether or not to draw child components separately
	 * @return      The in-memory image of the supplied component
	 */
	public static BufferedImage drawImage(JComponent comp, boolean treeflg) {

		// A component that was never shown has zero size, so its preferred size is used. That size
		// is also applied to the component, so layout and print see the same bounds. BufferedImage
		// rejects a zero width or height.
		Dimension d = comp.getSize();
		if (d.width == 0 || d.height == 0) {
			// fall back to the preferred size when the component has no size yet
			d = comp.getPreferredSize();
			comp.setSize(d);
		}

		// Without this, the children of a component that was never displayed have no laid-out
		// bounds to print at.
		layoutHelper(comp);

		// Double buffering is switched off so that print draws straight onto the image graphics.
		// The previous setting is restored afterwards.
		boolean dbuf = comp.isDoubleBuffered();
		comp.setDoubleBuffered(false); 		// disable double buffering while drawing

		BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		// A TYPE_INT_RGB image starts black, so the background is filled first for components that
		// do not paint their whole area.
		g.setColor(comp.getBackground());
		g.fillRect(0, 0, d.width, d.height);

		if (treeflg)
			drawImageHelper(comp, g);
		else
			comp.print(g);

		comp.setDoubleBuffered(dbuf);

		return img;
	}


	/**
	 * Draws the supplied component as an image, converts it to GIF format
	 * and saves it to the specified file.
	 *
	 * @see #drawImage(JComponent)
	 * @see #writeGIF(BufferedImage, String)
	 * @param comp  The component to save as an image
	 * @param fname  The file to save the image to
	 */
	public static void writeGIF(JComponent comp, String fname) throws IOException, AWTException {
		BufferedImage img = drawImage(comp);
		writeGIF(img, fname);
	}


	/**
	 * Converts the supplied image to GIF format and saves it to the specified file.
	 *
	 * @see #writeGIF(JComponent, String)
	 * @param img  The image to convert
	 * @param fname  The file to save the image to
	 */
	public static void writeGIF(BufferedImage img, String fname) throws IOException, AWTException {
		GIFEncoder encoder = new GIFEncoder(img);
		FileOutputStream out = new FileOutputStream(fname);
		try {
			encoder.Write(out);
		} finally {
			out.close();
		}
	}


	/**
	 * <B>Opens GUI for save as dialog</B> -- Saves the supplied image to
	 * a GIF formatted file. Does NOT save to JPEG format.
	 *
	 * @param parent The parent component for GUI
	 * @param jcomp  The component to capture as an image
	 * @return The created GIF file or null if one was not created
	 *
	 */
	public static File saveGIF(Component parent, JComponent jcomp) {
		return saveGIF(parent, jcomp, "");
	}


	/**
	 * <B>Opens GUI for save as dialog</B> -- Saves the supplied image to
	 * a JPEG formatted file. Does NOT save to GIF format.
	 *
	 * @param parent The parent component for GUI
	 * @param jcomp  The component to capture as an image
	 * @return The created JPEG file or null if one was not created
	 *
	 */
	public static File saveJPEG(Component parent, JComponent jcomp) {
		return saveJPEG(parent, jcomp, "");
	}



	/**
	 * <B>Opens GUI for save as dialog</B> -- Saves the supplied image to
	 * a GIF formatted file. Does NOT save to JPEG format.
	 *
	 * @param parent The parent component for GUI
	 * @param jcomp  The component to capture as an image
	 * @param fname  The filename to display in GUI
	 * @return The created GIF file or null if one was not created
	 *
	 */
	public static File saveGIF(Component parent, JComponent jcomp, String fname) {
		return saveImage("gif", parent, jcomp, fname);
	}


	/**
	 * <B>Opens GUI for save as dialog</B> -- Saves the supplied image to
	 * a JPEG formatted file. Does NOT save to GIF format.
	 *
	 * @param parent The parent component for GUI
	 * @param jcomp  The component to capture as an image
	 * @param fname  The filename to display in GUI
	 * @return  The created JPEG file or null if one was not created
	 *
	 */
	public static File saveJPEG(Component parent, JComponent jcomp, String fname) {
		return saveImage("jpg", parent, jcomp, fname);
	}


	/**
	 *  Prompts the user for a file name and directory and then
	 *  calls another method to actually save an image
	 *  file of the correct type.
	 *
	 *  @param type  The image file type -- must equal "gif" or "jpg"
	 *  @param parent The parent component for file chooser GUI
	 *  @param jcomp The component to capture as an image
	 *  @param fname Default filename to use in GUI
	 *  @return The created file or null if one was not created
	 */
	public static File saveImage(String type, Component parent, JComponent jcomp, String fname) {

		// The type must be exactly lowercase "gif" or "jpg".
		if (!type.equals("gif") && !type.equals("jpg"))
			throw new IllegalArgumentException("file TYPE argument must be gif or jpg");

		String suffix = "." + type;
		String desc = type.toUpperCase() + " files (*." + type.toUpperCase() + ")";
		// The directory is static, so the last one chosen is reused by later GIF and JPEG saves
		// alike.
		if (saveDir == null) {
			saveDir = System.getProperty("user.dir");
			if (saveDir == null)
				saveDir = ".\\";
		}

		JFileChooser chooser = new JFileChooser(saveDir);
		chooser.setFileFilter(new JFCFilter(type, desc));
		chooser.setMultiSelectionEnabled(false);
		chooser.setSelectedFile(new File(fname));

		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			// Only the name is kept and joined to the chooser's current directory. The suffix test
			// ignores case and looks anywhere in the name, so "a.GIF" and "a.gif.old" get no
			// suffix added.
			fname = chooser.getSelectedFile().getName();
			if (fname.toLowerCase().indexOf(suffix) == -1)
				fname = fname + suffix;
			fname = chooser.getCurrentDirectory() + File.separator + fname;
			// The directory is recorded before writing, so it is remembered even when the write
			// fails.
			saveDir = chooser.getCurrentDirectory().getPath();
			try {
				if (type.equals("gif"))
					writeGIF(jcomp, fname);
				else if (type.equals("jpg"))
					writeJPEG(jcomp, fname);
				return new File(fname);
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
		}
		return null;
	}

	/**
	 * Draws the supplied component as an image, converts it to JPEG format
	 * at full quality and saves it to the specified file. This is a wrapper for
	 * <CODE>writeJPEG(BufferedImage img, String fname)</CODE>.
	 * @see #writeJPEG(BufferedImage, String)
	 * @param comp  The component to save as an image
	 * @param fname  The file to save the image to
	 */
	public static void writeJPEG(JComponent comp, String fname) throws IOException {
		BufferedImage img = drawImage(comp);
		writeJPEG(img, fname);
	}


	/**
	 * Converts the supplied image to JPEG format at full quality
	 * and saves it to the specified file. This is a wrapper for
	 * <CODE>writeJPEG(BufferedImage img, 1.0f, String fname)</CODE>.
	 *
	 * @see #writeJPEG(BufferedImage, float, String)
	 * @param img  The image to convert
	 * @param fname  The file to save the image to
	 */
	public static void writeJPEG(BufferedImage img, String fname) throws IOException {
		writeJPEG(img, 1.0f, fname);
	}


	/**
	 * Converts the supplied image to JPEG format at a quality
	 * of <CODE>clevel</CODE> and saves it to the specified file.
	 *
	 * @see #writeJPEG(BufferedImage, String)
	 * @param img  The image to convert
	 * @param clevel The JPEG quality level: 0 <= <CODE>clevel</CODE> <= 1.
	 * @param fname The file to save the image to
	 * @exception IllegalArgumentException If the level is invalid.
	 */
	 public static void writeJPEG(BufferedImage img, float clevel, String fname) throws IOException {
	 	// The level is checked before the output stream opens, so an invalid level leaves any
	 	// existing file untouched.
	 	if (clevel < 0 || clevel > 1)
	 		throw new IllegalArgumentException("Compression level must be 0 <= level <= 1: value=" + clevel);

	 	FileOutputStream out = new FileOutputStream(fname);
	 	try {
	 		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
	 		JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
	 		// Passing false means baseline-compatible quantization tables are not forced.
	 		param.setQuality(clevel, false);
	 		encoder.setJPEGEncodeParam(param);
	 		encoder.encode(img);
	 	} finally {
	 		out.close();
	 	}
	 }


	 /**
	  * Helper method for drawImage. Does a "doLayout" call to the supplied
	  * component and any components it contains.
	  * @param comp  The component on which to call doLayout.
	  */
	 private static void layoutHelper(Component comp) {
		 // The parent lays out before its children, so each child arranges itself within the
		 // bounds its parent has just set.
		 comp.doLayout();
		 if (comp instanceof Container) {
			 Container con = (Container) comp;
			 int size = con.getComponentCount();
			 for (int i = 0; i < size; i++) {
				 Component c = con.getComponent(i);
				 layoutHelper(c);
			 }
		 }
	 }


	 /**
	  * Helper method for drawImage. Draws the component and then each
	  * child component, moving the graphics origin to the child's location.
	  *
	  * @param comp  The component to draw as an image
	  * @param g The Graphics to draw on
	  */
	 private static void drawImageHelper(Component comp, Graphics g) {
		 comp.print(g); // Draws the Component
		 if (comp instanceof Container) { // Is it a container?
			 Container con = (Container) comp;
			 int size = con.getComponentCount();
			 for (int i = 0; i < size; i++) {
				 Component c = con.getComponent(i);
				 Rectangle r = c.getBounds(); // The child's location and size within the container
				 // Each child draws in its own coordinates, so the origin moves to the child's
				 // position and moves back before the next sibling.
				 g.translate(r.x, r.y); // Translates the origin of the graphics context to the child's location.
				 drawImageHelper(c, g);
				 g.translate(-r.x, -r.y);
			 }
		 }
	 }


 /*=====================================================================
  Internal Class Section
 =====================================================================*/

 /**
  *  A JFileChooser file filter for supplied extension.
  */
	private static class JFCFilter extends FileFilter {

    private String fileExt = "";
    private String extDesc = "";

	public JFCFilter(String ext, String desc) {
		fileExt = ext.toLowerCase();
   		extDesc = desc;
	}

   /**
    * Return true if this file should be shown in the directory pane,
    * false if it shouldn't. Directories and files ending in the
    * extension are shown.
    *
    * @see FileFilter#accept
    */
    public boolean accept(File file) {
		if (file.isDirectory())
			return true;
        // Matching is by ending only, with no dot, so "mygif" passes the "gif" filter. Directories
        // are always accepted so the user can navigate.
        return file.getName().toLowerCase().endsWith(fileExt);
    }

   /**
    * Return the description of this filter.
    *
    * @see FileFilter#getDescription
    */
    public String getDescription() {
		return extDesc;
    }
}

	/*-----------------  Constructor(s)  ---------------------*/
	private ImageFile() {
	} // Constructor prevents instantiation
}
