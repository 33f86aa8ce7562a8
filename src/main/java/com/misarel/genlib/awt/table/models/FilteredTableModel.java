package com.misarel.genlib.awt.table.models;

import com.misarel.genlib.awt.table.models.util.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * ***** NOT A SORTED TABLE MODEL *****
 * TableModel that wraps another TableModel and filters out the rows that
 * do not pass the filter(s).
 * The initial state of the TableModel is the same as the underlying TableModel.
 * To stop filtering, the {@link #clearFilters} method must be called.
 * Every method is proferred to the underlying TableModel after
 * the remapping of the rows.
 * A vector of rows indexes is used to store the current mapping
 * (View Index/Filtered Index --> Actual Model Index).  If filtering is turned
 * off, then the function is an identity function (View Index --> Model Index).
 * Using <code>null</code> for this vector implies the identity function.
 * The reason for this is that most of the time there will be
 * no filter applied and there is no reason to waste all that space with
 * an identity function vector.
 */
public class FilteredTableModel extends AbstractTableModelFilter {

  // Data Members //////////////////////////////////////////////////////

  /**
   * List of {@link Filter Filters} for this TableModel.
   */
  protected List filterList;

  /**
   * View Index --> Filter Index = Model Index
   */
  protected int[] filteredRows;

  /**
   * List of header strings representing the filters.
   */
  protected List tableHeaders;

  // Constructors //////////////////////////////////////////////////////

  public FilteredTableModel() {
    // just here for others to override
  }

  public FilteredTableModel(TableModel model) {
    // Fields are set before setTableModel because it calls newTableModel, which clears and runs
    // the filters. The no-arg constructor leaves filterList null, so a subclass using it must set
    // that field itself.
    this();
    filterList = new ArrayList();
    filteredRows = null;
    tableHeaders = new ArrayList(1);
    setTableModel(model);
  }

  // TableModel Methods ////////////////////////////////////////////////

  public Object getValueAt(int row, int column) {
    // A null filteredRows is the identity mapping; an empty array means no row passed.
    return tableModel.getValueAt(filteredRows == null ? row : filteredRows[row], column);
  }

  public boolean isCellEditable(int row, int column) {
    return tableModel.isCellEditable(
      filteredRows == null ? row : filteredRows[row], column);
  }

  public void setValueAt(Object value, int row, int column) {
    tableModel.setValueAt(value, filteredRows == null ? row : filteredRows[row], column);
  }

  public int getRowCount() {
    return filteredRows == null ? tableModel.getRowCount() : filteredRows.length;
  }

  // TableModelFilter Methods //////////////////////////////////////////

  protected void newTableModel() {
    // Replacing the model drops every filter and fires a data change.
    clearFilters();
  }

  public int getModelRow(int row) {
    return filteredRows == null ? row : filteredRows[row];
  }

  public int getMappedRow(int row) {
    if (filteredRows == null) {
      return row;
    }
    /*
     * Only a sorted mapping is scanned with the binary search
     * so unsorted mappings will fail (which is what we want as sorting
     * the mapping would invalidate the rows since they are defined by the
     * mapping)
     */
    int top = 0;
    // runFilter stores rows in ascending model order, so this search applies. Example:
    // filteredRows {1, 4, 7} maps model row 4 to 1 and model row 5 to -1.
    int bot = filteredRows.length - 1;
    while (top <= bot) {
      int mid = (top + bot) >> 1;
      int cmp = filteredRows[mid] - row;
      if (cmp < 0) {
        top = mid + 1;
      } else if (cmp > 0) {
        bot = mid - 1;
      } else { // row == row_mid
        return mid;
      }
    }
    return -1;
  }

  // TableModelListener Methods ///////////////////////////////////////

  public void tableChanged(TableModelEvent e) {
    // no filters
    if (! isFiltering()) {
      // With no filters view indices equal model indices, so the event passes unchanged.
      fireTableChanged(e);
      return;
    }

    int first_row = e.getFirstRow();

    // check for new table
    if (first_row == TableModelEvent.HEADER_ROW) {
      // A structure change discards all filters.
      clearFilters();
      fireTableChanged(e);
      return;
    }

    // The event's rows are base rows, not view rows: filter again and report a data change.
    runFilter();
    fireTableDataChanged();
  }

  // Other Methods /////////////////////////////////////////////////////

  /**
   * Returns true if any filters have been applied, false otherwise.
   */
  public boolean isFiltering() {
    if (filterList.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Return the current filter count.
   */
  public int getFilterCount() {
    return filterList.size();
  }

  /**
   * Get a filter by index.
   */
  public Filter getFilter(int idx) {
    return (Filter)filterList.get(idx);
  }

  /**
   * Sets the filter to use, clears the current list.
   */
  public void setFilter(Filter f) {
    filterList.clear();
    addFilter(f);
  }

  /**
   * Add a filter if not already present.
   */
  public void addFilter(Filter f) {
    // Membership uses equals; adding a filter already present changes nothing and fires no event.
    if (! filterList.contains(f)) {
      filterList.add(f);
      filterStatusChanged();
    }
  }

  /**
   * Remove a filter.
   */
  public void removeFilter(Filter f) {
    if (filterList.remove(f)) {
      filterStatusChanged();
    }
  }

  /**
   * Clears all filters.
   */
  public void clearFilters() {
    filterList.clear();
    // Fires even if the list was already empty.
    filterStatusChanged();
  }

  /**
   * Runs the filter by going through each filter for each row and then storing
   * the rows that pass all the filters.
   */
  protected void runFilter() {
    filteredRows = null;
    if (isFiltering()) {
      int flen = filterList.size();
      int len = tableModel.getRowCount();

      List list = new ArrayList(len);

      for (int row = 0; row < len; row++) {
        // if any filter fails, break out
        boolean passed = true;
        // Filters are tried in list order and the first failure skips the rest for that row; each
        // filter receives the model row index.
        for (int i = 0; i < flen; i++) {
          Filter filter = (Filter)filterList.get(i);
          if (! filter.evaluate(row)) {
            passed = false;
            break;
          }
        }
        if (passed) {
          // Rows are appended in ascending order, which getMappedRow relies on.
          list.add(new Integer(row));
        }
      }

      // insert rows into rows
      len = list.size();
      // When filters exist but no row passes, this is an empty array and the model shows zero
      // rows.
      filteredRows = new int[len];
      for (int i = 0; i < len; i++) {
        filteredRows[i] = ((Integer)list.get(i)).intValue();
      }
    } else {
      filteredRows = null; // unnecessary
    }

  }

  protected void filterStatusChanged() {
    // The mapping is rebuilt before listeners are notified so they read the new rows.
    runFilter();
    fireTableDataChanged();
  }
}
