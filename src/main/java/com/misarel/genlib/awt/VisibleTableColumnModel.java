package com.misarel.genlib.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Subclass of DefaultTableColumnModel with methods to manipulate hidden columns.
 */
public class VisibleTableColumnModel extends DefaultTableColumnModel
	{
	/**
	 * Holds every column, hidden or visible, in display order. The inherited tableColumns holds
	 * only visible ones, and columnVisible runs parallel to this list at the same indices.
	 */
	protected Vector<TableColumn> fullTableColumns = new Vector<TableColumn>();
	protected Vector<Boolean> columnVisible = new Vector<Boolean>();
	
	
	// add/remove/move overrides //////////////////////////////////////
	/**
	 * Appends a table column to the model, and marks it as visible.
	 * @param	col	the table column to append
	 */
	public void addColumn(TableColumn col)
		{
		super.addColumn(col);
		if (col != null)
			{
			fullTableColumns.addElement(col);
			columnVisible.addElement(Boolean.TRUE);
			}
		}
	
	/**
	 * Removes a column from the model.
	 * @param	col	the column to remove
	 */
	public void removeColumn(TableColumn col)
		{
		super.removeColumn(col);
		// A hidden column is not in the visible list, so the superclass call leaves that list
		// alone and only these two lists shrink.
		int idx = fullTableColumns.indexOf(col);
		if (idx != -1)
			{
			fullTableColumns.removeElementAt(idx);
			columnVisible.removeElementAt(idx);
			}
		}
	
	/**
	 * Moves a column from the model.
	 * @param	curidx	the current index of the column to move
	 * @param	newidx	the desired index of the column
	 */
	public void moveColumn(int curidx, int newidx)
		{
		if (curidx < 0 || curidx >= getFullColumnCount() ||
			newidx < 0 || newidx >= getFullColumnCount()) return;
		if (curidx != newidx)
			{
			// The indices refer to the visible list. They are mapped to full-list positions so
			// hidden columns keep their places between visible ones. Example: full [A,h,B,C], move
			// 0 to 1: A is removed from 0 and inserted at 2, giving [h,B,A,C], visible B,A,C.
			TableColumn col1 = tableColumns.elementAt(curidx);
			TableColumn col2 = tableColumns.elementAt(newidx);
			int idx1 = fullTableColumns.indexOf(col1);
			int idx2 = fullTableColumns.indexOf(col2);
			fullTableColumns.removeElementAt(idx1);
			fullTableColumns.insertElementAt(col1, idx2);
			Boolean visible  = columnVisible.elementAt(idx1);
			columnVisible.removeElementAt(idx1);
			columnVisible.insertElementAt(visible, idx2);
			}
		// Called even when the indices are equal; the superclass still fires its move event then.
		super.moveColumn(curidx, newidx);
		}
	
	
	/**
	 * Sets a column to visible or not, as set in the flg parameter.
	 * @param	ident	an object containing the identifier of the column
	 * @param	flg	true shows the column, false hides it
	 * @throws	IllegalArgumentException if the ident object is not found in any column
	 */
	public void setColumnVisible(Object ident, boolean flg)
		{
		setColumnVisible(getFullColumnIndex(ident), flg);
		}
	
	/**
	 * Sets a column to visible or not, as set in the flg parameter.
	 * @param	col	the column to set
	 * @param	flg	true shows the column, false hides it
	 */
	public void setColumnVisible(TableColumn col, boolean flg)
		{
		int idx = fullTableColumns.indexOf(col);
		if (idx != -1) setColumnVisible(idx, flg);
		}
	
	/**
	 * Sets a column to visible or not, as set in the flg parameter.
	 * @param	idx	column index
	 * @param	flg	true shows the column, false hides it
	 */
	public void setColumnVisible(int idx, boolean flg)
		{
		if (idx < 0 || idx >= getFullColumnCount()) return;
		boolean b = columnVisible.elementAt(idx).booleanValue();
		// Returning on no change keeps a shown column from being added to the visible list twice.
		if (b == flg) return;
		columnVisible.setElementAt(flg ? Boolean.TRUE : Boolean.FALSE, idx);
		TableColumn tc = (TableColumn) fullTableColumns.elementAt(idx);
		if (flg)
			{
			// Superclass calls are used so the overrides do not append the column to the full list
			// again.
			super.addColumn(tc);
			// move it into the correct position
			// get count of columns visible before it
			int cnt = 0;
			for (int i = 0; i < idx; i++)
				if (isColumnVisible(i)) cnt++;
			super.moveColumn(super.getColumnCount() - 1, cnt);
			}
		else
			super.removeColumn(tc);
		}
	
	/**
	 * Gets if a column is set to visible or not.
	 * @param	ident	an object containing the identifier of the column
	 * @return	true shows the column, false if it is hidden
	 * @throws	IllegalArgumentException if the ident object is not found in any column
	 */
	public boolean isColumnVisible(Object ident)
		{
		return isColumnVisible(getFullColumnIndex(ident));
		}
	
	/**
	 * Gets if a column is set to visible or not.
	 * @param	col	the column to check
	 * @return	true shows the column, false if it is hidden
	 */
	public boolean isColumnVisible(TableColumn col)
		{
		int idx = fullTableColumns.indexOf(col);
		// A column not in the full list reports as hidden.
		if (idx == -1) return false;
		return isColumnVisible(idx);
		}
	
	/**
	 * Gets if a column is set to visible or not.
	 * @param	idx	column index
	 * @return	true shows the column, false if it is hidden
	 */
	public boolean isColumnVisible(int idx)
		{
		if (idx < 0 || idx >= getFullColumnCount()) return false;
		return columnVisible.elementAt(idx).booleanValue();
		}
	
	
	/**
	 * Opens a dialog with checkboxes for each column.
	 * @param	frm the dialog's parent object
	 */
	public void showColumnsDialog(JFrame frm)
		{
		showColumnsDialog(frm, null);
		}
	
	/**
	 * Opens a dialog with checkboxes for each column.
	 * @param	frm the dialog's parent object
	 * @param	table_name the name of the table being modified
	 */
	public void showColumnsDialog(JFrame frm, String table_name)
		{
		new ShowColumnsDialog(frm, table_name);
		}
	
	/**
	 * Opens a dialog with checkboxes for each column.
	 * @param	dlg the dialog's parent object
	 */
	public void showColumnsDialog(JDialog dlg)
		{
		showColumnsDialog(dlg, null);
		}
	
	/**
	 * Opens a dialog with checkboxes for each column.
	 * @param	dlg the dialog's parent object
	 * @param	table_name the name of the table being modified
	 */
	public void showColumnsDialog(JDialog dlg, String table_name)
		{
		new ShowColumnsDialog(dlg, table_name);
		}
	
	
	/**
	 * Gets the count of all columns, visible and hidden.
	 * @return	total number of columns
	 */
	public int getFullColumnCount()
		{
		return fullTableColumns.size();
		}
	
	/**
	 * Gets all columns, visible and hidden.
	 * @return	an enumeration of all columns
	 */
	public Enumeration getFullColumns()
		{
		// The enumeration reads the live vector, so the model must not change while it is walked.
		return fullTableColumns.elements();
		}
	
	/**
	 * Gets the column index using its identifier. Normally but not necessarily identifiers are String.
	 * @param	ident column identifier
	 * @return	column index
	 * @throws	IllegalArgumentException if the ident object is null or not found in any column
	 * @see TableColumn#setIdentifier
	 */
	public int getFullColumnIndex(Object ident)
		{
		if (ident == null) throw new IllegalArgumentException("Identifier is null");
		Enumeration enumer = getFullColumns();
		TableColumn tc;
		int idx = 0;
		while (enumer.hasMoreElements())
			{
			tc = (TableColumn) enumer.nextElement();
			// The first match wins, and the index counts hidden columns too.
			if (ident.equals(tc.getIdentifier())) return idx;
			idx++;
			}
		throw new IllegalArgumentException("Identifier not found");
		}
	
	/**
	 * Gets a column.
	 * @param	idx	column index
	 * @return	the column
	 * @throws	ArrayIndexOutOfBoundsException if the index is outside the range
	 */
	public TableColumn getFullColumn(int idx)
		{
		return (TableColumn) fullTableColumns.elementAt(idx);
		}
	
	
	// class for automatic gui components for showColumnsDialog
	private class ShowColumnsDialog extends JDialog implements ActionListener
		{
		private JCheckBox[] cbShow;
		
		public ShowColumnsDialog(JFrame frm, String table_name)
			{
			super(frm, "Show/Hide Columns", true);
			createGUI(frm != null ? frm.getLocationOnScreen() : null, table_name);
			}
		
		public ShowColumnsDialog(JDialog dlg, String table_name)
			{
			super(dlg, "Show/Hide Columns", true);
			createGUI(dlg != null ? dlg.getLocationOnScreen() : null, table_name);
			}
		
		private void createGUI(Point loc, String table_name)
			{
			JPanel p_hdr = new JPanel(new FlowLayout());
			String table = "Table Columns";
			if (table_name != null) table = table_name + " Table";
			table = padIt(table);
			p_hdr.add(new JLabel(table));
			JPanel p_boxes = new JPanel(new GridLayout(0,1));
			p_boxes.setBorder(new LineBorder(Color.GRAY));
			JPanel p_buttons = new JPanel(new FlowLayout());
			// Checkbox i stands for full-list column i, which actionPerformed relies on.
			cbShow = new JCheckBox[getFullColumnCount()];
			for (int i = 0; i < getFullColumnCount(); i++)
				{
				cbShow[i] = new JCheckBox(" " + getFullColumn(i).getHeaderValue(), isColumnVisible(i));
				cbShow[i].addActionListener(this);
				p_boxes.add(cbShow[i]);
				}
			JButton b = new JButton("OK");
			b.addActionListener(this);
			p_buttons.add(b);
			
			JPanel p_full = new JPanel(new BorderLayout());
			p_full.setBorder(new EtchedBorder());
			p_full.add(p_hdr, BorderLayout.NORTH);
			p_full.add(p_boxes, BorderLayout.CENTER);
			p_full.add(p_buttons, BorderLayout.SOUTH);
			
			Container pane = getContentPane();
			pane.setLayout(new BorderLayout());
			pane.add(p_full, BorderLayout.CENTER);
			pack();
			if (loc != null) setLocation(loc);
			// The dialog is modal, so this blocks until OK or close; it must come after the layout
			// is built.
			setVisible(true);
			}
		
		private String padIt(String name)
			{ // pad spaces
			int added_size = 11;
			String pad = "";
			// The same pad goes on both sides. Example: title "Show/Hide Columns" is 17 characters
			// and "Table Columns" is 13, so 17 + 11 - 13 = 15 spaces on each side.
			int len = getTitle().length() + added_size - name.length();
			if (len > 0)
				{
				for (int ii = 0; ii < len; ii++) pad = pad + " ";
				name = pad + name + pad;
				}
			return name;
			}
		
		public void actionPerformed(ActionEvent evt)
			{
			// Checkbox labels start with a space, so no checkbox's default action command equals
			// "OK".
			if (evt.getActionCommand().equals("OK"))
				{
				dispose();
				return;
				}
			for (int i = 0; i < cbShow.length; i++)
				if (evt.getSource() == cbShow[i])
					{
					// Each click applies at once; closing the dialog does not undo it.
					setColumnVisible(i, cbShow[i].isSelected());
					break;
					}
			}
		}
	}
