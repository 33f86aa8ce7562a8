/*
 * Turns a field value into display text for Field.toString(Object).
 */
package com.misarel.genlib.record;

import java.io.Serializable;

public abstract interface FieldConvertor
  extends Serializable
{
  public abstract String toString(Object paramObject);
}
