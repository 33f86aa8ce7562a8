/*
 * Builds a vertical strip of numbered buttons, one per row of a JTable's model, to sit beside the
 * table as row headers. The constructor (when the table has a model), every model event and a
 * change of the table's "model" property all call createRows. createRows either appends buttons
 * for rows added since the last call or, if rows were removed, rebuilds the strip from scratch. A
 * "model" property change also moves the model listener from the old model to the new one, and a
 * button click selects the matching table row.
 */
package com.misarel.genlib.awt.table;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Row headers that appear on the left side of a JTable to indicate a row number.
 * 
 * The width of the header is grown to fit the button label of the highest row number.
 */
public class TableRowHeader
    extends JPanel
    implements TableModelListener, ActionListener, PropertyChangeListener
{
    /**
     * Shared by every instance and only ever raised by createRows, so one wide header makes later
     * headers wide too.
     */
    protected static int        ROW_HDR_WIDTH = 40;
    
    protected final Insets  INSETS = new Insets(2, 2, 2, 2);
    protected       JTable  rowTable;
    
    public TableRowHeader(JTable table) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        rowTable = table;
        rowTable.addPropertyChangeListener(this);
        
        TableModel model = rowTable.getModel();
        if (model != null) {
            model.addTableModelListener(this);
            createRows();
        }
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        String  prop = e.getPropertyName();
        
        if (prop.equalsIgnoreCase("model")) {
            TableModel  told = (TableModel) e.getOldValue();
            told.removeTableModelListener(this);
            
            TableModel  tnew = (TableModel) e.getNewValue();
            tnew.addTableModelListener(this);
            
            createRows();
        }
    }

    public void tableChanged(TableModelEvent e) {
        createRows();
    }

    public void actionPerformed(ActionEvent e) {
        // The action command is the 1-based row number set in createRows; subtracting 1 gives the
        // zero-based row index that changeSelection expects.
        int     idx = Integer.parseInt(e.getActionCommand()) - 1;
        
        boolean ctrl_dn = (( e.getModifiers() & KeyEvent.CTRL_MASK   ) != 0);
        boolean shift_dn= (( e.getModifiers() & KeyEvent.SHIFT_MASK  ) != 0);
        // Ctrl toggles the row in the selection and Shift extends the selection to it, following
        // JTable.changeSelection, with column 0 as the cell.
        rowTable.changeSelection(idx, 0, ctrl_dn, shift_dn);
    }

    protected void createRows()
    {
        TableModel  model = rowTable.getModel();
        // Lost rows force a full rebuild. With 8 buttons and 3 rows, all buttons are removed and
        // the loop below adds 1 through 3. With 5 buttons and 8 rows, nothing is removed and only
        // 6, 7 and 8 are added.
        if (getComponentCount() > model.getRowCount()) {
            removeAll();
        }
        
        // Width is measured on the label of the highest row number, the one with the most digits.
        JButton b_test = new JButton(Integer.toString(model.getRowCount()));
        Dimension   dim = b_test.getPreferredSize();
        if (dim.width > ROW_HDR_WIDTH) {
            ROW_HDR_WIDTH = dim.width;
        }
        
        Dimension   header_size = 
            new Dimension(ROW_HDR_WIDTH, rowTable.getRowHeight());
        for (int n=getComponentCount()+1;n <= model.getRowCount();n++)
        {
            JButton button = new JButton(Integer.toString(n)) {
                // Ignoring setEnabled keeps each header button clickable even when something tries
                // to disable it.
                public void setEnabled(boolean b) { }
            };
            button.setActionCommand(Integer.toString(n));
            button.setPreferredSize(header_size);
            button.setMaximumSize(header_size);
            button.setMargin(INSETS);
            button.setHorizontalAlignment(SwingConstants.RIGHT);
            button.addActionListener(this);
            
            add(button);
        }
    }

}
