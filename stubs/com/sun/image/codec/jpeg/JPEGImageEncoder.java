/*
 * Stand-in for the com.sun.image.codec.jpeg JPEG codec, which the JDK no longer has.
 * Only the members genlib calls; the encoding is done by javax.imageio's JPEG writer at the
 * quality that the JPEGEncodeParam gives.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

   protected OutputStream out;
   protected JPEGEncodeParam param = new JPEGEncodeParam();

   JPEGImageEncoder(OutputStream out) {
      this.out = out;
   }

   public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage img) {
      return new JPEGEncodeParam();
   }

   public void setJPEGEncodeParam(JPEGEncodeParam param) {
      this.param = param;
   }

   public void encode(BufferedImage img) throws IOException {
      // JPEG has no alpha: draw the image onto an RGB one first.
      BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
      rgb.createGraphics().drawImage(img, 0, 0, null);
      ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
      ImageWriteParam wp = writer.getDefaultWriteParam();
      wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      wp.setCompressionQuality(param.quality);
      ImageOutputStream ios = ImageIO.createImageOutputStream(out);
      try {
         writer.setOutput(ios);
         writer.write(null, new IIOImage(rgb, null, null), wp);
      } finally {
         ios.flush();
         writer.dispose();
      }
   }
}
