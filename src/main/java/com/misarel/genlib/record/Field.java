/*
 * Describes one named column of a record: the class of its values, a size, an optional comparator
 * for ordering values, an optional FieldConvertor for showing values as text, and an index that
 * stays -1 until set. Each constructor chains to the four-argument one, which defaults the
 * description and convertor to null. toString(Object) passes values to the convertor when one is
 * set, and toString() returns the name, so a Field displays as its name.
 */
package com.misarel.genlib.record;

import java.io.Serializable;
import java.util.Comparator;

public class Field
  implements Serializable
{
  protected int indexNumber;
  protected String name;
  protected String description;
  protected Class type;
  /**
   * -1 when no size is given.
   */
  protected int size;
  protected Comparator comparator;
  protected FieldConvertor fieldConvertor;
  
  public Field()
  {
    this("Field", Object.class, -1, null);
  }
  
  public Field(String name) {
    this(name, Object.class, -1, null);
  }
  
  public Field(String name, Class type) {
    this(name, type, -1, null);
  }
  
  public Field(String name, int size) {
    this(name, Object.class, size, null);
  }
  
  public Field(String name, Class type, Comparator comp) {
    this(name, type, -1, comp);
  }
  
  public Field(String name, Class type, int size, Comparator comp) {
    this.name = name;
    this.description = null;
    this.type = type;
    this.size = size;
    this.comparator = comp;
    this.indexNumber = -1;
    this.fieldConvertor = null;
  }
  
  public int getIndexNumber()
  {
    return this.indexNumber;
  }
  
  public String getName() {
    return this.name;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  public Class getType() {
    return this.type;
  }
  
  public String getTypeName() {
    return this.type.getName();
  }
  
  public int getSize() {
    return this.size;
  }
  
  public Comparator getComparator() {
    return this.comparator;
  }
  
  public boolean containsType(Object obj) {
    // Null matches any type; otherwise isInstance also accepts subclasses of the declared type.
    if (obj == null) return true;
    return this.type.isInstance(obj);
  }
  
  public FieldConvertor getFieldConvertor() {
    return this.fieldConvertor;
  }
  
  public void setIndexNumber(int idx) {
    this.indexNumber = idx;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public void setDescription(String desc) {
    this.description = desc;
  }
  
  public void setComparator(Comparator c) {
    this.comparator = c;
  }
  
  public void setFieldConvertor(FieldConvertor fc)
  {
    this.fieldConvertor = fc;
  }
  
  public String toString(Object obj) {
    if (this.fieldConvertor != null) return this.fieldConvertor.toString(obj);
    // Without a convertor a null value throws NullPointerException here.
    return obj.toString();
  }
  
  public String toString() {
    return this.name;
  }
}
