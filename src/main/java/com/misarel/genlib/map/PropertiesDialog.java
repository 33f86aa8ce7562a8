/*
 * Lets the user edit the display properties of a map pane's layers and preview the results on the
 * map. On construction it builds the Swing layout, then takes every layer from the pane's model.
 * It stores each editable layer under its name and keeps a shallow snapshot of that layer's
 * property map. Selecting a layer in the list loads its properties into the controls while the
 * isAdjusting flag is set. Edits made outside that window go straight into the layer through
 * putProperty. Preview, OK and Cancel notify the registered preview listeners and repaint the
 * pane, and Cancel and Reset first restore the snapshots.
 */
package com.misarel.genlib.map;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PropertiesDialog extends JDialog
implements ActionListener, ChangeListener, ListSelectionListener
{
    /**
     * The wait cursor covers GUI construction and layer loading. createGui must run first because
     * setLayers fills the list model it creates, and both maps must exist before setLayers()
     * clears and fills them.
     */
    public PropertiesDialog (Frame owner, String title, boolean modal,
        MapPane mp)
    {
        super (owner, title, modal);
        if (owner != null) owner.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
        if (mp == null) {
            throw new IllegalArgumentException
                ("The MapPane argument to PropertiesDialog cannot be null");
        }
        mapPane = mp;
        createGui ();

        layersMap = new HashMap ();
        propertiesMap = new HashMap ();
        setLayers ();
        if (owner != null) owner.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
    }

    /**
     * Listens to the color chooser's selection model. The isAdjusting guard matters because
     * valueChanged calls clrPane.setColor while the radio buttons may still hold the previous
     * layer's choice. Without the guard, loading a layer could overwrite its label color with its
     * layer color. The raw chosen color, including alpha, is stored in the layer, while the
     * preview labels get an opaque copy.
     */
    public void stateChanged (ChangeEvent e) {
        if (isAdjusting) {return;}
        String key = (String)layerList.getSelectedValue ();
        if (key == null) {return;}
        MapLayer lyr = (MapLayer)layersMap.get (key);
        if (lyr == null) {return;}
        Color csafe = getNonTransparentColor (clrPane.getColor ());
        // The radio buttons have no listeners of their own; their selection is only read here, so
        // it decides which of "color" and "labels.color" each color change writes.
        if (rbClrBoth.isEnabled () && rbClrBoth.isSelected ()) {
            layerClr.setBackground (csafe);
            layerLabelsFont.setForeground (csafe);
            lyr.putProperty ("color", clrPane.getColor ());
            lyr.putProperty ("labels.color", clrPane.getColor ());
        }
        else if (rbClrLyr.isEnabled () && rbClrLyr.isSelected ()) {
            layerClr.setBackground (csafe);
            lyr.putProperty ("color", clrPane.getColor ());
        }
        else if (rbClrLabels.isSelected ()) {
            layerLabelsFont.setForeground (csafe);
            lyr.putProperty ("labels.color", clrPane.getColor ());
        }
    }

    /**
     * The four buttons are handled first because they work without a list selection. Every other
     * source needs a selected layer that is present in layersMap.
     */
    public void actionPerformed (ActionEvent e) {
       Object src = e.getSource ();
       String key = (String)layerList.getSelectedValue ();
       if (src == bOkay) {
           okay = true;
           dispose ();
           notifyPreviewListeners ();
           return;
       }
       else if (src == bCancel) {
           // Restoring before disposing lets the listeners and the repaint in
           // notifyPreviewListeners show the original properties again.
           resetProperties ();
           dispose ();
           notifyPreviewListeners ();
           return;
       }
       else if (src == bReset) {
           resetProperties ();
           if (key != null) {
               // Reloads the controls from the restored properties by replaying a selection event
               // for the current index.
               valueChanged (new ListSelectionEvent (
                   layerList, layerList.getSelectedIndex (),
                   layerList.getSelectedIndex (), false));
           }
           return;
       }
       else if (src == bApply) {
           notifyPreviewListeners ();
           return;
       }
       if (key == null) {return;}
       MapLayer lyr = (MapLayer)layersMap.get (key);
       if (lyr == null) {return;}

       if (src == cbThickness) {
           if (lyr == null || isAdjusting) {return;}
           // The thickness combo items are "1" to "20", so the stored value is a whole-number
           // Float, such as 3.0 for "3".
           lyr.putProperty ("thickness",
               new Float ((String)cbThickness.getSelectedItem ()));
       }
       else if (src == fontNames || src == fontSizes || src == fontStyles) {
           if (lyr == null) {return;}
           // The isAdjusting and first-event checks for the three font combos are done inside
           // fontCombosChanged.
           fontCombosChanged (lyr);
       }
       else if (src == cbLayerVisible) {
           lyr.putProperty ("visible", new Boolean (
              cbLayerVisible.isSelected ()));
       }
       else if (src == cbLabelsVisible) {
           lyr.putProperty ("labels.visible",
               new Boolean (cbLabelsVisible.isSelected ()));
       }
    }

    public void valueChanged (ListSelectionEvent e) {
        if (e.getValueIsAdjusting ()) {return;} // e.g. user still selecting
        String key = (String)layerList.getSelectedValue ();
        if (key == null) {return;}
        MapLayer lyr = (MapLayer)layersMap.get (key);
        if (lyr == null) {return;}

        isAdjusting = true;
        cEastPanel.removeAll ();
        // Any panel the layer supplies replaces the previous layer's panel in the east area. When
        // it returns null, the area is left empty with no title.
        JComponent c = lyr.getPropertyPanel (null);
        if (c != null) {
            cEastPanel.setBorder (BorderFactory.createTitledBorder (
                "Additional Layer Properties"));
            cEastPanel.add (c);
        }
        else {cEastPanel.setBorder (BorderFactory.createEmptyBorder ());}

        // A missing "visible" property shows as an unchecked, disabled box rather than as hidden.
        Boolean b = (Boolean)lyr.getProperty ("visible");
        if (b != null) {
            cbLayerVisible.setEnabled (true);
            cbLayerVisible.setSelected (b.booleanValue ());
        }
        else {
            cbLayerVisible.setSelected (false);
            cbLayerVisible.setEnabled (false);
        }

        layerClr.setText (key);
        Color clr = (Color)lyr.getProperty ("color");
        if (clr != null) {
            if (!rbClrLyr.isEnabled ()) {
                rbClrLyr.setEnabled (true);
            }
            if (!layerClr.isEnabled ()) {layerClr.setEnabled (true);}
            layerClr.setBackground (getNonTransparentColor (clr));
            layerClr.setText (key);
            clrPane.setColor (clr);
        }
        else {
            rbClrLyr.setEnabled (false);
            layerClr.setEnabled (false);
            layerClr.setBackground (Color.lightGray);
            layerClr.setText (" - NONE - ");
        }

        Font font = (Font)lyr.getProperty ("labels.font");
        Color fontClr = (Color)lyr.getProperty ("labels.color");
        if (font != null) {
            if (!cbLabelsVisible.isEnabled ()) {
                cbLabelsVisible.setEnabled (true);
            }
            if (!rbClrLabels.isEnabled ()) {rbClrLabels.setEnabled (true);}
            if (!rbClrBoth.isEnabled ()) {rbClrBoth.setEnabled (true);}
            if (!layerLabelsFont.isEnabled ()) {
                layerLabelsFont.setEnabled (true);
            }
            if (!fontNames.isEnabled ()) {fontNames.setEnabled (true);}
            if (!fontSizes.isEnabled ()) {fontSizes.setEnabled (true);}
            if (!fontStyles.isEnabled ()) {fontStyles.setEnabled (true);}

            // The match is exact and case-sensitive, so a name that differs only in case is also
            // replaced and stored back with the system's spelling.
            if (!matchesAvailableFonts (font.getName ())) {
                // fontWarning is static, so the warning appears at most once for every dialog
                // created in the program, not once per dialog or per layer.
                if (!fontWarning) {
                    JOptionPane.showMessageDialog (null, "One or more " +
                        "configuration specified fonts were not found on " +
                        "this system\nThese fonts will be replaced with " +
                        "the closest matching font available",
                        "Overlay Label Fonts",
                        JOptionPane.WARNING_MESSAGE);
                    fontWarning = true;
                }
                font = getMatchingFont (font);
                lyr.putProperty ("labels.font", font); // store correct font
            }

            fontNames.setSelectedItem (font.getName ());
            // The sizes are "1" to "32", so index = size - 1 with the size capped at the item
            // count. A size of 12 selects index 11 ("12"), a size of 40 selects index 31 ("32"),
            // and a size of 0 gives -1, which clears the selection.
            fontSizes.setSelectedIndex (Math.min (font.getSize (), fontSizes.getItemCount ()) - 1);
            // The style items are ordered to match the Font constants, so the style value is the
            // index: PLAIN 0 is "Normal", BOLD 1 is "Bold" and ITALIC 2 is "Italic". BOLD|ITALIC
            // (3) is capped to 2 and shows as "Italic".
            fontStyles.setSelectedIndex (Math.min (font.getStyle (), fontStyles.getItemCount () - 1));
            layerLabelsFont.setFont (font);
            if (fontClr != null) {
                layerLabelsFont.setForeground (getNonTransparentColor (
                    fontClr));
            }
            layerLabelsFont.revalidate ();
            layerLabelsFont.repaint ();

            boolean show_text = false;
            b = (Boolean)lyr.getProperty ("labels.visible");
            if (b != null) {show_text = b.booleanValue ();}
            cbLabelsVisible.setSelected (show_text);
        }
        else {
            cbLabelsVisible.setEnabled (false);
            rbClrLyr.setSelected (true);
            rbClrLabels.setEnabled (false);
            rbClrBoth.setEnabled (false);
            layerLabelsFont.setEnabled (false);
            fontNames.setEnabled (false);
            fontSizes.setEnabled (false);
            fontStyles.setEnabled (false);
        }

        if (clr != null && clr.equals (fontClr)) {rbClrBoth.setSelected (true);}
        else {rbClrLyr.setSelected (true);}

        int thickness = -1;
        Object o = lyr.getProperty ("thickness");
        // A thickness of the wrong type is logged and the remaining thickness control is left as
        // it was. The flag must still be cleared before returning, or every later edit would be
        // ignored.
        if (o != null && !(o instanceof Float)) {
            System.err.println ("Invalid thickness property type "
                + o.getClass ().getName () + " for layer " + lyr.getName ());
            isAdjusting = false;
            return;
        }
        Float t = (Float)o;
        // intValue truncates, so 2.7 becomes 2 and selects index 1 ("2"). A value of 25 is capped
        // at the item count and selects index 19 ("20"). Values below 1, or no value at all,
        // disable the combo.
        if (t != null) {thickness = t.intValue ();}
        if (thickness >= 1) {
            if (!cbThickness.isEnabled ()) {cbThickness.setEnabled (true);}
            cbThickness.setSelectedIndex (Math.min (thickness, cbThickness.getItemCount ()) - 1);
        }
        else {cbThickness.setEnabled (false);}
        isAdjusting = false;
    }

    /** Sets (replaces) the map layers for the Properties Dialog */
    public void setLayers (MapLayer[] layers) {
        // A null or empty array leaves the current layers, snapshots and list untouched.
        if (layers == null || layers.length <= 0) {return;}

        // Map uses layer name as unique key that points to MapLayer object
        layersMap.clear ();
        propertiesMap.clear ();
        ArrayList lyr_names = new ArrayList ();
        for (int i=0; i < layers.length; i++) {
            String nm = layers[i].getName ();
            // Layers with no name, or with the "no.property.dialog" property present, are left out
            // of the dialog entirely, so Reset and Cancel never touch them.
            if (nm == null || nm.length () <= 0
                || layers[i].hasProperty ("no.property.dialog"))
            {
                continue;
            }
            lyr_names.add (nm);
            // Names are the keys, so a repeated name keeps only the last such layer in both maps.
            layersMap.put (nm, layers[i]);

            // save a copy of each layer's original properties
            Map lyr_props = layers[i].getProperties ();
            if (lyr_props != null) {
                // The copy is shallow: it is a new map holding the same value objects. Restoring
                // works because edits replace values through putProperty rather than changing the
                // shared objects.
                HashMap mod_props = new HashMap (lyr_props.size ());
                Iterator itr = lyr_props.keySet ().iterator ();
                while (itr.hasNext ()) {
                    Object key = itr.next ();
                    mod_props.put (key, lyr_props.get (key));
                }
                propertiesMap.put (new String (nm), mod_props);
            }
            else {
                // A null snapshot is stored explicitly, and resetProperties skips such layers.
                propertiesMap.put (new String (nm), null);
            }
        }

        String[] kys = new String [lyr_names.size ()];
        for (int i=0; i < lyr_names.size (); i++) {
            kys[i] = (String)lyr_names.get (i);
        }
        // Natural String order is case-sensitive, so for example "Zones" sorts before "roads".
        Arrays.sort (kys);

        DefaultListModel lm = (DefaultListModel)layerList.getModel ();
        lm.clear ();
        for (int i=0; i < kys.length; i++) {lm.addElement (kys[i]);}
    }

    /**
     * The listener list is created on first use. Null listeners are ignored, and a listener added
     * twice is notified twice.
     */
    public void addPropertiesPreviewListener (PropertiesPreviewListener
        listener)
    {
        if (previewListeners == null) {
            previewListeners = new ArrayList ();
        }
        if (listener != null) {previewListeners.add (listener);}
    }

    /** Returns whether user clicked on the Okay button of Properties Dialog */
    public boolean okay () {return okay;}

    // sets the map layers to those of the top-level map pane layer model
    private void setLayers () {
        // Copies the model's layers in index order into an array, so that the public setLayers
        // does the filtering and snapshotting.
        if (mapPane == null) {return;}
        com.misarel.genlib.map.LayerModel model =
            mapPane.getModel ();
        if (model.size () <= 0) {return;}
        MapLayer[] lyrs = new MapLayer [model.size ()];
        for (int i=0; i < model.size (); i++) {lyrs[i] = model.get (i);}
        setLayers (lyrs);
    }

    // queries all available font names - assigns results to the static
    // fNames array
    private void determineAvailableFontNames () {
        // Family names are trimmed and blank ones dropped. The result goes into the static fNames,
        // which is computed once and then shared by every dialog for the font combo and for font
        // matching.
        String[] fonames = GraphicsEnvironment.getLocalGraphicsEnvironment
            ().getAvailableFontFamilyNames ();
        ArrayList list = new ArrayList ();
        for (int i=0; i < fonames.length; i++) {
            String val = fonames[i].trim ();
            if (val.length () > 0) {list.add (val);}
        }
        fNames = new String [list.size ()];
        for (int i=0; i < list.size (); i++) {fNames[i] = (String)list.get (i);}
    }

    // GUI coding steps ----------------------------------------------
    private void createGui () {
        // The font list must exist before the fontNames combo is built from it below.
        if (fNames == null) {determineAvailableFontNames ();}
        JPanel options = new JPanel (new BorderLayout ());
        options.setBorder (BorderFactory.createLoweredBevelBorder ());

        // Thickness choices "1" to "20"; valueChanged and actionPerformed rely on index = value -
        // 1.
        String[] tSizes = new String [20];
        for (int i=1; i < 21; i++) {tSizes[i-1] = (i + "");}

        layerList = new JList (new DefaultListModel ());
        layerList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        layerList.setValueIsAdjusting (false);
        layerList.addListSelectionListener (this);

        cbThickness = new JComboBox (tSizes);
        cbThickness.setEnabled (false);
        cbThickness.addActionListener (this);
        layerClr = new JLabel (" color ", JLabel.CENTER);
        layerClr.setOpaque (true);
        layerClr.setEnabled (false);
        layerLabelsFont = new JLabel (fontText, JLabel.CENTER);
        layerLabelsFont.setEnabled (false);
        cbLayerVisible = new JCheckBox ("Layer");
        cbLabelsVisible = new JCheckBox ("Layer's Labels");
        cbLayerVisible.addActionListener (this);
        cbLabelsVisible.addActionListener (this);
        rbClrLyr = new JRadioButton ("Layer Only");
        rbClrLabels = new JRadioButton ("Labels Only");
        // The ButtonGroup keeps exactly one of the three color targets selected. "Both" is the
        // starting choice until a layer is loaded.
        rbClrBoth = new JRadioButton ("Both");
        ButtonGroup grp2 = new ButtonGroup ();
        grp2.add (rbClrBoth);
        grp2.add (rbClrLyr);
        grp2.add (rbClrLabels);
        rbClrBoth.setSelected (true);

        JScrollPane scrollPane = new JScrollPane ();
        scrollPane.getViewport ().setView (layerList);
        scrollPane.setBorder (BorderFactory.createTitledBorder (
            "Map Layer List"));

        String[] fSizes = new String [32];
        for (int i=1; i < 33; i++) {fSizes[i-1] = (i + "");}
        String[] fStyles = new String [3];
        fStyles[0] = "Normal";
        fStyles[1] = "Bold";
        fStyles[2] = "Italic";

        // Listeners are added after the combos are built, so the combos' initial first-item
        // selection fires no action event.
        fontNames = new JComboBox (fNames);
        fontSizes = new JComboBox (fSizes);
        fontStyles = new JComboBox (fStyles);

        fontNames.addActionListener (this);
        fontSizes.addActionListener (this);
        fontStyles.addActionListener (this);

        fontNames.setEnabled (false);
        fontSizes.setEnabled (false);
        fontStyles.setEnabled (false);

        // build center-left panel containing various select boxes & labels
        JPanel options0 = new JPanel (new GridLayout (4, 1, 0, 0));
        options0.add (new JLabel (" Line/Object Width: "));
        options0.add (new JLabel (" Label's Font: "));
        options0.add (new JLabel (" Font Style: "));
        options0.add (new JLabel (" Font Size: "));
        JPanel options1 = new JPanel (new GridLayout (4, 2, 0, 0));
        options1.add (cbThickness);
        options1.add (fontNames);
        options1.add (fontStyles);
        options1.add (fontSizes);

        // build center-center panel containing the visibility checkboxes
        JPanel options2 = new JPanel ();
        options2.add (new JLabel ("Show: "));
        options2.add (cbLayerVisible);
        options2.add (cbLabelsVisible);

        // combine the center panels into 1 master panel
        JPanel options3 = new JPanel (new BorderLayout ());
        options3.add (options2, "North");
        options3.add (options1, "Center");
        options3.add (options0, "West");

        // build south panel containing color preview labels panel
        JPanel objClr = new JPanel (new BorderLayout ());
        objClr.add (new JLabel ("  Layer Color:         "), "West");
        objClr.add (layerClr, "Center");
        JPanel fontClr = new JPanel (new BorderLayout ());
        fontClr.add (new JLabel ("  Font Type/Color:   "), "West");
        fontClr.add (layerLabelsFont, "Center");
        JPanel clrApply = new JPanel ();
        clrApply.add (new JLabel ("Color Selection Applies To: "));
        clrApply.add (rbClrLyr);
        clrApply.add (rbClrLabels);
        clrApply.add (rbClrBoth);
        JPanel options4 = new JPanel (new GridLayout (3, 1));
        Border etched = BorderFactory.createEtchedBorder ();
        options4.setBorder (BorderFactory.createTitledBorder (
            etched, " Color and Label Preview "));
        options4.add (objClr);
        options4.add (fontClr);
        options4.add (clrApply);

        options.add (scrollPane, "Center");
        options.add (options3, "East");
        options.add (options4, "South");

        // build bottomPanel containing OK, Preview, Cancel & Reset buttons
        JPanel bottomPanel = new JPanel (new BorderLayout ());
        bottomPanel.setBorder (BorderFactory.createEtchedBorder ());
        JPanel buttonPanel = new JPanel ();
        bOkay = new JButton (" OK ");
        bOkay.addActionListener (this);
        bApply = new JButton (" Preview ");
        bApply.addActionListener (this);
        bCancel = new JButton ("Cancel");
        bCancel.addActionListener (this);
        bReset = new JButton (" Reset ");
        bReset.addActionListener (this);
        buttonPanel.add (bOkay);
        buttonPanel.add (bApply);
        buttonPanel.add (bCancel);
        buttonPanel.add (bReset);
        bottomPanel.add (buttonPanel, "South");

        // color chooser and additional layer properties panel

        clrPane = new JColorChooser ();
        // Replacing the chooser's preview with an empty panel leaves the layerClr and
        // layerLabelsFont labels as the only color preview.
        clrPane.setPreviewPanel (new JPanel ());
        // The listener goes on the selection model, so it fires for programmatic setColor calls as
        // well as user picks.
        clrPane.getSelectionModel ().addChangeListener (this);
        JScrollPane clrSPane = new JScrollPane ();
        clrSPane.getViewport ().setView (clrPane);

        cEastPanel = new JPanel ();
        centerPanel = new JPanel (new BorderLayout ());
        centerPanel.add (clrSPane, "Center");
        centerPanel.add (cEastPanel, "East");

        getContentPane ().setLayout (new BorderLayout ());
        getContentPane ().add (options, "North");
        getContentPane ().add (centerPanel, "Center");
        getContentPane ().add (bottomPanel, "South");
        setSize (550, 500);
    }

    /**
     * Packs to the preferred size and centers the dialog each time it is shown, before making it
     * visible.
     */
    public void show () {
        pack ();
        centerDialog ();
        super.show ();
    }

    /**
     * Centers the dialog on the whole screen, not on the owner frame. For example, a 1920x1080
     * screen and a 550x500 dialog give x = 960 - 275 = 685 and y = 540 - 250 = 290.
     */
    protected void centerDialog () {
        Dimension  frameSize  = Toolkit.getDefaultToolkit ().getScreenSize ();
        Point  frameLoc   = new Point (0, 0);
        Dimension  mySize     = getSize ();

        int  x  = frameLoc.x + (frameSize.width / 2) - (mySize.width / 2);
        int  y  = frameLoc.y + (frameSize.height / 2) - (mySize.height / 2);
        setBounds (x, y, mySize.width, mySize.height);
    }

    /**
     * Listeners are called in the order they were added, and only then is the map pane repainted.
     * A listener therefore only has to update its own state, not redraw.
     */
    private void notifyPreviewListeners () {
        if (previewListeners != null) {
            for (int i=0; i < previewListeners.size (); i++) {
                PropertiesPreviewListener listener =
                    (PropertiesPreviewListener)previewListeners.get (i);
                if (listener != null) {listener.previewNewProperties ();}
            }
        }
        if (mapPane != null) {mapPane.repaint ();}
    }

    // Returns an opaque copy of the color unless it is null or fully
    // transparent, in which case it is returned unchanged
    private Color getNonTransparentColor (Color color) {
        if (color == null || color.getAlpha () == 0) {return (color);}
        return (new Color (color.getRed (), color.getGreen (),
             color.getBlue ()));
    }

    /**
     * Builds a font from the three combos and writes it to the layer's "labels.font". The first
     * call per dialog is always skipped, whichever combo sent it. After that, calls are skipped
     * while valueChanged is loading controls.
     */
    private void fontCombosChanged (MapLayer lyr) {
        if (firstSel) {firstSel = false; return;}
        if (isAdjusting) {return;}
        String nm = (String)fontNames.getSelectedItem ();
        String sz = (String)fontSizes.getSelectedItem ();
        String st = (String)fontStyles.getSelectedItem ();
        int fsz = Integer.parseInt (sz);
        int fst = Font.PLAIN;
        // Only one style can be produced: "Normal" gives PLAIN, "Bold" gives BOLD and "Italic"
        // gives ITALIC. A bold italic font loaded from a layer is saved back as plain italic on
        // the next font edit.
        if (st.indexOf ("Bold") != -1) {fst = Font.BOLD;}
        if (st.indexOf ("Italic") != -1) {fst = Font.ITALIC;}
        Font f = new Font (nm, fst, fsz);
        layerLabelsFont.setFont (f);
        layerLabelsFont.revalidate ();
        layerLabelsFont.repaint ();
        if (lyr != null) {lyr.putProperty ("labels.font", f);}
    }

    // Reset all editable layer properties - called when "Reset" or "Cancel"
    // buttons are selected
    private void resetProperties () {
        if (layersMap.size () <= 0) {return;}
        Iterator it = layersMap.keySet ().iterator ();
        while (it.hasNext ()) {
          String nm = (String)it.next ();
          MapLayer lyr = (MapLayer)layersMap.get (nm);
          Map orig_p = (Map)propertiesMap.get (nm);
          // Hands each layer its snapshot map. Layers that had no properties when loaded keep
          // whatever they hold now.
          if (lyr != null && orig_p != null) {lyr.setProperties (orig_p);}
        }
    }

    /**
     * Utility method for returning an appropriate font object equivalent to
     * the argument passed, if any, which is available on this system.
     *
     * @param f Font for which to find matching or corresponding font
     * @return Properly specified font object corresponding to or matching
     * argument font or first available font on system if no suitable
     * replacement is determined
     */
    private Font getMatchingFont (Font f) {
        String fname = f.getName ();
        int sz = f.getSize (), st = f.getStyle ();
        // A non-positive size falls back to 8. Families are scanned in fNames order, and the first
        // one equal to the name ignoring case, or forming a prefix of it, wins. For example,
        // "Dialog.bold" maps to a family named "Dialog" if that family is present.
        if (sz < 1) {sz = 8;}
        for (int i=0; i < fNames.length; i++) {
            if (fname.equalsIgnoreCase (fNames[i]) ||
                fname.startsWith (fNames[i]))
            {
                return (new Font (fNames[i], st, sz));
            }
        }
        // Last resort - just take first one!!!
        return (new Font (fNames[0], st, sz));
    }

    /** Returns whether the font name exactly matches an available font */
    private boolean matchesAvailableFonts (String fname) {
        for (int i=0; i < fNames.length; i++) {
            if (fname.equals (fNames[i])) {return true;}
        }
        return false;
    }
    // ------------------------------------------------------------

    private boolean okay = false, firstSel = true, isAdjusting = false;
    private JList layerList;
    private JLabel layerClr, layerLabelsFont;
    private JButton bOkay, bApply, bCancel, bReset;
    private JCheckBox cbLayerVisible, cbLabelsVisible;
    private JComboBox cbThickness, fontNames, fontSizes, fontStyles;
    private JRadioButton rbClrLyr, rbClrLabels, rbClrBoth;
    private JPanel centerPanel;
    private JColorChooser clrPane;
    private JComponent cEastPanel;
    /**
     * Maps each layer name to a shallow copy of that layer's properties, taken when the layers
     * were set. Cancel and Reset restore from it.
     */
    private HashMap propertiesMap;
    private MapPane mapPane;
    /**
     * Maps each displayed name to its MapLayer. The list model holds the same names, sorted.
     */
    private HashMap layersMap;
    private ArrayList previewListeners;

    /**
     * Sample text shown in the label preview, drawn in the selected font and label color.
     */
    private static final String fontText = "AbCdEfGhIj1234567890";
    private static String[] fNames = null;
    /**
     * Static, so once a missing-font warning has been shown, no dialog in the program shows it
     * again.
     */
    private static boolean fontWarning = false;
}
