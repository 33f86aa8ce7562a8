package com.misarel.genlib.map;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.DefaultToolProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Tool provider that places a map pane in the centre of a container, with side panels added on
 * demand. It saves and restores layer settings through the MAP_LAYERS config block.
 */
public class DefaultMapper extends DefaultToolProvider implements Mapper
{
  // Associated GUI components for the map.
  protected JComponent mapContainer;
  protected MapPane mapPane;
  protected DefaultLayerFactory layerFactory;

  protected JPanel northPanel, southPanel, eastPanel, westPanel;

  // This is the main menu list for the mapper. All other menus which
  // are used within the mapper should integrate with this one.
  protected MenuList menuList;

  // State.
  protected ConfigParam savedLayersParams;

  public DefaultMapper()
    { this(new JPanel(), new DefaultLayerModel()); }

  public DefaultMapper(JComponent jcomp)
    { this(jcomp, new DefaultLayerModel()); }

  public DefaultMapper(LayerModel model)
    { this(new JPanel(), model); }

  public DefaultMapper(JComponent jcomp, LayerModel model)
  {
    putProperty("name", "DEFAULT_MAPPER");

    this.mapContainer = jcomp;

    // The pane must exist before createGUI, which adds its canvas to the container. setDefaultView
    // runs last, once the pane is placed.
    mapPane = createMapPane(model);
    layerFactory = new DefaultLayerFactory();
    createGUI();

    mapPane.setDefaultView();
  }

  @Override
  public String getLoadCommand()
  {
    return "LOAD_MAP_TOOL";
  }

  @Override
  public String getUnloadCommand()
  {
    return "UNLOAD_MAP_TOOL";
  }

  @Override
  public void addExtraConfigParams(ConfigParam cblk)
  {
    // Add another config param which provides
    // the current map layer settings. These settings
    // are added as an additional block. This is because
    // it is possible to combine 2 cfgs together
    // (such as a unit cfg and a map cfg) which have different
    // map layer settings. Of course, only one block can
    // be the currently valid one.

    // Add a header for all the map layers.
    ConfigParam mblk = new ConfigParam("MAP_LAYERS");

    // Add the settings of every layer currently in the model.
    for (int i = 0; i < mapPane.getModel().size(); i++)
    {
      MapLayer layer = mapPane.getModel().get(i);
      // Null layers and layers without config params are left out, so the MAP_LAYERS block may be
      // empty.
      if (layer != null)
      {
        ConfigParam cp = layer.getConfigParams();
        if (cp != null)
          mblk.addSubParam(cp);
      }
    }

    cblk.addSubParam(mblk);
  }

  public JComponent getMapContainer()
    { return mapContainer; }

  public MapPane getMapPane()
    { return mapPane; }

  // Returns the parent frame of the map container (assuming there is one).
  public Frame getFrame()
  {
    // Get the top level component which contains this.
    Component cont = mapContainer;
    // This walks up the parents to the first Frame and yields null when the container is not
    // inside one.
    while (cont != null && !(cont instanceof Frame))
      cont = cont.getParent();
    if (cont != null && !(cont instanceof Frame))
      cont = null;

    return (Frame) cont;
  }

  /**
   * Adds a component to a specific place in the current layout.
   */
  public void addComponent(JComponent c, String placement)
  {
    if (c == null) return;
    if (placement == null)
      throw new IllegalArgumentException("Component placement cannot be null");

    // Get the appropriate panel from the placement designation.
    JPanel panel = null;
    String place = null;
    // Placement is matched ignoring case, so "north" selects the north panel. Any other value is
    // rejected.
    if (placement.equalsIgnoreCase(BorderLayout.NORTH))
    {
      panel = northPanel;
      place = BorderLayout.NORTH;
    }
    else
    if (placement.equalsIgnoreCase(BorderLayout.SOUTH))
    {
      panel = southPanel;
      place = BorderLayout.SOUTH;
    }
    else
    if (placement.equalsIgnoreCase(BorderLayout.WEST))
    {
      panel = westPanel;
      place = BorderLayout.WEST;
    }
    else
    if (placement.equalsIgnoreCase(BorderLayout.EAST))
    {
      panel = eastPanel;
      place = BorderLayout.EAST;
    }
    else
      throw new IllegalArgumentException("Component placement must be a valid BorderLayout value");

    // Side panels are created up front but enter the container only with their first component, so
    // an empty side takes no space.
    if (panel == null)
    {
      return;
    }

    // If the panel has not been added yet, then add it.
    if (panel.getComponentCount() <= 0)
      addSidePanel(panel, place);

    // Add the component to the panel.
    addSidePanelComponent(panel, c);
  }

  /**
   * Removes a component from the current layout.
   */
  public void removeComponent(JComponent c)
  {
    if (c == null) return;

    // Remove the component from the container.
    if (northPanel != null)
    {
      // The component is removed from every side panel. A side left empty is taken out of the
      // container, and addComponent adds it back on its next use.
      removeSidePanelComponent(northPanel, c);

      // If the northpanel is empty, remove it.
      if (northPanel.getComponentCount() <= 0)
        removeSidePanel(northPanel);
    }
    if (southPanel != null)
    {
      removeSidePanelComponent(southPanel, c);

      // If the southpanel is empty, remove it.
      if (southPanel.getComponentCount() <= 0)
        removeSidePanel(southPanel);
    }
    if (eastPanel != null)
    {
      removeSidePanelComponent(eastPanel, c);

      // If the eastPanel is empty, remove it.
      if (eastPanel.getComponentCount() <= 0)
        removeSidePanel(eastPanel);
    }
    if (westPanel != null)
    {
      removeSidePanelComponent(westPanel, c);

      // If the westpanel is empty, remove it.
      if (westPanel.getComponentCount() <= 0)
        removeSidePanel(westPanel);
    }
  }

  /**
   * Adds a menu to the existing menu list.
   */
  public void integrateMenu(Object src, MenuList mlist)
  {
    // Menus are recorded under src, which disintegrateMenu uses to remove them again.
    menuList.integrate(mlist, src);
  }

  /**
   * Removes all the menus that were previously added
   * into the master menu list by the component with
   * the specific description.
   */
  public void disintegrateMenu(Object src)
  {
    menuList.disintegrate(src);
  }

  public ConfigParam getConfigParamsToSave()
  {
    // Only return the map layers data if there is a map layers block.
    ConfigParam cp_layers = getConfigParams().getSubParam("MAP_LAYERS");
    if (cp_layers != null)
    {
      // Keep a copy of the original settings for the map layers.
      savedLayersParams = cp_layers != null ? new ConfigParam(cp_layers) : null;

      // Copy the layers block and restructure it from something like:
      //   <MAP_LAYERS>
      //     <street>
      //       [paint_strokes]
      //       [stroke_name]
      //     <ndb>
      //       [paint_strokes]
      //       [stroke_name]
      // to something like:
      //   <MAP_LAYERS>
      //     <street>
      //       <LAYER_SETTINGS>
      //         [paint_strokes]
      //         [stroke_name]
      //     <ndb>
      //       <LAYER_SETTINGS>
      //         [paint_strokes]
      //         [stroke_name]
      // This depends on the structure of the layer setting blocks staying the same.
      cp_layers = new ConfigParam(cp_layers);

      // Rename the sub blocks.
      Iterator it = cp_layers.getSubParams().iterator();
      while (it.hasNext())
      {
        ConfigParam cp_layer = (ConfigParam) it.next();
        // The whole layer block is copied before clearSubParams, and then that copy becomes the
        // layer's only sub-param.
        ConfigParam cp_settings = new ConfigParam(cp_layer);
        cp_settings.setKey("LAYER_SETTINGS");
        cp_layer.clearSubParams();
        cp_layer.setSubParam(cp_settings);
      }

      // Wrap the map layers param in a MAPPER block.
      ConfigParam cp_mapper = new ConfigParam("MAPPER");
      cp_mapper.addSubParam(cp_layers);
      return cp_mapper;
    }

    // Without a MAP_LAYERS block nothing is returned for saving.
    return null;
  }

  @Override
  public void setConfigParams(ConfigParam cp)
  {
    super.setConfigParams(cp);

    // Save the config parameter blocks so that we can later restore them.
    cp = getConfigParams();
    ConfigParam layers = cp.getSubParam("MAP_LAYERS");
    // The copy is taken from getConfigParams() after super.setConfigParams and replaced on every
    // call. It is null when there is no MAP_LAYERS block.
    savedLayersParams = layers != null ? new ConfigParam(layers) : null;
  }

  public void resetLayers()
  {
    // Get the map layers which we need to reset.
    if (savedLayersParams == null) return;
    ConfigParam cp_layers = new ConfigParam(savedLayersParams);

    // Set the original settings back into the main cfg params layer set.
    getConfigParams().setSubParam(cp_layers);

    // Reset the semantic settings for each of the layers to their original values.
    LayerModel model = getMapPane().getModel();
    for (int i = 0; i < model.size(); i++)
    {
      // Get the layer, and get the param block from which its settings were loaded.
      MapLayer layer = model.get(i);
      String name = layer.getName();
      // Each layer's block is keyed by its name with spaces turned into underscores, so "Street
      // Names" looks up Street_Names.
      name = name.replace(' ', '_');
      layer.setConfigParams(cp_layers.getSubParam(name));
    }
  }

  // Protected methods.

  @Override
  protected void evalConfigParam(ConfigParam cp)
  {
    // Only a MAP_LAYERS key, matched ignoring case, loads layers. Every other key goes to the
    // superclass.
    if (cp == null) return;

    // Load each of the layers with the settings from the params block.
    if (cp.getKey().equalsIgnoreCase("MAP_LAYERS"))
    {
      // Read in the list of layers from the config param.
      int first = layerFactory.getAllAvailableLayerNames().length;
      layerFactory.loadLayers(cp);

      // Add each of the layers this param loaded to the map model.
      List lyrs = layerFactory.getAllLayers();
      for (int j = first; j < lyrs.size(); j++)
      {
        MapLayer lyr = (MapLayer) lyrs.get(j);
        if (lyr == null) continue;   // a loader that failed, as for a missing DATA_FILE, has none
        // Each loaded layer is initialized with this mapper before it enters the model.
        lyr.initialize(this);
        mapPane.getModel().add(lyr);
      }
    }
    // Otherwise let the super method handle the param.
    else
      super.evalConfigParam(cp);
  }

  /**
   * This runs from the constructor before createGUI, so an override must not rely on fields of its
   * own subclass, which are not yet initialized.
   */
  protected MapPane createMapPane(LayerModel model)
  {
    return new DefaultMapPane(model);
  }

  protected void createGUI()
  {
    // Set a panel for the drawing canvas.
    mapContainer.setLayout(new BorderLayout());

    // Add the drawing canvas for the map.
    mapContainer.add(mapPane.getCanvas(), BorderLayout.CENTER);

    // Create the side panels and don't add them until they are needed.
    createSidePanels();

    // Create the main menu list.
    menuList = new MenuList();
  }

  protected void createSidePanels()
  {
    // Create the side panels which are put into the main mapper layout
    // based on user demand.
    northPanel = new JPanel(new FlowLayout());
    southPanel = new JPanel(new FlowLayout());
    eastPanel = new JPanel(new FlowLayout());
    westPanel = new JPanel(new FlowLayout());
  }

  protected void addSidePanel(JComponent panel, String place)
  {
    mapContainer.add(panel, place);
  }

  protected void removeSidePanel(JComponent panel)
  {
    mapContainer.remove(panel);
  }

  protected void addSidePanelComponent(JComponent panel, Component comp)
  {
    panel.add(comp);
  }

  protected void removeSidePanelComponent(JComponent panel, Component comp)
  {
    panel.remove(comp);
  }
}
