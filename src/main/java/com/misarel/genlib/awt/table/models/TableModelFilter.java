package com.misarel.genlib.awt.table.models;

import javax.swing.table.TableModel;

/**
 * A TableModelFilter is a TableModel that wraps another TableModel.
 * This interface thus offers methods to translate rows in the filtering TableModel
 * to rows in the underlying TableModel and the reverse translation.
 */
public interface TableModelFilter extends TableModel {

  /**
   * Returns the base TableModel for this TableModelFilter.
   */
  TableModel getTableModel();

  /**
   * Sets the base TableModel for this TableModelFilter.
   */
  void setTableModel(TableModel model);

  // Row Maps //////////////////////////////////////////////////////////

  /**
   * Returns the row in the underlying TableModel that corresponds
   * to the row in this TableModelFilter.
   */
  int getModelRow(int row);

  /**
   * Returns the column in the underlying TableModel that corresponds
   * to the column in this TableModelFilter.
   */
  int getModelColumn(int column);

  /**
   * Returns the row in this TableModelFilter that corresponds
   * to the row in the underlying TableModel.
   * Returns -1 if not in this TableModel, otherwise must return the row for
   * <CODE>filteredRow(modelRow(row)) == row</CODE>.
   */
  int getMappedRow(int row);

  /**
   * Returns the column in this TableModelFilter that corresponds
   * to the column in the underlying TableModel.
   */
  int getMappedColumn(int column);
}
