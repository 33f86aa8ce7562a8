package com.misarel.genlib.map;

import java.util.List;

public class FilterHelper {

  // Determines if two Lists contain identical String elements.
  // Returns true only if both lists have the same number of
  // elements, each of which match by name.

  public static boolean filtersIdentical(List l1, List l2) {

    // Comparison ignores order and case.
    boolean state = false;

    if((l1 == null) && (l2 == null)) {
      return true;
    }

    if((l1 == null) && (l2 != null)) {
      return false;
    }

    if((l1 != null) && (l2 == null)) {
      return false;
    }

    if(l1.size() != l2.size()) {
      return false;
    }

    if(l1.size() == l2.size()) {
      // Each element of l1 only needs some match in l2, so with duplicates ["A","A"] and ["A","B"]
      // compare as identical.
      for(int i=0; i < l1.size(); i++) {
        state = false;
        String f1 =(String)l1.get(i);

        for(int j=0; j < l2.size(); j++) {
          String f2 =(String)l2.get(j);
          if(f1.equalsIgnoreCase(f2)) {
            state = true;
            break;
          }
        }

        // If we made it through the nested loops without
        // finding a match, then there is no match, and
        // we return false...

        if(state == false) {
          return false;
        }

      } // for(int i=0; ....
    }  // if(l1.size() == ...

    return true;
  }



    // Determines if item passes the filter test.
    // We return a boolean to indicate whether the filter should
    // be drawn or not.

  public static boolean passesFilters( String name, List f) {

    // If we have no list of filters, then everything
    // should be drawn:

    if(f == null) {
      return true;
    }

    if((f != null) && (f.size() <= 0)) {
      return true;
    }

    // An empty or null filter list, or a name with no text, always passes.
    if((name == null) || (name.length() <= 0)) {
      return true;
    }

      // First, we set the entire label to uppercase as we
      // will use this for our comparison.  Note that
      // this does not alter the original label:

    String nm = name.toUpperCase();
    String fstr = "";
    boolean draw = false;

      // We loop through the list of filters.  If the label
      // does not match any filter, then we don't draw it.
      // This Stops as soon as we get a match

    for(int i=0; i < f.size() && !draw; i++) {

      // Only the name is uppercased here, so a filter must already be uppercase to match;
      // FilterDialog stores filters that way.
      fstr = (String)f.get(i);

        // Check to see if there are any '*' wildcard
        // characters in the filter.  They can exist
        // in three different positions:
        // (1) at the beginning of the fstr, only:
        // (2) at the end of the fstr, only:
        // (3) at some point in the middle, only:
        //
        // If there are no wildcard characters, then
        // we just test for string equality:
        //
        // Note: these tests are dependent upon the
        // label being set to uppercase...

      int spos = fstr.indexOf("*");

        // The filter contains at least one asterisk,
        // Determine its position:

      if(spos >= 0) {

        // (1) asterisk is first character, draw
        // the label if the rest of it matches
        // the same part of the label:

        if(fstr.startsWith("*")) {
          // A filter of just "*" leaves an empty suffix and matches every name. Only the first "*"
          // is a wildcard: "*AB*" needs the name to end with "AB*".
          String sub = fstr.substring(1);
          if(nm.endsWith(sub)) {
            draw = true;
            break;
          }
        }
         // (2) asterisk is last character, draw
         // the label if the first part of it
         // matches the same part of the label:

        else if(fstr.endsWith("*")) {
          String sub = fstr.substring(0, fstr.length() -1);
          if(nm.startsWith(sub)) {
            draw = true;
            break;
          }
        }

         // (3) asterisk is in the middle, draw
         // the label if both parts of it
         // match the label:

        else { //(3)

          // The two parts may overlap, so "A*A" matches "A".
          String firstpart = fstr.substring(0, spos);
          String secondpart = fstr.substring(spos+1);

          if(nm.startsWith(firstpart) && nm.endsWith(secondpart)) {
            draw = true;
            break;
          }

        } // else...

        // If there is no "*", just test the label
        // for equality with this filter:

      } // if(spos >= 0)...
      else {
        if(nm.equals(fstr)) {
          draw = true;
          break;
        }
      } // else...

    } // for(int i=0; i < f.size() && !draw...

    return draw;
  }


}
