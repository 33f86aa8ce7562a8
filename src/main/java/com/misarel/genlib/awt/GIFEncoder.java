package com.misarel.genlib.awt;

import java.awt.AWTException;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Encodes an image as a GIF file, handing the encoding to the JDK's
 * javax.imageio GIF writer (which reduces the colours to a palette).
 */
public class GIFEncoder {

   protected BufferedImage image;

   /**
    * @throws AWTException if the image has no size yet
    */
   public GIFEncoder(Image img) throws AWTException {
      int w = img.getWidth(null);
      int h = img.getHeight(null);
      if (w <= 0 || h <= 0) {
         throw new AWTException("Image has no size: " + w + "x" + h);
      }
      image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.drawImage(img, 0, 0, null);
      g.dispose();
   }

   public void Write(OutputStream out) throws IOException {
      if (!ImageIO.write(image, "gif", out)) {
         throw new IOException("No GIF writer available");
      }
   }
}
