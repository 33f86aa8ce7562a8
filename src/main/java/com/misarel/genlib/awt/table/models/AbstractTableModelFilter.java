package com.misarel.genlib.awt.table.models;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Abstract base class for wrapping other TableModels.
 * All the methods are implemented to just call the methods in the
 * underlying TableModel.
 */
public abstract class AbstractTableModelFilter extends AbstractTableModel 
    implements TableModelFilter, TableModelListener {

  // Data Members //////////////////////////////////////////////////////

  /**
   * Reference to the "base" table model.
   */
  protected TableModel tableModel;

  // Constructors //////////////////////////////////////////////////////

  public AbstractTableModelFilter() {
    // just left for others to use
  }

  public AbstractTableModelFilter(TableModel model) {
    // Goes through setTableModel so the listener is registered and the newTableModel hook runs.
    // That hook runs before any subclass constructor body or field initializer.
    this();
    setTableModel(model);
  }

  // TableModel Methods ////////////////////////////////////////////////

  public int getRowCount() {
    return tableModel == null ? 0 : tableModel.getRowCount();
  }

  public int getColumnCount() {
    return tableModel == null ? 0 : tableModel.getColumnCount();
  }

  public Class getColumnClass(int column) {
    // Unlike the counts above, the column class and name require a non-null tableModel.
    return tableModel.getColumnClass(column);
  }

  public String getColumnName(int column) {
    return tableModel.getColumnName(column);
  }

  // TableModelFilter Methods //////////////////////////////////////////

  public TableModel getTableModel() {
    return tableModel;
  }

  public void setTableModel(TableModel model) {
    // Detach from the old model first so its events stop reaching this filter once it is replaced.
    if (tableModel != null) {
      tableModel.removeTableModelListener(this);
    }
    tableModel = model;
    if (tableModel != null) {
      tableModel.addTableModelListener(this);
    }

    // The hook rebuilds subclass state before listeners are told the structure changed, so they
    // read the new mapping.
    newTableModel();
    fireTableStructureChanged();
  }

  // default mapping is to one-to-one

  public int getModelRow(int row) {
    return row;
  }

  public int getModelColumn(int column) {
    return column;
  }

  public int getMappedRow(int row) {
    return row;
  }

  public int getMappedColumn(int column) {
    return column;
  }

  // Other Methods /////////////////////////////////////////////////////

  /**
   * Hook method that is called when a new tableModel is set.
   */
  protected void newTableModel() {
    // does nothing
  }
}
