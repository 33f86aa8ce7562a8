/*
 * Stand-in for the com.sun.image.codec.jpeg JPEG codec, which the JDK no longer has.
 * Only the members genlib calls; the encoding is done by javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

   public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
      return new JPEGImageEncoder(out);
   }
}
