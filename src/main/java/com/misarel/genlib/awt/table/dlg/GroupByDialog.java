/*
 * Edits the grouping of a GroupedTableModel in a modal dialog with up to three stacked
 * SortAttributePanel rows. Each row holds a column combo, an ascending or descending choice, and
 * 15, 30 or 60 minute bins that are enabled only for Date or Calendar columns. The rows are filled
 * from the model's current directives when the dialog is built. actionPerformed chains the rows,
 * so a row's combo is enabled only once the row above names a column. Apply and OK turn the rows,
 * top down until the first None, into GroupDirective objects for setDirectives; OK and Cancel
 * close the dialog.
 */
package com.misarel.genlib.awt.table.dlg;

import com.misarel.genlib.awt.table.models.GroupedTableModel;
import com.misarel.genlib.awt.table.models.util.GroupDirective;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class GroupByDialog extends JDialog
    implements ActionListener
{
    // Constants
    protected static final String NONE_STR = "None";
    /**
     * Number of SortAttributePanel rows; every per-row loop and the size of the directive list use
     * it.
     */
    protected static final int MAX_ATTRIBUTES = 3;
    
    // Components
    protected final JButton jbApply = new JButton("Apply");
    protected final JButton jbCancel = new JButton("Cancel");
    protected final JButton jbClear = new JButton("Clear All");
    protected final JButton jbOK = new JButton("OK");
    
    protected final SortAttributePanel[] sortAttributes =
        new SortAttributePanel[MAX_ATTRIBUTES];
    
    // Data
    protected final GroupedTableModel tableModel;
    /**
     * Filled in init with None first and then each model column name. SortAttributePanel builds
     * its combo from this list, so the list must be filled before the panels are created.
     */
    protected final List columnNames = new ArrayList();
    
    // GUI Structure
    protected final JPanel buttonPanel = new JPanel();
    
    // Constructors
    public GroupByDialog(Dialog dialog, GroupedTableModel model) {
        super(dialog, "", true);
        tableModel = model;
        init();
    }

    public GroupByDialog(Frame frame, GroupedTableModel model) {
        super(frame, "", true);
        tableModel = model;
        init();
    }

    // Actions
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src.equals(jbApply) || src.equals(jbOK)) {
            // A model with no columns gets a warning instead of new directives, and OK still
            // closes the dialog.
            if (tableModel.getColumnCount() >= 1) {
                sort();
            }
            else {
                JOptionPane.showMessageDialog
                    (this,
                     "No data to sort by.\nNo data contained in tables.",
                     "No Data!",
                     JOptionPane.WARNING_MESSAGE);
            }
            if (src.equals(jbOK)) {
                dispose();
            }
        }
        else if (src.equals(jbCancel)) {
            // Cancel does not undo directives already sent by an earlier Apply.
            dispose();
        }
        else if (src.equals(jbClear)) {
            // Selecting None in the first row fires that combo's action event, which disables the
            // row and, through setComboEnabled, each row beneath it.
            sortAttributes[0].columnsCombo.setSelectedItem(NONE_STR);
        }
        else if (src instanceof JComboBox) {
            String s = ((JComboBox)src).getSelectedItem().toString();
            for (int i = 0; i < MAX_ATTRIBUTES; i++) {
                // Only the row whose combo fired is updated; the break ends the search once that
                // row is found.
                if (src == sortAttributes[i].columnsCombo) {
                    if (s.equals(NONE_STR)) {
                        sortAttributes[i].setSortDirEnabled(false);
                        sortAttributes[i].setBinEnabled(false);
                        if (i < MAX_ATTRIBUTES - 1) {
                            // setComboEnabled(false) also selects None in the next row, and the
                            // resulting combo event re-enters this method for that row, so
                            // clearing row 0 clears rows 1 and 2 too.
                            sortAttributes[i + 1].setComboEnabled(false);
                        }
                        break;
                    }
                    else {
                        sortAttributes[i].setSortDirEnabled(true);
                        // A column whose class is Date enables the 15/30/60 radios; an Integer
                        // column leaves them off.
                        sortAttributes[i].setBinEnabled(isTimeAttribute(s));
                        if (i < MAX_ATTRIBUTES - 1) {
                            sortAttributes[i + 1].setComboEnabled(true);
                        }
                        break;
                    }
                }
            }
        }
    }
    
    // Methods
    public void setColumnNames(List clist) {
        // None is prepended so every combo keeps a way to end the chain; the list is sized for
        // that extra entry.
        List list = new ArrayList(clist.size() + 1);
        list.add(NONE_STR);
        list.addAll(clist);
        for (int i = 0; i < MAX_ATTRIBUTES; i++) {
            sortAttributes[i].setColumnNames(list);
        }
    }

    // Helper Methods
    protected void init() {
        setTitle("Group Flights");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // This must run before createGUI, because each SortAttributePanel copies columnNames into
        // its combo as the panel is constructed.
        columnNames.add(NONE_STR);
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            columnNames.add(tableModel.getColumnName(i));
        }
        createGUI();
        // Centers the dialog on the default screen. With a 1920 by 1080 screen and the 400 by 315
        // size set in createGUI, the shift by one halves the gaps and puts the top-left corner at
        // (760, 382).
        Dimension size = GraphicsEnvironment.getLocalGraphicsEnvironment().
            getDefaultScreenDevice().getDefaultConfiguration().
            getBounds().getSize();
        Rectangle rect = getBounds();
        rect.setLocation((size.width - rect.width) >> 1,
                         (size.height - rect.height) >> 1);
        setBounds(rect);
        setResizable(false);
    }
    
    protected void createGUI() {
        Container cp = getContentPane();
        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
        
        for (int i = 0; i < MAX_ATTRIBUTES; i++) {
            // All three panels exist before importGroupDirectives runs, since each selection it
            // makes fires actionPerformed, which reaches into the next panel.
            sortAttributes[i] = new SortAttributePanel(this, i);
            cp.add(sortAttributes[i]);
        }

        importGroupDirectives();
        
        jbClear.addActionListener(this);
        jbApply.addActionListener(this);
        jbOK.addActionListener(this);
        jbCancel.addActionListener(this);

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        buttonPanel.add(jbClear);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(jbApply);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(jbOK);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(jbCancel);
        
        cp.add(buttonPanel);
        // This fixed size is what init reads back through getBounds for centering.
        setSize(400, 315);
    }
    
    protected void importGroupDirectives() {
        Iterator it = tableModel.getDirectives().iterator();
        // Directives beyond the third are not shown, and rows with no directive left are set to
        // None.
        for (int i = 0; i < MAX_ATTRIBUTES; i++) {
            if (it.hasNext()) {
                GroupDirective directive = (GroupDirective) it.next();
                String str = tableModel.getColumnName(directive.getColumn());
                // Selecting the column first fires actionPerformed, which enables this row's
                // direction and bin radios as fits the column. The saved direction and bin are
                // restored only after that.
                sortAttributes[i].columnsCombo.setSelectedItem(str);
                sortAttributes[i].setAscending(directive.isAscending());
                // For a non-time column the bin radio is selected but stays disabled, so getBin
                // still reports 0.
                sortAttributes[i].setBinValue(directive.getBin());
            }
            else {
                sortAttributes[i].columnsCombo.setSelectedItem(NONE_STR);
            }
        }
    }

    protected boolean isTimeAttribute(String s) {
        // Returns true when the column's class is Date or Calendar or a subclass of either.
        int idx = tableModel.findColumn(s);
        Class col_class = tableModel.getColumnClass(idx);
        if (Calendar.class.isAssignableFrom(col_class)
            || Date.class.isAssignableFrom(col_class)) {
            return true;
        }
        return false;
    }

    protected void sort() {
        List dir_list = new ArrayList(MAX_ATTRIBUTES);
        for (int i = 0; i < MAX_ATTRIBUTES; i++) {
            SortAttributePanel sap = sortAttributes[i];
            String selected = sap.columnsCombo.getSelectedItem().toString();
            // The first None ends the list, so rows below it are ignored.
            if (selected.equals(NONE_STR)) {
                break;
            }
            int column = tableModel.findColumn(selected);
            // 1 = ascending, -1 = descending
            int status = sap.isAscending() ? 1 : -1;
            // Example: row 0 on column index 4, ascending with bins off, and row 1 on index 5,
            // descending with 30 selected, give [GroupDirective(4, 1, 0), GroupDirective(5, -1,
            // 30)].
            dir_list.add(new GroupDirective(column, status, sap.getBin()));
        }
        // The whole list is passed on each Apply or OK; with row 0 at None it is empty.
        tableModel.setDirectives(dir_list);
    }
    
    // Inner class
    public class SortAttributePanel extends JPanel {

        // Components
        protected final JComboBox columnsCombo =
            new JComboBox(columnNames.toArray());
        protected final ButtonGroup minuteRadios = new ButtonGroup();
        protected final JRadioButton radio15 = new JRadioButton("15");
        protected final JRadioButton radio30 = new JRadioButton("30");
        protected final JRadioButton radio60 = new JRadioButton("60");
        protected final JRadioButton radioAsc = new JRadioButton("Ascending");
        protected final JRadioButton radioDesc = new JRadioButton("Descending");
        protected final ButtonGroup sortDirRadios = new ButtonGroup();
        
        // GUI Structure
        protected final JPanel comboPanel;
        protected final JPanel minutePanel;

        // Constructor
        protected SortAttributePanel(ActionListener l, int idx) {
            // Combo events go to the dialog's actionPerformed, which drives the row chaining.
            columnsCombo.addActionListener(l);
            comboPanel = new JPanel();
            comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.Y_AXIS));
            comboPanel.add(columnsCombo);
            // Only the first row starts usable; each later combo is enabled when the row above
            // chooses a column.
            if (idx > 0) {
                columnsCombo.setEnabled(false);
            }

            minutePanel = new JPanel();
            minutePanel.setLayout(new BoxLayout(minutePanel, BoxLayout.X_AXIS));
            minutePanel.add(radio15);
            minutePanel.add(Box.createHorizontalStrut(5));
            minutePanel.add(radio30);
            minutePanel.add(Box.createHorizontalStrut(5));
            minutePanel.add(radio60);
            comboPanel.add(minutePanel);
            minuteRadios.add(radio15);
            minuteRadios.add(radio30);
            minuteRadios.add(radio60);
            // Bins and direction start disabled with 15 and Ascending preselected, which are the
            // same values that setBinEnabled(false) and setSortDirEnabled(false) reset to.
            radio15.setEnabled(false);
            radio30.setEnabled(false);
            radio60.setEnabled(false);
            radio15.setSelected(true);
            
            radioAsc.setEnabled(false);
            radioAsc.setSelected(true);
            sortDirRadios.add(radioAsc);
            radioDesc.setEnabled(false);
            sortDirRadios.add(radioDesc);
            JPanel ascending_panel = new JPanel();
            ascending_panel.setLayout(new BoxLayout(ascending_panel, BoxLayout.Y_AXIS));
            ascending_panel.add(radioAsc);
            ascending_panel.add(Box.createRigidArea(new Dimension(0, 5)));
            ascending_panel.add(radioDesc);
            
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            if (idx == 0) {
                setBorder(BorderFactory.createTitledBorder("Group By"));
            }
            else {
                setBorder(BorderFactory.createTitledBorder("Then By"));
            }
            add(comboPanel);
            add(Box.createHorizontalGlue());
            add(ascending_panel);
        }

        public void setColumnNames(List clist) {
            // A new DefaultComboBoxModel selects its first entry, None, so the previous choice is
            // restored only if the new list still contains it.
            String sel = (String)columnsCombo.getSelectedItem();
            columnsCombo.setModel
                (new DefaultComboBoxModel(clist.toArray()));
            int idx = clist.indexOf(sel);
            if (idx != -1) {
                columnsCombo.setSelectedItem(sel);
            }
        }
        
        public int getBin() {
            // The enabled state of radio15 stands for all three radios, since setBinEnabled
            // toggles them together; disabled bins report 0.
            if (!radio15.isEnabled()) {
                return 0;
            }
            else if (radio15.isSelected()) {
                return 15;
            }
            else if (radio30.isSelected()) {
                return 30;
            }
            else {
                return 60;
            }
        }

        public boolean isAscending() {
            return radioAsc.isSelected();
        }

        public void setAscending(boolean b) {
            if (b) {
                radioAsc.setSelected(true);
            }
            else {
                radioDesc.setSelected(true);
            }
        }

        public void setBinEnabled(boolean b) {
            if (!b) {
                // Disabling resets the choice to 15, so a later enable starts from the default.
                radio15.setSelected(true);
            }
            radio15.setEnabled(b);
            radio30.setEnabled(b);
            radio60.setEnabled(b);
        }
        
        public void setBinValue(int value) {
            switch(value) {
            case 15:
                radio15.setSelected(true);
                break;
            case 30:
                radio30.setSelected(true);
                break;
            case 60:
                radio60.setSelected(true);
                break;
            // Any other value, including the 0 that getBin reports for disabled bins, falls back
            // to 15.
            default:
                radio15.setSelected(true);
                break;
            }
        }

        public void setComboEnabled(boolean b) {
            if (!b) {
                // Resetting to None fires the combo's action event, so the dialog also disables
                // this row's radios and the next row.
                columnsCombo.setSelectedItem(NONE_STR);
            }
            columnsCombo.setEnabled(b);
        }

        public void setSortDirEnabled(boolean b) {
            if (!b) {
                // Resets to ascending, so a re-enabled row starts from the default.
                setAscending(true);
            }
            radioAsc.setEnabled(b);
            radioDesc.setEnabled(b);
        }
    }
}
