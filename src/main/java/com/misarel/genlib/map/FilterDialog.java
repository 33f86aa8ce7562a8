package com.misarel.genlib.map;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Lets the user edit, for each listed layer, its visibility, label visibility and filter settings.
 * Preview and OK write to the layers directly; Cancel restores the snapshot taken when the dialog
 * was built.
 */
public class FilterDialog extends JDialog implements ActionListener {

  //-- GUI definitions:

  private JButton bOkay;
  private JButton bCancel;
  private JButton bPreview;

  /**
   * Layer name to MapLayer. Layers sharing a name collapse to one entry, and the later one in the
   * model wins.
   */
  private HashMap layersMap;

  /**
   * Layer name to a copy of that layer's property map, restored on Cancel. Only the map is copied;
   * the values are shared.
   */
  private HashMap origProps;
  /**
   * Layer name to the layer's own filter list (not a copy), for Filterable layers only.
   */
  private HashMap filters = null;
  /**
   * Layer name to a copy of each filter list, restored on Cancel.
   */
  private HashMap origFilters = null;

  /**
   * Layer name to its four row components, always in the order visibility, labels, use-filters,
   * filter text. applySettings reads them by position 0 to 3.
   */
  private HashMap items;

  private MapPane mapPane;
  private List previewListeners;


  public FilterDialog(Frame p, String title, boolean modal, MapPane mp) {

    super(p, title, modal);

    if(mp == null) {
      throw new IllegalArgumentException("The MapPane argument to FilterDialog cannot be null");
    }

    mapPane = mp;

    // Must run before createGui, which builds its rows from layersMap and filters.
    setLayers();

    createGui();

   }


  public void addPropertiesPreviewListener(PropertiesPreviewListener listener) {

    if(previewListeners == null) {
      previewListeners = new ArrayList();
    }

    if(listener != null) {
      previewListeners.add(listener);
      // Preview is shown once a non-null listener is registered; a null listener is ignored.
      bPreview.setVisible(true);
    }

  }

  private void createGui() {

    String[] kys = new String[layersMap.size()];

    Iterator it = layersMap.keySet().iterator();
    int idx = 0;
    while(it.hasNext()) {
      kys[idx] = (String)it.next();
      idx += 1;
    }

    // Sort them by name for a pretty layout on the GUI:

    Arrays.sort(kys);

    // Create the data structure we're going to use to
    // keep track of it all:

    items = new HashMap();

    // Set up the GridLayouts for each of the columns:
    GridLayout cLayout1 = new GridLayout();
    cLayout1.setColumns(1);

    GridLayout cLayout2 = new GridLayout();
    cLayout2.setColumns(1);

    GridLayout cLayout3 = new GridLayout();
    cLayout3.setColumns(1);

    GridLayout cLayout4 = new GridLayout();
    cLayout4.setColumns(1);

    // Column one contains the layer names:
    JPanel p1 =  new JPanel(cLayout1);

    // Column two is a potentially empty column, and may contain
    // "label visibility" checkboxes:
    JPanel p2 =  new JPanel(cLayout2);

    // Column three contains "use filters" checkboxes:
    JPanel p3 =  new JPanel(cLayout3);

    // Column four may contain a filters box for each
    // filterable layer
    JPanel p4 =  new JPanel(cLayout4);

    JCheckBox cbItem;
    // Row 1 is the header row, so the first layer lands on row 2.
    int cnt = 1;
    cLayout1.setRows(cnt);
    cLayout2.setRows(cnt);
    cLayout3.setRows(cnt);
    cLayout4.setRows(cnt);
    p1.add(new JLabel("LAYER", JLabel.LEFT), "Center");
    p2.add(new JLabel("LABELS  ", JLabel.LEFT), "East");
    p3.add(new JLabel("Use", JLabel.RIGHT), "Center");
    p4.add(new JLabel("Filters? (unchecked or blank shows all)", JLabel.LEFT), "West");
    for (int i = 0; i < kys.length; i++) {

      String key = kys[i];
      MapLayer lyr = (MapLayer)layersMap.get(key);
      cnt++;

      ArrayList components = new ArrayList();

       // This is a list of all the components which represent a layer's
       // settings, for this one layer.  This is stored in the instance
       // variable "items", which is a HashMap indexed by the layer name.

      boolean visible = false;
      Boolean b = (Boolean)lyr.getProperty(lyr.VISIBLE);
      if(b != null) {
        visible = b.booleanValue();
      }

      cbItem =  new JCheckBox(key, visible);

      Component lComp;
      Font font = (Font)lyr.getProperty(lyr.LABELS_FONT);
      Color font_clr = (Color)lyr.getProperty(lyr.LABELS_COLOR);

      boolean show_text = false;
      b = (Boolean)lyr.getProperty(lyr.LABELS_VISIBLE);
      if(b != null) {
        show_text = b.booleanValue();
      }

      // A label checkbox is offered only when both font and color are set. Otherwise a blank label
      // keeps the four columns aligned row for row.
      if((font != null) && (font_clr != null)) {
        JCheckBox cbLabel = new JCheckBox("               ", show_text);
        lComp = cbLabel;
      }
      else {
        JLabel filler = new JLabel();
        lComp = filler;
      }

      List v;
      // Only Filterable layers get a list here, so only they get a use-filters box and a text
      // field.
      if(lyr instanceof Filterable) {
        v = (List)filters.get(key);
      }
      else {
        v = null;
      }

      Component fComp;
      Component uComp;
      if(v != null) {
        boolean use_filters = false;
        b = (Boolean)lyr.getProperty(lyr.USE_FILTERS);
        if(b != null) {
          use_filters = b.booleanValue();
        }
        JCheckBox cbUseFilters = new JCheckBox("", use_filters);
        JTextField tfFilters = new JTextField(15);

        String str = "";
        // Joined with a trailing space, e.g. ["A","B*"] becomes "A B* ".
        for(int j = 0; j < v.size(); j++) {
          str += (String)v.get(j) + " ";
        }
        tfFilters.setText(str);
        fComp = tfFilters;
        uComp = cbUseFilters;

      }
      else {
        fComp = new JLabel();
        uComp = new JLabel();
      }

      // Each layer adds one row to all four grids so the columns stay level.
      cLayout1.setRows(cnt);
      cLayout2.setRows(cnt);
      cLayout3.setRows(cnt);
      cLayout4.setRows(cnt);

      p1.add(cbItem);
      p2.add(lComp);
      p3.add(uComp);
      p4.add(fComp);

      // Added in the order applySettings expects by index; keep the two in step.
      components.add(cbItem);
      components.add(lComp);
      components.add(uComp);
      components.add(fComp);
      items.put(key, components);
    }

    JPanel centerPanel = new JPanel(new BorderLayout());
    JPanel wPanel = new JPanel(new BorderLayout());
    wPanel.add(p1, BorderLayout.CENTER);
    wPanel.add(p2, BorderLayout.EAST);

    JPanel ePanel = new JPanel(new BorderLayout());
    ePanel.add(p3, BorderLayout.WEST);
    ePanel.add(p4, BorderLayout.CENTER);

    // Add the two column groups to the combined "center" panel:
    centerPanel.add(wPanel, BorderLayout.WEST);
    centerPanel.add(ePanel, BorderLayout.CENTER);

     JPanel northPanel = new JPanel();
    northPanel.add(new JLabel());

    //Add the OK, Preview and Cancel buttons:
    bOkay = new JButton("OK");
    bOkay.addActionListener(this);
    bPreview = new JButton("Preview");
    bPreview.addActionListener(this);
    bPreview.setVisible(false);
    bCancel = new JButton("Cancel");
    bCancel.addActionListener(this);
    JPanel southPanel = new JPanel();
    southPanel.add(bOkay);
    southPanel.add(bPreview);
    southPanel.add(bCancel);

    // ...and place the center panel on a Scroll Pane:
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setOpaque(true);
    scrollPane.setBackground(Color.white);
    scrollPane.getViewport().setView(centerPanel);


    // Set up the content pane and add everything on:
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(northPanel, BorderLayout.NORTH);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(southPanel, BorderLayout.SOUTH);

  }


  public void show() {

    // Packing first gives getSize the real size that centerDialog needs.
    pack();

    centerDialog();

    super.show();
  }

  /**
   * Centers on the whole screen rather than the owner, e.g. a 1920x1080 screen and a 400x300
   * dialog give (760, 390).
   */
  protected void centerDialog() {
    // Center the dialog on the full extent of the screen.

    Dimension frameSize = Toolkit.getDefaultToolkit().getScreenSize();
    Point frameLoc = new Point(0,0);

    Dimension mySize = this.getSize();

    int x = frameLoc.x + frameSize.width/2  - mySize.width/2;
    int y = frameLoc.y + frameSize.height/2 - mySize.height/2;

    setBounds(x, y, mySize.width, mySize.height);
  }


  public void actionPerformed(ActionEvent e) {

    Object src = e.getSource();
    // Preview applies the settings but keeps the dialog open, so a later Cancel can still undo
    // them.
    if(src == bPreview ) {
      applySettings();
    }
    else if (src == bOkay) {
      applySettings();
      dispose();
    }
    else if (src == bCancel) {
      // Restores the snapshot first, then notifies listeners and repaints.
      reset();
      dispose();
    }
  }

  private void setLayers() {

    LayerModel model = mapPane.getModel();

    layersMap = new HashMap(model.size());

    // Used to save an unmodified backup copy
    // in case they hit CANCEL.

    origProps = new HashMap(model.size());

    // Store all the properties for each layer.
    // We'll then handle them as needed depending
    // on what type of layer it actually is.

    for(int i = 0; i < model.size(); i++) {

      MapLayer lyr = model.get(i);
      // A layer is listed only if it has a VISIBLE property and lacks "no.filter.dialog".
      if((lyr != null) && (lyr.getProperty(lyr.VISIBLE) != null) && (!lyr.hasProperty("no.filter.dialog"))) {
        layersMap.put(lyr.getName(), lyr);

        Map lyr_props = lyr.getProperties();
        if(lyr_props != null) {
          HashMap mod_props = new HashMap(lyr_props.size());
          Iterator itr = lyr_props.keySet().iterator();
          while(itr.hasNext()) {
            Object key = itr.next();
            mod_props.put(key, lyr_props.get(key));
          }
          origProps.put(lyr.getName(), mod_props);
        }
      }
    }

    // Store any Filterable layers in the "filters" HashMap,
    // as well as "origFilters" for backup in case the user
    // hits Cancel.

    filters = new HashMap();
    origFilters = new HashMap();

    for(int i = 0; i < model.size(); i++) {

      MapLayer lyr = model.get(i);
      if((lyr != null) && (lyr instanceof Filterable) && (!lyr.hasProperty("no.filter.dialog"))) {

        // A null filter list is treated as empty, so every Filterable layer gets both entries.
        List list = ((Filterable)lyr).getFilters();
        ArrayList l2 = null;
        if(list == null) {
          list = new ArrayList();
        }
        if(list != null) {
          l2 = new ArrayList();
          for(int j = 0; j < list.size(); j++) {
            l2.add(list.get(j));
          }
          // The live list goes into filters and the copy into origFilters; Cancel puts the copy
          // back.
          filters.put(lyr.getName(),list);
          origFilters.put(lyr.getName(),l2);
        } //if(list != null)...
      } // if((lyr != null)...
    } // for(int i=0; i < model.size()...

  } // end setLayers()...


  private void reset() {

    Iterator it = layersMap.keySet().iterator();
    while(it.hasNext()) {
      String key = (String)it.next();
      MapLayer lyr = (MapLayer)layersMap.get(key);
      Map orig_p = (Map)origProps.get(key);
      if(orig_p != null) {
          lyr.setProperties(orig_p);
      }
      if(lyr instanceof Filterable) {
        List orig_l = (List)origFilters.get(key);
        if(orig_l != null) {
          ((Filterable)lyr).setFilters(orig_l);
        }
      }
    }

    // Listeners and the map must redraw the restored state.
    notifyPreviewListeners();
  }

  private void notifyPreviewListeners() {

    if(previewListeners != null) {
      for(int i=0; i < previewListeners.size(); i++) {
        PropertiesPreviewListener listener = (PropertiesPreviewListener)previewListeners.get(i);
        if(listener != null) {
          listener.previewNewProperties();
        }
      }
    }

    if(mapPane != null) {
      mapPane.repaint();
    }
  }


  private void applySettings() {

    List list = null;

    Iterator it = items.keySet().iterator();
    while(it.hasNext()) {

      String key = (String)it.next();

      MapLayer lyr =(MapLayer)layersMap.get(key);
      if(lyr == null) {
        continue;
      }
      List components = (List)items.get(key);
      // Components that are not checkboxes are blank placeholders and leave that property
      // untouched.
      Component c = (Component)components.get(0);
      if( c instanceof JCheckBox ) {
        lyr.putProperty(lyr.VISIBLE, new Boolean(((JCheckBox)c).isSelected()));
      }
      c = (Component)components.get(1);
      if( c instanceof JCheckBox ) {
        lyr.putProperty(lyr.LABELS_VISIBLE, new Boolean(((JCheckBox)c).isSelected()));
      }
      c = (Component)components.get(2);
      if( c instanceof JCheckBox ) {
        lyr.putProperty(lyr.USE_FILTERS, new Boolean(((JCheckBox)c).isSelected()));
      }
      c = (Component)components.get(3);
      // A text field exists only for Filterable layers, so the Filterable cast below holds.
      if( c instanceof JTextField ) {
        // Splits on spaces and commas, uppercases and drops empty tokens, e.g. "a, b*" becomes
        // ["A","B*"]. An empty field gives an empty list, which shows everything.
        StringTokenizer tok = new StringTokenizer(((JTextField)c).getText(), " ,");
        list = new ArrayList();
        while(tok.hasMoreTokens()) {
          String str = tok.nextToken().trim().toUpperCase();
          if(str.length() > 0) {
            list.add(str);
          } // if(str.length()...
        } // while(tok.hasMoreTokens()...

        ((Filterable)lyr).setFilters(list);

      } // if( c instanceof JTextField )...
    } // while(it.hasNext()...

    notifyPreviewListeners();

  } // applySettings()...

}
