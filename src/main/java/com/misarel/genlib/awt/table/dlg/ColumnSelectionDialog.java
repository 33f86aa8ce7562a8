/*
 * Shows a modal dialog with one checkbox per available column of a ColumnSelectTableModel, each
 * checked when that column is currently modeled. Every checkbox click immediately pushes the full
 * set of checked names back through setColumns, and the OK button only closes the dialog. Because
 * createGUI ends by showing the modal dialog, each constructor blocks until the dialog is
 * disposed.
 */
package com.misarel.genlib.awt.table.dlg;

import com.misarel.genlib.awt.table.models.ColumnSelectTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

/**
 * Provides a pop-up Dialog window that allows the user to select which columns
 * in a table should be exposed (all other columns will be hidden).
 */
public class ColumnSelectionDialog 
    extends JDialog
    implements ActionListener
{
    private ColumnSelectTableModel      columnModel;
    private JCheckBox               [] cbShow;
    
    public ColumnSelectionDialog(JDialog dlg, ColumnSelectTableModel csmodel)
    {
        super(dlg, "Show/Hide Columns", true);
        
        if (dlg != null) {
            // getLocationOnScreen requires the owner to be showing; the dialog opens at the
            // owner's top-left corner.
            setLocation(dlg.getLocationOnScreen());
        }
        
        createGUI(csmodel);
    }
    
    public ColumnSelectionDialog(JFrame frm, ColumnSelectTableModel csmodel)
    {
        super(frm, "Show/Hide Columns", true);
        
        if (frm != null) {
            setLocation(frm.getLocationOnScreen());
        }
        
        createGUI(csmodel);
    }
    
    public void actionPerformed(ActionEvent evt)
    {
        // Checkbox action commands default to their labels, which begin with a space, so they
        // never equal "OK" and every toggle lands in this branch.
        if (!evt.getActionCommand().equals("OK")) {
            List<String>  cnames = new ArrayList<String>(cbShow.length);
            
            for (int i=0;i < cbShow.length;i++) {
                if (cbShow[i].isSelected()) {
                    // Each label was built with a leading space; trimming recovers the column
                    // name.
                    String  name = cbShow[i].getText().trim();
                    cnames.add(name);
                }
            }
            
            // Names go out in available-column order: checking Age and then First still yields
            // [First, Age] if First is listed first.
            columnModel.setColumns(cnames);
        }
        else {
            dispose();
        }
    }
    
    public void createGUI(ColumnSelectTableModel csmodel)
    {
        columnModel = csmodel;
        
        JPanel  p_hdr = new JPanel(new FlowLayout());
        String  table = "Table Columns";
        p_hdr.add(new JLabel(table));
        
        JPanel  p_boxes = new JPanel(new GridLayout(0,1));
        p_boxes.setBorder(new LineBorder(Color.GRAY));
        
        JPanel  p_buttons = new JPanel(new FlowLayout());
        
        String[]  all_names = csmodel.getAvailableColumnNames();
        String[]  vis_names = csmodel.getModeledColumnNames();
        
        // Copying the names into a list gives contains() for the membership test below.
        List<String>  vis_list = new ArrayList<String>(vis_names.length);
        for (int i=0;i < vis_names.length;i++) {
            vis_list.add(vis_names[i]);
        }
        cbShow = new JCheckBox[all_names.length];
        for (int i=0;i < all_names.length;i++) {
            cbShow[i] = new JCheckBox(" " + all_names[i],
                                      vis_list.contains(all_names[i]));
            
            cbShow[i].addActionListener(this);
            p_boxes.add(cbShow[i]);
        }

        JButton b = new JButton("OK");
        b.addActionListener(this);
        p_buttons.add(b);
        
        JPanel  p_full = new JPanel(new BorderLayout());
        p_full.setBorder(new EtchedBorder());
        p_full.add(p_hdr, BorderLayout.NORTH);
        p_full.add(p_boxes, BorderLayout.CENTER);
        p_full.add(p_buttons, BorderLayout.SOUTH);
        
        Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(p_full, BorderLayout.CENTER);
        
        pack();
        // For a modal dialog this call blocks until the dialog is disposed.
        setVisible(true);
    }
}
