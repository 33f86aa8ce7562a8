/*
 * Shows every value as the same fixed string given at construction, ignoring the value, even null.
 */
package com.misarel.genlib.record;

import java.io.Serializable;

public final class FieldStaticConvertor
  implements FieldConvertor, Serializable
{
  private String theString;
  
  public FieldStaticConvertor()
  {
    this("");
  }
  
  public FieldStaticConvertor(String string) {
    this.theString = string;
  }
  
  public String toString(Object obj) {
    return this.theString;
  }
}
