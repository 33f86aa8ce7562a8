/*
 * Builds a stack of table-model layers over the caller's TableModel, shows the top layer in a
 * MirroredTable (placed inside a GroupedTable when a grouping layer exists), and maps row and
 * column indices between the top layer and the base model. The hints string picks the layers and
 * their order. createGUI then creates the models, the tables and the header decorations in that
 * order, since each step reads fields the previous one set. Menu items and buttons made here carry
 * an action command that actionPerformed matches against GROUP and COLUMN to open a dialog, owned
 * by the Frame or Dialog given to setDialogParent.
 */
package com.misarel.genlib.awt.table;

import com.misarel.genlib.awt.table.dlg.ColumnSelectionDialog;
import com.misarel.genlib.awt.table.dlg.GroupByDialog;
import com.misarel.genlib.awt.table.models.ColumnSelectTableModel;
import com.misarel.genlib.awt.table.models.FilteredTableModel;
import com.misarel.genlib.awt.table.models.GroupedTableModel;
import com.misarel.genlib.awt.table.models.SortedTableModel;
import com.misarel.genlib.awt.table.models.TableModelFilter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class GroupMirrorComponent extends JPanel implements ActionListener {
	/*========================================================
	 * STATIC VARIABLES
	 *========================================================*/
	public static final String GROUP_TYPE = "GROUP";
	public static final String FILTER_TYPE = "FILTER";
	public static final String COLUMN_TYPE = "COLUMN";
	
	
	/*========================================================
	 * PROTECTED VARIABLES
	 *========================================================*/
	protected final TableModel tableModel;
	
	/**
	 * Each layer field holds the layer built for its hint letter, or null when the hints lack that
	 * letter; lastModel is the top of the stack and is the model both tables display.
	 */
	protected ColumnSelectTableModel columnModel;
	protected FilteredTableModel filteredModel;
	protected GroupedTableModel groupedModel;
	protected SortedTableModel sortedModel;
	protected TableModel lastModel;
	
	protected GroupedTable groupedTable;
	protected MirroredTable mirroredTable;
	
	protected Object dialogParent;
	
	/**
	 * It is wired into each menu item or button when that item is created, so replacing it later
	 * leaves items already created on the old listener.
	 */
	protected ActionListener actionListener;

	
	/*========================================================
	 * CONSTRUCTOR
	 *========================================================*/
	public GroupMirrorComponent(TableModel model) {
		this(model, "CFGS");
	}
	
	public GroupMirrorComponent(TableModel model, String hints) {
		tableModel = model;
		
		actionListener = this;
		createGUI(hints);
	}
	
	
	/*========================================================
	 * PUBLIC METHODS
	 *========================================================*/
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		JDialog d = null;
		// Frame and Dialog are separate classes, so at most one of these is non-null; when both
		// are null, the dialogs below get a null owner.
		Frame frame = (dialogParent instanceof Frame) ? (Frame) dialogParent : null;
		Dialog dialog = (dialogParent instanceof Dialog) ? (Dialog) dialogParent : null;
		
		if (cmd.equalsIgnoreCase(GROUP_TYPE)) {
			if (dialog != null)
				d = new GroupByDialog(dialog, groupedModel);
			else
				d = new GroupByDialog(frame, groupedModel);
		} else if (cmd.equalsIgnoreCase(COLUMN_TYPE)) {
			// The column dialog is modal and shows itself, so it is not kept in d.
			if (dialog instanceof JDialog)
				new ColumnSelectionDialog((JDialog) dialog, columnModel);
			else
				new ColumnSelectionDialog((frame instanceof JFrame) ? (JFrame) frame : null, columnModel);
		} else if (cmd.equalsIgnoreCase(FILTER_TYPE)) {
		}
		
		if (d != null) d.setVisible(true);
	}
	
	
	/*========================================================
	 * ACCESSOR METHODS
	 *========================================================*/
	public TableModel getTableModel() { return tableModel; }
	public ColumnSelectTableModel getColumnSelectTableModel() { return columnModel; }
	public FilteredTableModel getFilteredTableModel() { return filteredModel; }
	public GroupedTableModel getGroupedTableModel() { return groupedModel; }
	public SortedTableModel getSortedTableModel() { return sortedModel; }
	public TableModel getLastModel() { return lastModel; }
	public GroupedTable getGroupedTable() { return groupedTable; }
	public MirroredTable getMirroredTable() { return mirroredTable; }
	
	public Object getDialogParent() { return dialogParent; }
	public void setDialogParent(Object obj) {
		// A null argument also fails this test and throws, so the parent cannot be cleared once it
		// is set.
		if (!(obj instanceof Frame) && !(obj instanceof Dialog)) {
			throw new ClassCastException("Dialog parent must be a Frame or Dialog object: " + obj);
		}
		
		dialogParent = obj;
	}
	
	public ActionListener getActionListener() { return actionListener; }
	public void setActionListener(ActionListener lis) { actionListener = lis; }
	
	
	/*========================================================
	 * UTILITY METHODS
	 *========================================================*/
	public JMenuItem createMenuItem(String label, String type) {
		JMenuItem mi = new JMenuItem(label);
		mi.setActionCommand(type);
		mi.addActionListener(actionListener);
		
		return mi;
	}
	
	public JButton createButton(String label, String type) {
		JButton b = new JButton(label);
		b.setActionCommand(type);
		b.addActionListener(actionListener);
		
		return b;
	}

	
	/*========================================================
	 * MODEL CONVERSION METHODS
	 *========================================================*/
	public int getModelRow(int row) {
		// Walks down from the top layer to the base model, asking each layer to translate the
		// index into its underlying model's index. Every layer in between must be a
		// TableModelFilter or the cast throws. With empty hints, lastModel is the base and the
		// index comes back unchanged.
		TableModel model = lastModel;
		
		while (model != tableModel) {
			row = ((TableModelFilter) model).getModelRow(row);
			model = ((TableModelFilter) model).getTableModel();
		}
		
		return row;
	}
	
	public int getModelColumn(int column) {
		TableModel model = lastModel;
		
		while (model != tableModel) {
			column = ((TableModelFilter) model).getModelColumn(column);
			model = ((TableModelFilter) model).getTableModel();
		}
		
		return column;
	}
	
	/**
	 * Translates a base-model row up to the top layer one layer at a time. Each outer pass scans
	 * down from the top for the layer whose underlying model is first, applies that layer's
	 * getMappedRow, and makes that layer the new first. A stack of n layers therefore takes n
	 * outer passes.
	 */
	public int getMappedRow(int row) {
		TableModel first = tableModel;
		
		// A -1 (a row a filter hides) stays -1.
		while (first != lastModel && row != -1) {
			TableModel model = lastModel;
			while (model != tableModel) {
				TableModel m = ((TableModelFilter) model).getTableModel();
				if (m == first) {
					row = ((TableModelFilter) model).getMappedRow(row);
					first = model;
					break;
				}
				
				model = m;
			}
		}
		
		return row;
	}
	
	/**
	 * This is the same bottom-up walk as getMappedRow, but it has no -1 check, so every layer is
	 * handed the column whatever an earlier layer returned.
	 */
	public int getMappedColumn(int column) {
		TableModel first = tableModel;
		
		while (first != lastModel) {
			TableModel model = lastModel;
			while (model != tableModel) {
				TableModel m = ((TableModelFilter) model).getTableModel();
				if (m == first) {
					column = ((TableModelFilter) model).getMappedColumn(column);
					first = model;
					break;
				}
				
				model = m;
			}
		}
		
		return column;
	}
	
	
	/*========================================================
	 * GUI CREATION (PROTECTED) METHODS
	 *========================================================*/
	protected void createGUI(String hints) {
		createModels(hints);
		createTables();
		initMirroredTable();
		
		//Display either the grouped table + mirrored table, or just the mirrored table
		setLayout(new BorderLayout());
		// The grouped table already holds the mirrored table as its right side, so only one of the
		// two is added here.
		add((groupedTable != null) ? groupedTable : mirroredTable, BorderLayout.CENTER);
	}
	
	protected void createModels(String hints) {
		lastModel = tableModel;
		
		// Each recognised letter wraps the current top in a new layer, so hint order is stack
		// order. Other letters are skipped, and a repeated letter adds another layer and leaves
		// the field on the newest one. For "CFGS", sorting wraps grouping, which wraps filtering,
		// which wraps column selection over the base.
		for (int i = 0; i < hints.length(); i++) {
			char c = hints.charAt(i);
			
			if (c == 'C') {
				columnModel = new ColumnSelectTableModel(lastModel);
				lastModel = columnModel;
			} else if (c == 'F') {
				filteredModel = new FilteredTableModel(lastModel);
				lastModel = filteredModel;
			} else if (c == 'G') {
				groupedModel = new GroupedTableModel(lastModel);
				lastModel = groupedModel;
			} else if (c == 'S') {
				sortedModel = new SortedTableModel(lastModel);
				lastModel = sortedModel;
			}
		}
	}
	
	protected void createTables() {
		//Create the mirrored table
		mirroredTable = new MirroredTable(lastModel);
		
		//Create the grouped table if grouping is enabled
		groupedTable = (groupedModel != null) ? new GroupedTable(groupedModel, mirroredTable) : null;
	}
	
	protected void initMirroredTable() {
		int num = mirroredTable.getTableCount();
		
		for (int i = 0; i < num; i++) {
			JTable jtable = mirroredTable.getTable(i);
			JScrollPane scroll = mirroredTable.getScrollPane(i);

			scroll.setRowHeaderView(new TableRowHeader(jtable));
			
			if ((groupedModel != null) || (sortedModel != null)) {
				JTableHeader jhead = jtable.getTableHeader();
				TableCellRenderer jrend = jhead.getDefaultRenderer();
				
				// The sort renderer wraps the group renderer, which wraps the header's default
				// renderer. The inner renderer puts the group dot on the label, and the sort arrow
				// is drawn after it. Only the sort renderer listens for clicks, which it turns
				// into sort directives.
				if (groupedModel != null) jrend = new GroupedTableHeader(groupedModel, jrend);
				if (sortedModel != null) {
					jrend = new SortedTableHeader(sortedModel, jrend);
					jhead.addMouseListener((SortedTableHeader) jrend);
				}
				
				jhead.setDefaultRenderer(jrend);
			}
		}
	}
}
