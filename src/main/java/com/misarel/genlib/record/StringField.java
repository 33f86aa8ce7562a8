package com.misarel.genlib.record;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Class to define a string field in a database table.
 */
public class StringField extends Field implements Serializable
{
  /**
   * Creates a string field with a default name.
   */
  public StringField()
  {
    // A size of -1 leaves the field without a comparator.
    this("StringField", -1, null);
  }

  /**
   * Creates a default string field with the given name.
   * @param name The field name
   */
  public StringField(String name)
  {
    this(name, -1, null);
  }

  /**
   * Creates a string field with the given name and size.
   * @param name The field name
   * @param size The maximum number of characters in a field
   */
  public StringField(String name, int size)
  {
    this(name, size, null);
  }

  /**
   * Creates a string field with the given name, size and comparator.
   * @param name The field name
   * @param size The maximum number of characters in a field
   * @param comp The comparator for this field
   */
  public StringField(String name, int size, Comparator comp)
  {
    this.name = name;
    this.type = String.class;
    this.size = size;
    if (comp != null) {
      this.comparator = comp;
    } else if (size < 1) {
      this.comparator = null;
    } else {
      this.comparator = new FixedStringComparator(size);
    }
  }

  /**
   * Orders strings by at most their first csize characters.
   */
  private class FixedStringComparator implements Comparator, Serializable
  {
    int csize;

    public FixedStringComparator(int sz)
    {
      csize = sz;
    }

    public int compare(Object o1, Object o2)
    {
      // The same reference, including two nulls, compares equal before the null check runs.
      if (o1 == o2) return 0;
      if (o1 == null || o2 == null) throw new NullPointerException();
      if (!(o1 instanceof String) || !(o2 instanceof String))
        throw new ClassCastException();
      String s1 = (String)o1;
      String s2 = (String)o2;

      // With csize 3, "abcd" and "abcx" compare equal, since only "abc" is compared.
      if (s1.length() > csize) s1 = s1.substring(0,csize);
      if (s2.length() > csize) s2 = s2.substring(0,csize);
      return s1.compareTo(s2);
    }
  }
}
