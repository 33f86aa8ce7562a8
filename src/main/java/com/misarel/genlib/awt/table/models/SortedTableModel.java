package com.misarel.genlib.awt.table.models;

import com.misarel.genlib.awt.table.models.util.Comparators;
import com.misarel.genlib.awt.table.models.util.SortDirective;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Defines a sorted view to an underlying TableModel.
 * Allows for multiple-column sorting, with arbitrary priority and
 * direction.
 * If <code>hasDirectives()</code> is <code>false</code>,
 * then the model and view are equivalent.
 * Since this TableModel is a view to another TableModel,
 * after every change to any sorting directive, it is
 * recalculated.  This means every single method call to
 * some implemented methods are O(n). (Every update cost is the same as rehsorting
 * the entire TableModel.
 */
public class SortedTableModel extends AbstractTableModelFilter {

  // Data Members //////////////////////////////////////////////////////

  /**
   * Maps a Class to a Comparator that has default behavior
   * for that Class.
   */
  protected final Map columnComparators = new HashMap();

  /**
   * Sorting Directives for the TableModel.
   * Greatest priority directives appear first on the list.
   */
  protected final List columnDirectives = new ArrayList();

  /**
   * Array of Row objects used by the subclasses to sort the TableModel.
   * The methods {@link #getViewToModel} and {@link #getModelToView}
   * access the <code>viewToModel</code> and <code>modelToView</code>
   * arrays respectively.
   * The <code>getViewToModel</code> method rebuilds and sorts the set
   * of Row objects when the array is <code>null</code>.
   * If a new set needs to be fetched again,
   * call <code>resetModelState</code>, which sets the array to
   * <code>null</code>.
   * The <code>modelToView</code> array is derived from the
   * <code>viewToModel</code> array.
   * The <code>getModelToView</code> method caches the index values as the
   * derived values are created.  (The array is created upon the
   * first call to <code>getModelToView</code>.
   * When updates are made to the <code>viewToModel</code> array, call
   * <code>resetModelState</code> which resets both arrays to <code>null</code>.
   *
   * Access to these arrays should be retrieved through the corresponding
   * "get" methods.
   */

  /**
   * Maps Row relative index to Model absolute index.
   */
  protected Row[] viewToModel;

  /**
   * Maps Model absolute index values to Row relative index.
   */
  protected int[] modelToView;

  // Constructors //////////////////////////////////////////////////////

  public SortedTableModel() {
    // just here for others to override
  }

  public SortedTableModel(TableModel model) {
    this();
    setTableModel(model);
  }

  // TableModel Methods ////////////////////////////////////////////////

  public Object getValueAt(int row, int column) {
    // View rows go through the sorted Row array, which is rebuilt on first use after a reset.
    return tableModel.getValueAt(modelIndex(row), column);
  }

  public boolean isCellEditable(int row, int column) {
    return tableModel.isCellEditable(modelIndex(row), column);
  }

  public void setValueAt(Object value, int row, int column) {
    tableModel.setValueAt(value, modelIndex(row), column);
  }

  // TableModelFilter Methods //////////////////////////////////////////

  protected void newTableModel() {
    // A new model invalidates both cached mappings.
    resetModelState();
  }

  public int getModelRow(int row) {
    return modelIndex(row);
  }

  public int getMappedRow(int row) {
    // Model row to view row through the inverse map, built on first use.
    return getModelToView()[row];
  }

  // TableModelListener Methods ///////////////////////////////////////

  /**
   * If no directives, delegates back to the base TableModel class.
   * If a single cell changed in a column without a sort direction and the
   * mapping cache is available, then just change that row.
   * Otherwise delegate to creating a new table from scratch.
   */
  public void tableChanged(TableModelEvent e) {
    // no current directives
    if (! hasDirectives()) {
      // With no directives view and model order match, so the event passes unchanged once the
      // caches are dropped.
      resetModelState();
      fireTableChanged(e);
      return;
    }

    // clear directives
    int first_row = e.getFirstRow();
    if (first_row  == TableModelEvent.HEADER_ROW) {
      // A structure change drops all directives; listeners get the data change from
      // clearDirectives and then the original event.
      clearDirectives();
      fireTableChanged(e);
      return;
    }

    // handle cell update
    int column = e.getColumn();

    // check if directive is open and mapping caches are available
    if (first_row == e.getLastRow() &&
        column != TableModelEvent.ALL_COLUMNS &&
        getDirective(column).getDirection() == 0 &&
        modelToView != null) {
      // Direction 0 means the column takes no part in the sort, so a single-cell change cannot
      // move the row; only its model index is translated to the view index.
      int view_index = getModelToView()[e.getFirstRow()];
      fireTableChanged(new TableModelEvent(this, view_index, view_index, column, e.getType()));
      return;
    }

    // Any other change may reorder rows, and its indices are in model order, so the order is
    // rebuilt lazily and a full data change is announced.
    resetModelState();
    fireTableDataChanged();
  }

  // Other Methods /////////////////////////////////////////////////////

  /**
   * Returns <code>true</code> is there are any directives, <code>false</code>
   * otherwise.
   */
  public boolean hasDirectives() {
    if (columnDirectives.size() != 0) {
      return true;
    }
    return false;
  }

  /**
   * Removes all sorting directives.
   */
  public void clearDirectives() {
    columnDirectives.clear();
    directiveStatusChanged();
  }

  /**
   * Get the SortDirective for a column.
   * If no directive exists for a particular column, then
   * {@link SortDirective#EMPTY_DIRECTIVE} is returned.
   */
  public SortDirective getDirective(int column) {
    // do a linear search
    for (int i = 0; i < columnDirectives.size(); i++) {
      // Linear search; the first directive for the column wins.
      SortDirective directive = (SortDirective)columnDirectives.get(i);
      if (directive.getColumn() == column) {
        return directive;
      }
    }
    return SortDirective.EMPTY_DIRECTIVE;
  }

  public List getDirectives() {
    // Read-only view of the live list.
    return Collections.unmodifiableList(columnDirectives);
  }

  /**
   * Adds a SortDirective for a column, replacing
   * any existing SortDirective for that column.
   * If a directive without a direction is given, then the existing
   * directive is removed.
   */
  public void addDirective(SortDirective in_dir) {
    SortDirective out_dir = getDirective(in_dir.getColumn());
    if (out_dir != SortDirective.EMPTY_DIRECTIVE) {
      // At most one directive per column is kept.
      columnDirectives.remove(out_dir);
    }
    if (in_dir.getDirection() != 0) {
      // A new directive goes to the end of the list, the lowest priority. Direction 0 only
      // removes.
      columnDirectives.add(in_dir);
    }
    directiveStatusChanged();
  }

  /**
   * Replace the current directives with a list of new directives.
   */
  public void setDirectives(List dlist) {
    columnDirectives.clear();
    // Entries are taken as given, without per-column replacement or removal of direction 0.
    // GroupedTableModel casts them to GroupDirective.
    columnDirectives.addAll(dlist);
    directiveStatusChanged();
  }

  /**
   * Returns the zero based current priority level for a
   * directive.
   */
  public int getDirectivePriority(SortDirective directive) {
    // Returns -1 for a directive not in the list; matching uses equals.
    return columnDirectives.indexOf(directive);
  }

  /**
   * Returns the actual model index of a view index.
   *
   * @param view_index Row relative index.
   *
   * @return Absolute position of a Row in the underlying Model.
   */
  public int modelIndex(int view_index) {
    return getViewToModel()[view_index].modelIndex;
  }

  /**
   * Returns the Comparator to use for a particular column.
   *
   * A comparator set for the column class is used first, otherwise
   * the default from {@link Comparators}.
   */
  public Comparator getComparator(int column) {
    // Lookup uses the exact class the model reports; a comparator registered for a superclass is
    // not found.
    Class column_type = tableModel.getColumnClass(column);

    // get Class specific
    Comparator comparator = (Comparator)columnComparators.get(column_type);
    if (comparator != null) {
      return comparator;
    }

    return Comparators.getComparator(column_type);
  }

  /**
   * Directly set a comparator for a particular column class.
   * Setting this to null removes any comparator for that class and
   * reverts to the default comparators.
   */
  public void setColumnComparator(Class type, Comparator comparator) {
    // No reset or event happens here; the comparator applies from the next rebuild of the sorted
    // order.
    if (comparator == null) {
      columnComparators.remove(type);
    } else {
      columnComparators.put(type, comparator);
    }
  }

  /**
   * Reset any caches of the Model state.
   */
  protected void resetModelState() {
    // Both caches are rebuilt lazily by their get methods.
    viewToModel = null;
    modelToView = null;
  }

  /**
   * Called when a SortDirective has been added or removed.
   */
  protected void directiveStatusChanged() {
    // Caches are cleared before firing so listeners that read rows get the new order.
    resetModelState();
    fireTableDataChanged();
  }

  // Arrays Methods ////////////////////////////////////////////////////

  protected int[] getModelToView() {
    if (modelToView == null) {
      // Inverts viewToModel. Example: model indices [2, 0, 1] in view order give modelToView [1,
      // 2, 0].
      int length = getViewToModel().length;
      modelToView = new int[length];
      for (int i = 0; i < length; i++) {
        modelToView[modelIndex(i)] = i;
      }
    }
    return modelToView;
  }

  protected Row[] getViewToModel() {
    if (viewToModel == null) {
      while (true) { // protect against Array overwrites
        try {
          // An ArrayIndexOutOfBoundsException, such as from the underlying model changing size
          // while rows are read, restarts the build with a fresh row count.
          int model_row_count = tableModel.getRowCount();
          viewToModel = new Row[model_row_count];
          for (int row = 0; row < model_row_count; row++) {
            viewToModel[row] = createNewRow(row);
          }
          // Without directives rows stay in model order.
          if (hasDirectives()) {
            // Object sorting is stable, so rows equal on every directive keep model order.
            Arrays.sort(viewToModel);
          }
          break; // get out of while(true) loop
        } catch (ArrayIndexOutOfBoundsException e) {
          // try again only if the row count changed; otherwise the failure is not a resize
          if (viewToModel == null || tableModel.getRowCount() == viewToModel.length) {
            viewToModel = null;
            throw e;
          }
        }
      }
    }
    return viewToModel;
  }

  // Abstract Methods //////////////////////////////////////////////////

  /**
   * The base implementation creates a Row that uses the
   * SortedTableModel compareTo method.
   * Subsequent subclasses of this class should override this method to allow
   * for custom Row implementations that use their Row compareTo method.
   */
  protected Row createNewRow(int row) {
    return new Row(row);
  }

  // Inner Classes /////////////////////////////////////////////////////

  /**
   * Class that defines a row used for comparisons.
   */
  protected class Row implements Comparable {

    protected int modelIndex;

    protected Row(int index) {
      modelIndex = index;
    }

    /**
     * Uses the {@link SortedTableModel#columnDirectives} list to determine
     * which directive's data to access.  Determines which datum is the
     * lesser by traversing the list until a column of non-equal data
     * is found.  Automatically adjusts the return value depending upon
     * the column direction.
     */
    public int compareTo(Object o) {
      int row1 = modelIndex;
      int row2 = ((Row)o).modelIndex;

      // compare respective columns to see which is higher priority
      for (Iterator it = columnDirectives.iterator(); it.hasNext();) {
        // Directives are checked in priority order and the first unequal column decides. Example:
        // [column 2 descending, column 0 ascending] orders by column 2 reversed and breaks ties
        // with column 0.
        SortDirective directive = (SortDirective) it.next();
        int column = directive.getColumn();

        // get values for column
        Object o1 = tableModel.getValueAt(row1, column);
        Object o2 = tableModel.getValueAt(row2, column);

        int comparison = 0;
        // In ascending order a null sorts before any value.
        if (o1 == null && o2 == null) {
          comparison = 0;
        } else if (o1 == null) {
          comparison = -1;
        } else if (o2 == null) {
          comparison = 1;
        } else { // neither are null
          Comparator c = getComparator(column);

          comparison = c.compare(o1, o2);
        }

        // Only direction -1 reverses; any other nonzero direction sorts ascending.
        if (comparison != 0) {
          // a direction of -1 means descending
          return directive.getDirection() == -1 ?
                 -comparison : comparison;
        }
      }
      return 0;
    }

    public int getModelIndex() {
      return modelIndex;
    }
  }

} // end SortedTableModel
