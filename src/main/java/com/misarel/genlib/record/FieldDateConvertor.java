/*
 * Formats field values with a SimpleDateFormat pattern, by default month/day/year. Date values,
 * Long millisecond timestamps and Calendar values are formatted as dates; any other value falls
 * back to its own toString().
 */
package com.misarel.genlib.record;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class FieldDateConvertor
  implements FieldConvertor, Serializable
{
  private SimpleDateFormat dateFormat;
  
  public FieldDateConvertor()
  {
    this("MM/dd/yyyy");
  }
  
  public FieldDateConvertor(String format) {
    this.dateFormat = new SimpleDateFormat(format);
  }
  
  public String toString(Object obj) {
    if ((obj instanceof Date))
      return this.dateFormat.format((Date)obj);
    if ((obj instanceof Long))
      return this.dateFormat.format(new Date(((Long)obj).longValue()));
    if ((obj instanceof Calendar))
      return this.dateFormat.format(((Calendar)obj).getTime());
    return obj.toString();
  }
}
