/*
 * Contract for layers that hold a settable list of filter strings.
 */
package com.misarel.genlib.map;

import java.util.List;

public interface Filterable {

      // Filtering Methods:
  public void setFilters(List filters);
  public List getFilters();
  public void clearFilters();

}
