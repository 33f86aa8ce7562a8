/*
 * Shows one table model in two JTables side by side in a split pane, with the left one collapsed
 * at first. Both tables share their column and selection models, so they show the same columns and
 * the same selection. Only the right scroll pane has a vertical scroll bar. A change listener on
 * both viewports copies the vertical position of the one that moved to the other, while each keeps
 * its own horizontal position. The tables must be built in index order, since table 1 borrows its
 * models from table 0.
 */
package com.misarel.genlib.awt.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MirroredTable extends JPanel {
	/*========================================================
	 * PRIVATE CONSTANTS
	 *========================================================*/
	private static final int NUM_TABLES = 2;
	
	
	/*========================================================
	 * PROTECTED VARIABLES
	 *========================================================*/
	protected final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	/**
	 * Index 0 is the left side of the split pane and index 1 the right.
	 */
	protected final JScrollPane scrollPanes[] = new JScrollPane[NUM_TABLES];
	protected final JTable dataTables[] = new JTable[NUM_TABLES];
	
	protected final MirrorScrollHandler scrollHandler = new MirrorScrollHandler();
	
	
	/*========================================================
	 * CONSTRUCTORS
	 *========================================================*/
	public MirroredTable() { this(null); }
	public MirroredTable(TableModel tmodel) {
		super(new BorderLayout());
		
		createGUI(tmodel);
	}
	
	
	/*========================================================
	 * ACCESSOR METHODS
	 *========================================================*/
	public int getTableCount() { return NUM_TABLES; }
	
	public JTable getTable(int idx) { return dataTables[idx]; }
	public JScrollPane getScrollPane(int idx) { return scrollPanes[idx]; }

	
	/*========================================================
	 * PROTECTED (GUI CREATION) METHODS
	 *========================================================*/
	protected void createGUI(TableModel model) {
		for (int i = 0; i < NUM_TABLES; i++) {
			// The table is created before its scroll pane because createDefaultScrollPane looks
			// the table up by index.
			dataTables[i] = createDefaultTable(i, model);
			scrollPanes[i] = createDefaultScrollPane(i);
			setComponent(i, scrollPanes[i]);
		}
		
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(8);
		// With the divider at 0, the left table starts hidden; the one-touch arrows or a drag open
		// it.
		splitPane.setDividerLocation(0);
		add(splitPane, BorderLayout.CENTER);
	}
	
	protected JTable createDefaultTable(int idx, TableModel model) {                
		TableColumnModel cmodel;
		ListSelectionModel smodel;
                
		JTable ptable = (idx > 0) ? getTable(0) : null;
		if (ptable != null) {
			//Share the primary table's column and selection models
			model = (model != null) ? model : ptable.getModel();
			cmodel = ptable.getColumnModel();
			smodel = ptable.getSelectionModel();
		} else {
			//Only the primary instantiates the models
			model = (model != null) ? model : createDefaultTableModel();
			// This default returns null, and JTable then creates its own column model, which the
			// second table later shares.
			cmodel = createDefaultTableColumnModel();
			smodel = createDefaultListSelectionModel();
		}
		
		JTable table = new JTable(model, cmodel, smodel);
		// Turning auto-resize off keeps column widths fixed, so a table wider than its pane
		// scrolls horizontally instead of squeezing its columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setMinimumSize(new Dimension(0,0));
		
		return table;
	}
	
	protected JScrollPane createDefaultScrollPane(int idx) {
		JScrollPane pane = new JScrollPane(getTable(idx), ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// A zero minimum size lets the split pane collapse either side fully.
		pane.setMinimumSize(new Dimension(0,0));
		// Each click on a horizontal scroll arrow moves the view 75 pixels.
		pane.getHorizontalScrollBar().setUnitIncrement(75);
		pane.getViewport().addChangeListener(scrollHandler);
		pane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JButton());
		pane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new JButton());
		
		if (idx == 1) {
			pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			pane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new JButton());
			// Only the right pane gets a 20-pixel minimum width, and the split pane's divider
			// respects it.
			pane.setMinimumSize(new Dimension(20,0));
		}
		
		return pane;
	}
	
	protected TableModel createDefaultTableModel() { return new DefaultTableModel(); }
	protected TableColumnModel createDefaultTableColumnModel() { return null; }
	protected ListSelectionModel createDefaultListSelectionModel() {
		ListSelectionModel model = new DefaultListSelectionModel();
		model.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return model;
	}
	
	protected void setComponent(int idx, JComponent comp) {
		if (idx == 0) {
			splitPane.setLeftComponent(comp);
		} else if (idx == 1) {
			splitPane.setRightComponent(comp);
		} else {
			throw new IllegalArgumentException("Index out of range: " + idx);
		}
	}
	
	
	/*========================================================
	 * PROTECTED CLASS (SCROLL HANDLER)
	 *========================================================*/
	protected class MirrorScrollHandler implements ChangeListener {
		public void stateChanged(ChangeEvent evt) {
			Object src = evt.getSource();
			JViewport sport = null;
			Point spt;
			
			//Determine the active viewport
			int num = getTableCount();
			for (int i = 0; i < num; i++) {
				// Finds which viewport fired by comparing the event source with each scroll pane's
				// viewport.
				if (src == scrollPanes[i].getViewport()) {
					sport = (JViewport) src;
					break;
				}
			}
			
			spt = sport.getViewPosition();

			//Sync up the other viewport(s)
			for (int i = 0; i < num; i ++) {
				JViewport port = scrollPanes[i].getViewport();
		        
				if (src != port) {
					Point pt = port.getViewPosition();
					// Only y is copied and each viewport keeps its own x, so the two tables scroll
					// horizontally apart while staying level vertically.
					pt.y = spt.y;
					port.setViewPosition(pt);
				}
			}
		}
	}
}
