/*
 * Stand-in for the com.sun.image.codec.jpeg JPEG codec, which the JDK no longer has.
 * Only the members genlib calls: the encoding quality.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

   protected float quality = 0.75f;

   public void setQuality(float quality, boolean forceBaseline) {
      this.quality = quality;
   }
}
