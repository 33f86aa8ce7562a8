/*
 * Opens a demo window showing a GroupMirrorComponent over a twelve-row, six-column sample model of
 * people, with a text field above it for filter expressions and a Group button below. Pressing
 * Enter in the field hands the trimmed text to the component's FilteredTableModel as a Filter, or
 * clears every filter when the text is empty.
 */
package com.misarel.genlib.awt.table;

import com.misarel.genlib.awt.table.models.FilteredTableModel;
import com.misarel.genlib.awt.table.models.util.Filter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Used to test the <code>GroupMirrorComponent</code> class.
 */
public final class Test_GroupMirrorComponent
    implements ActionListener
{
    public static void main(String [] args)
    {
        // The constructor builds and shows the frame; nothing else runs here.
        new Test_GroupMirrorComponent();
    }
    
    private JFrame                  theFrame;
    private GroupMirrorComponent    gmComp;
    
    @SuppressWarnings("serial")
    private Test_GroupMirrorComponent()
    {
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match. Some rows use sdf1, so their Birthdate values also carry hours and minutes.
        SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat  sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        
        Object[][]  da =
        {
            { "Mickey",     "Mouse",    "Dad",          "Male",     
                new Integer(31),    sdf.parse("1966-9-21", new ParsePosition(0)) },
                
            { "Minnie",     "Mouse",    "Mom",          "Female",       
                new Integer(29),    sdf.parse("1972-04-09", new ParsePosition(0)) },
                
            { "Mighty",     "Mouse",    "Son",          "Male",     
                new Integer(7),     sdf.parse("1998-10-04", new ParsePosition(0)) },
                
            { "Mousey",     "Mouse",    "Son",          "Male",     
                new Integer(3),     sdf.parse("2000-01-16", new ParsePosition(0)) },

            { "Donald",     "Duck",     "Grandpa",          "Male",     
                new Integer(37),     sdf1.parse("1900-01-01 12:00", new ParsePosition(0)) },
                
            { "Dorthy",     "Duck",     "Grandma",          "Female",     
                new Integer(50),     sdf1.parse("1900-01-01 12:12", new ParsePosition(0)) },
                
            { "Krista",     "Duck",     "Aunt",          "Female",     
                new Integer(13),     sdf1.parse("1900-01-01 12:24", new ParsePosition(0)) },                
                
            { "Bob",     "Duck",     "Uncle",          "Male",     
                new Integer(10),     sdf1.parse("1900-01-01 12:36", new ParsePosition(0)) },
                
            { "Ronald",     "Mouse",     "Grandpa",          "Male",     
                new Integer(67),     sdf1.parse("1900-01-01 12:48", new ParsePosition(0)) },
                
            { "Nancy",     "Mouse",     "Grandma",          "Female",     
                new Integer(65),     sdf1.parse("1900-01-01 13:00", new ParsePosition(0)) },
                
            { "Marty",     "Mouse",     "Aunt",          "Female",     
                new Integer(36),     sdf.parse("1958-03-08", new ParsePosition(0)) },
                
            { "Bababooey",     "Mouse",     "Aunt",          "Female",     
                new Integer(35),     sdf.parse("1959-04-08", new ParsePosition(0)) }
        };
        
        String[]    ta = { 
            "First", "Last", "Relation", "Sex", "Age", "Birthdate" 
        };
        
        // Column 4 (Age) reports Integer, column 5 (Birthdate) reports Date, and every other
        // column reports String. A Date class is also what GroupByDialog.isTimeAttribute checks
        // before enabling minute bins.
        TableModel  tm = new DefaultTableModel(da, ta)
        {
            public Class getColumnClass(int col) {
                if (col == 4) {
                    return Integer.class;
                }
                else if (col == 5) {
                    return Date.class;
                }
                
                return String.class;
            }            
        };
        
        // The component wraps this model; the filtering in actionPerformed later goes through its
        // FilteredTableModel.
        gmComp = new GroupMirrorComponent(tm);
        
        JTextField  tf = new JTextField(50);
        tf.addActionListener(this);
        
        JPanel  p1 = new JPanel(new FlowLayout());
        p1.add(gmComp.createButton("Group", "GROUP"));
        
        JPanel  p0 = new JPanel(new BorderLayout());
        p0.add(gmComp, BorderLayout.CENTER);
        p0.add(tf, BorderLayout.NORTH);
        p0.add(p1, BorderLayout.SOUTH);
        
        theFrame = new JFrame("Test Frame");
        Container cpane = theFrame.getContentPane();
        cpane.add(p0);
        theFrame.pack();
        // Calling setSize after pack replaces the packed size with a fixed 640 by 480 window.
        theFrame.setSize(640,480);
        theFrame.setVisible(true);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        Object  src = e.getSource();
        
        // Only the text field is registered with this listener, so this check picks out Enter
        // presses in it.
        if (src instanceof JTextField) {
            String  expr = ((JTextField) src).getText().trim();
            
            FilteredTableModel  fmodel = gmComp.getFilteredTableModel();
            
            if (expr.length() > 0) {
                // The filter is built against fmodel's underlying model, obtained from
                // getTableModel, not against fmodel itself.
                Filter  f = new Filter(fmodel.getTableModel(), expr);
                fmodel.setFilter(f);
            }
            else {
                // Blank or whitespace-only input, trimmed to length 0, removes filtering through
                // clearFilters.
                fmodel.clearFilters();
            }
        }
    }
}
