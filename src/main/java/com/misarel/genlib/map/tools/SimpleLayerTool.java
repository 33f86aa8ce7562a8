/*
 * Keeps its own set of simple point, line and polygon map layers and mirrors every one into the
 * map pane's layer model so they are drawn. Text commands registered in initialize arrive at
 * processCommand, which checks the argument counts and then calls the public layer methods; those
 * methods look layers up in myLayers by case-insensitive name and type, and create a missing layer
 * when an object is added to it. getSerializableData and setUnserializedData turn the layers into
 * plain maps and lists and back again, under the key toString(). initialize must run before any
 * layer method, because they all use mapPane, which is set there.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.io.DataPersistence;
import com.misarel.genlib.map.Filterable;
import com.misarel.genlib.map.LayerModel;
import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.map.MapPane;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.map.layers.AbstractFilteredLayer;
import com.misarel.genlib.map.layers.SimpleLinesLayer;
import com.misarel.genlib.map.layers.SimplePointsLayer;
import com.misarel.genlib.map.layers.SimplePolygonsLayer;
import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class SimpleLayerTool extends MapTool implements DataPersistence {
  
  /**
   * Holds only the layers this tool created or restored, as MapLayer objects behind a raw List.
   * findLayer searches only this list, and removeLayer only removes model layers that are also in
   * it, so it must stay in step with the pane's model.
   */
  protected List myLayers;
  /**
   * Stays null until initialize runs, and every add, remove or property change goes through it.
   */
  protected MapPane mapPane;
  
  public SimpleLayerTool() {
    this("Simple Layer Tool");
  }

  public SimpleLayerTool(String name) {
    super(name);
    myLayers = new ArrayList();
    mapPane = null;
  }

  public void initialize(ToolProvider tp, ConfigParam cblk) {
    super.initialize(tp, cblk);
    // Taken from the inherited mapper field; the five command names below are the ones
    // processCommand answers.
    mapPane = mapper.getMapPane();
    tp.add("ADD_MAP_LAYER", this);
    tp.add("REMOVE_MAP_LAYER", this);
    tp.add("ADD_MAP_LAYER_OBJECT", this);
    tp.add("REMOVE_MAP_LAYER_OBJECT", this);
    tp.add("SET_MAP_LAYER_PROPERTY", this);
  }

  /**
   * Writes one map per layer, with the keys name, properties, names, filters, objects and type.
   * Lists and maps are copied shallowly by the make* helpers, so the element objects are still
   * shared with the live layers.
   */
  public void getSerializableData(Map serializableMap) {
    if(serializableMap == null) return;
    List serialize_list = new ArrayList(myLayers.size());

    for(int i=0; i<myLayers.size(); i++) {
      AbstractFilteredLayer layer = (AbstractFilteredLayer)myLayers.get(i);
      String name = layer.getName();
      Map pmap =  makeModifiableMap(layer.getProperties());
      List names = makeModifiableList(layer.getObjectNames());
      List filters = makeModifiableList(layer.getFilters());

      List objects = null;
      String type = "point";

      // Polygons are tested before lines, so a layer that matches both classes is tagged
      // "polygon".
      if(layer instanceof SimplePointsLayer) {
        objects = ((SimplePointsLayer)layer).getPointData();
        type = "point";
      }
      else if(layer instanceof SimplePolygonsLayer) {
        objects = ((SimplePolygonsLayer)layer).getLineData();
        type = "polygon";
      }
      else if(layer instanceof SimpleLinesLayer) {
        objects = ((SimpleLinesLayer)layer).getLineData();
        type = "line";
      }
      objects = makeModifiableList(objects);
      Map lmap = new HashMap();
      lmap.put("name", name);
      lmap.put("properties", pmap);
      lmap.put("names", names);
      lmap.put("filters", filters);
      lmap.put("objects", objects);
      lmap.put("type", type);

      serialize_list.add(lmap);
    }

    // Stored under this tool's toString(), so setUnserializedData only finds the entry if
    // toString() gives the same key when data is restored.
    serializableMap.put(toString(), serialize_list);
  }

  public void setUnserializedData(Map unserializedMap) {
    if(unserializedMap == null) return;
    // If the map or this tool's entry is missing, the method returns before the current layers are
    // touched.
    List serialized_list = (List)unserializedMap.get(toString());
    if(serialized_list == null) return;

    if(myLayers == null) myLayers = new ArrayList();
    // Takes every current layer out of the pane model before clearing the list, so restored layers
    // replace the old ones instead of piling up on top of them.
    for(int i=0; i<myLayers.size(); i++) {
      MapLayer layer = (MapLayer)myLayers.get(i);
      mapPane.getModel().remove(layer);
    }
    myLayers.clear();

    for(int i=0; i<serialized_list.size(); i++) {
      Map lmap = (Map)serialized_list.get(i);
      String name = (String)lmap.get("name");
      Map pmap = (Map)lmap.get("properties");
      List names = (List)lmap.get("names");
      List filters = (List)lmap.get("filters");
      String type = (String)lmap.get("type");
      List objects = (List)lmap.get("objects");
      AbstractFilteredLayer layer = null;
      // An entry whose type is not point, line or polygon leaves layer null and is skipped.
      if(type.equalsIgnoreCase("point")) {
        layer = new SimplePointsLayer(name, names, objects);
      }
      else if(type.equalsIgnoreCase("line")) {
        layer = new SimpleLinesLayer(name, names, objects);
      }
      else if(type.equalsIgnoreCase("polygon")) {
        layer = new SimplePolygonsLayer(name, names, objects);
      }
      if(layer != null) {
        // The restored properties, names and filters are applied after construction, and the layer
        // is then registered in both myLayers and the model, the same pairing addNewLayer keeps.
        layer.setProperties(pmap);
        layer.setObjectNames(names);
        layer.setFilters(filters);
        myLayers.add(layer);
        mapPane.getModel().add(layer);
      }
    }
  }

  public CommandResult processCommand(Command cmd) {
    // The command name is upper-cased, so a match is case-insensitive. Unknown commands return
    // null; bad input returns an error result; everything else returns "OK - " plus the command.
    String msg = cmd.getCommand().toUpperCase();
    int ccnt = cmd.getArgumentCount();
    CommandResult cmd_result = null;

    if(msg.equals("ADD_MAP_LAYER_OBJECT")) {
      // [layer-name] [type] [object-name] [x1] [y1] [x2] [y2]
      if(ccnt < 5 || (ccnt-3)%2 != 0) {
        // There must be at least 5 arguments, and the arguments after the three names must come in
        // pairs. For example, 7 arguments gives (7-3)%2=0 and two coordinate pairs, while 6 gives
        // 1 and is rejected.
        cmd_result = new CommandResultError("ERROR - "+msg+" - invalid # arguments");
      }
      else {
        String layer_name = (String)cmd.getArgument(0);
        String type = (String)cmd.getArgument(1);
        String obj_name = (String)cmd.getArgument(2);
        if(type.equalsIgnoreCase("POINT")) {
          // A point uses only arguments 3 and 4, and any further pairs are ignored. convertFloat
          // returns null on bad text, so this reports an error instead of throwing.
          Float lon = convertFloat((String)cmd.getArgument(3));
          Float lat = convertFloat((String)cmd.getArgument(4));
          if(lon == null || lat == null) {
            cmd_result = new CommandResultError("ERROR - "+msg+" - invalid point coordinates");
          }
          else {
            addPoint(layer_name, obj_name, new PointXY(lon.floatValue(), lat.floatValue())); 
          }
        }
        else if(type.equalsIgnoreCase("LINE") || type.equalsIgnoreCase("POLYGON")) {
          int num = (ccnt-3)/2;
          List pts = new ArrayList(num);
          // Each pass reads one pair, because ++i moves on to the latitude. A pair in which either
          // value fails to parse is dropped without an error, so only valid pairs count below.
          // Example: 9 arguments give 3 pairs; one bad latitude leaves 2 points, which is enough
          // for a line but not for a polygon.
          for(int i=3; i<ccnt; i++) {
            Float lon = convertFloat((String)cmd.getArgument(i));
            Float lat = convertFloat((String)cmd.getArgument(++i));
            if(lon != null && lat != null) {
              pts.add(new PointXY(lon.floatValue(), lat.floatValue()));
            }
          }
          // A line needs at least 2 valid points and a polygon at least 3; anything else falls
          // through to the error.
          if(type.equalsIgnoreCase("LINE") && pts.size() > 1) {
            addLine(layer_name, obj_name, new ArrayXY(pts));
          }
          else if(type.equalsIgnoreCase("POLYGON") && pts.size() > 2) {
            addPolygon(layer_name, obj_name, new ArrayXY(pts));
          }
          else {
            cmd_result = new CommandResultError("ERROR - "+msg+" - invalid polyline coordinates");
          }
        }
        else {
          cmd_result = new CommandResultError("ERROR - "+msg+" - unknown map_layer_object type - "+type);
        }
      }
    }
    else if(msg.equals("REMOVE_MAP_LAYER_OBJECT")) {
      // [layer-name] [type] [object-name]
      if(ccnt < 3) {
        cmd_result = new CommandResultError("ERROR - "+msg+" - invalid # arguments");
      }
      else {
        String layer_name = (String)cmd.getArgument(0);
        String type = (String)cmd.getArgument(1);
        String obj_name = (String)cmd.getArgument(2);
        // Removing from a missing layer or a missing object changes nothing, and the command still
        // reports OK.
        if(type.equalsIgnoreCase("POINT")) { removePoint(layer_name, obj_name); }
        else if(type.equalsIgnoreCase("LINE")) { removeLine(layer_name, obj_name); }
        else if(type.equalsIgnoreCase("POLYGON")) { removePolygon(layer_name, obj_name); }
        else {
          cmd_result = new CommandResultError("ERROR - "+msg+" - unknown map_layer_object type - "+type);
        }
      }
    }
    else if(msg.equals("SET_MAP_LAYER_PROPERTY")) {
      // [layer-name] [type] [key] [value]
      if(ccnt < 4) {
        cmd_result = new CommandResultError("ERROR - "+msg+" - invalid # arguments");
      }
      else {
        String layer_name = (String)cmd.getArgument(0);
        String type = (String)cmd.getArgument(1);
        String key = (String)cmd.getArgument(2);
        String value = (String)cmd.getArgument(3);
        // A missing layer, or a key that setProperty doesn't recognize, is ignored without an
        // error result.
        setProperty(layer_name, type, key, value);
      }
    }
    else if(msg.equals("ADD_MAP_LAYER") || msg.equals("REMOVE_MAP_LAYER")) {
      // [layer-name] [type]
      if(ccnt < 2) {
        cmd_result = new CommandResultError("ERROR - "+msg+" - invalid # arguments");
      }
      else {
        String layer_name = (String)cmd.getArgument(0);
        String type = (String)cmd.getArgument(1);
        // Both commands share the two-argument check; anything other than ADD_MAP_LAYER here is a
        // remove.
        if(msg.equals("ADD_MAP_LAYER")) addLayer(layer_name, type);
        else removeLayer(layer_name, type);
      }
    }
    else {
      return null;
    }
    if(cmd_result != null) {
      return(cmd_result);
    }
    return(new CommandResult("OK - "+msg));
  }

  // ==== Layer Manipulation Methods =============================

  public void addLayer(String layerName, String type) {
    // An unknown type adds nothing. There is no check for an existing name, so a second call with
    // the same name and type adds a second layer, and findLayer then keeps returning the earlier
    // one.
    if(layerName == null || type == null) return;
    if(type.equalsIgnoreCase("point")) {
      addNewLayer(new SimplePointsLayer(layerName));
    }
    else if(type.equalsIgnoreCase("line")) {
      addNewLayer(new SimpleLinesLayer(layerName));
    }
    else if(type.equalsIgnoreCase("polygon")) {
      addNewLayer(new SimplePolygonsLayer(layerName));
    }
  }

  public void removeLayer(String layerName, String type) {
    if(layerName == null) return;
    if(type == null) return;

    // Walks the pane model rather than myLayers, and compares objects by identity so that only a
    // layer this tool owns is removed. A model layer with the same name that isn't in myLayers is
    // skipped and the search goes on. The method removes at most one layer, taking it out of both
    // lists at the matching indexes.
    LayerModel model = mapPane.getModel();
    for(int i=0; i<model.size(); i++) {
      MapLayer lyr = model.get(i);
      if(lyr != null && lyr.getName().equalsIgnoreCase(layerName) &&
          (
           (type.equalsIgnoreCase("point") && lyr instanceof SimplePointsLayer)
           ||
           (type.equalsIgnoreCase("line") && lyr instanceof SimpleLinesLayer)
           ||
           (type.equalsIgnoreCase("polygon") && lyr instanceof SimplePolygonsLayer)
          )
        ) {
        for(int j=0; j<myLayers.size(); j++) {
          MapLayer lyr2 = (MapLayer)myLayers.get(j);
          if(lyr2 == lyr) {
            model.remove(i);
            myLayers.remove(j);
            return;
          }
        }
      }
    }
  }

  public void addPoint(String layerName, String ptName, PointXY pt) {
    if(layerName == null || ptName == null || pt == null) return;
    // findLayer with type "point" returns only a SimplePointsLayer or null, so this cast matches
    // it. A missing layer is created and registered before the point is added.
    SimplePointsLayer layer = (SimplePointsLayer)findLayer(layerName, "point");
    if(layer == null) {
      layer = new SimplePointsLayer(layerName);
      addNewLayer(layer);
    }
    layer.addPoint(ptName, pt);
    mapPane.repaint();
  }

  public void removePoint(String layerName, String ptName) {
    if(layerName == null || ptName == null) return;
    SimplePointsLayer layer = (SimplePointsLayer)findLayer(layerName, "point");
    if(layer == null) return;
    layer.removePoint(ptName);
    mapPane.repaint();
  }

  public void addLine(String layerName, String lineName, ArrayXY line) {
    if(layerName == null || lineName == null || line == null) return;
    // Works like addPoint: a missing line layer is created by name first, and the pane is
    // repainted after the add.
    SimpleLinesLayer layer = (SimpleLinesLayer)findLayer(layerName, "line");
    if(layer == null) {
      layer = new SimpleLinesLayer(layerName);
      addNewLayer(layer);
    }
    layer.addLine(lineName, line);
    mapPane.repaint();
  }

  public void removeLine(String layerName, String lineName) {
    if(layerName == null || lineName == null) return;
    SimpleLinesLayer layer = (SimpleLinesLayer)findLayer(layerName, "line");
    if(layer == null) return;
    layer.removeLine(lineName);
    mapPane.repaint();
  }

  public void addPolygon(String layerName, String polyName, ArrayXY polygon) {
    if(layerName == null || polyName == null || polygon == null) return;
    // Works like addPoint for polygon layers: a missing layer is created and registered before the
    // polygon is added.
    SimplePolygonsLayer layer = (SimplePolygonsLayer)findLayer(layerName, "polygon");
    if(layer == null) {
      layer = new SimplePolygonsLayer(layerName);
      addNewLayer(layer);
    }
    layer.addPolygon(polyName, polygon);
    mapPane.repaint();
  }

  public void removePolygon(String layerName, String polyName) {
    if(layerName == null || polyName == null) return;
    SimplePolygonsLayer layer = (SimplePolygonsLayer)findLayer(layerName, "polygon");
    if(layer == null) return;
    layer.removePolygon(polyName);
    mapPane.repaint();
  }

  public void setProperty(String layerName, String type, String key, String value) {
    if(layerName == null || key == null) return;
    // A null type makes findLayer match by name alone, so the first layer with that name gets the
    // property, whatever its kind.
    MapLayer layer = findLayer(layerName, type);
    if(layer == null) return;
    if(key.equalsIgnoreCase("visible")) {
      // Each key is stored with a typed value from the convert* helpers. Keys tied to one layer
      // kind are only applied when the layer is of that class. Otherwise the chain falls through
      // to the final else, which neither stores anything nor repaints.
      layer.putProperty(key, convertBoolean(value));
    }
    else if(key.equalsIgnoreCase("color")) {
      layer.putProperty(key, convertColor(value));
    }
    else if(key.equalsIgnoreCase("thickness")) {
      layer.putProperty(key, convertFloat(value));
    }
    else if(key.equalsIgnoreCase("labels.visible")) {
      layer.putProperty(key, convertBoolean(value));
    }
    else if(key.equalsIgnoreCase("labels.font")) {
      layer.putProperty(key, convertFont(value));
    }
    else if(key.equalsIgnoreCase("labels.color")) {
      layer.putProperty(key, convertColor(value));
    }
    else if(key.equalsIgnoreCase("point.type") && layer instanceof SimplePointsLayer) {
      layer.putProperty(key, value);
    }
    else if(key.equalsIgnoreCase("labels.spacing") && layer instanceof SimpleLinesLayer) {
      // convertInteger throws NumberFormatException on text that isn't a number, and that
      // exception propagates out through processCommand.
      layer.putProperty(key, convertInteger(value));
    }
    else if(key.equalsIgnoreCase("line.type") && layer instanceof SimpleLinesLayer) {
      layer.putProperty(key, value);
    }
    else if(key.equalsIgnoreCase("dash.pattern") && layer instanceof SimpleLinesLayer) {
      layer.putProperty(key, convertFloatA(value));
    }
    else if(key.equalsIgnoreCase("show.nodes") && layer instanceof SimpleLinesLayer) {
      layer.putProperty(key, convertBoolean(value));
    }
    else if(key.equalsIgnoreCase("brush.type") && layer instanceof SimplePolygonsLayer) {
      layer.putProperty(key, value);
    }
    else if(key.equalsIgnoreCase("brush.color") && layer instanceof SimplePolygonsLayer) {
      layer.putProperty(key, convertColor(value));
    }
    else if(key.equalsIgnoreCase("use.filters")) {
      layer.putProperty(key, convertBoolean(value));
    }
    else if(key.equalsIgnoreCase("filters")) {
      // The raw string is kept as a property. Layers that implement Filterable also get the parsed
      // token list, so "a,b c" becomes the filters [a, b, c].
      layer.putProperty(key, value);
      if(layer instanceof Filterable) {
        List filters = convertFilter(value);
        ((Filterable)layer).setFilters(filters);
      }
    }
    else if(key.equalsIgnoreCase("stacking.priority")) {
      layer.putProperty(key, convertInteger(value));
    }
    else {
      return;
    }
    mapPane.repaint();
  }

  /**
   * Returns the first layer in myLayers whose name matches ignoring case, whatever its type.
   */
  public MapLayer findLayer(String layerName) {
    if(layerName == null) return null;
    for(int i=0; i<myLayers.size(); i++) {
      MapLayer lyr = (MapLayer)myLayers.get(i);
      if(lyr != null && lyr.getName().equalsIgnoreCase(layerName)) return lyr;
    }
    return null;
  }

  public MapLayer findLayer(String layerName, String type) {
    if(layerName == null) return null;
    if(type == null) return findLayer(layerName);
    // A type other than point, line or polygon, ignoring case, matches nothing and returns null.
    for(int i=0; i<myLayers.size(); i++) {
      MapLayer lyr = (MapLayer)myLayers.get(i);
      if(lyr != null && lyr.getName().equalsIgnoreCase(layerName) &&
          (
           (type.equalsIgnoreCase("point") && lyr instanceof SimplePointsLayer)
           ||
           (type.equalsIgnoreCase("line") && lyr instanceof SimpleLinesLayer)
           ||
           (type.equalsIgnoreCase("polygon") && lyr instanceof SimplePolygonsLayer)
          )
        ) { return lyr; }
    }
    return null;
  }

  private void addNewLayer(MapLayer layer) {
    if(layer == null) return;
    // Every new layer starts visible. The model and myLayers get it together, which keeps the
    // pairing that removeLayer and setUnserializedData depend on.
    layer.putProperty("visible", Boolean.TRUE);
    LayerModel model = mapPane.getModel();
    model.add(layer);
    myLayers.add(layer);
  }

  // ==== Utility Methods =============================

  protected Boolean convertBoolean(String str) {
    // Only TRUE, ON or 1, ignoring case, give TRUE; null and any other text give FALSE.
    if(str != null && (str.equalsIgnoreCase("TRUE") || str.equalsIgnoreCase("ON") || str.equalsIgnoreCase("1"))) return Boolean.TRUE;
    return Boolean.FALSE;
  }

  protected Font convertFont(String str) {
    // Expects name, style and size separated by commas or semicolons, and returns null for fewer
    // than 3 tokens. An unknown style gives PLAIN, and a size outside 1 to 400 becomes 10. For
    // example, "Dialog,BOLD,12" gives a bold 12-point font, and "Dialog,plain,0" gives a plain
    // 10-point one.
    StringTokenizer tok = new StringTokenizer(str, ",;");
    if(tok.countTokens() < 3) return null;
    String name = tok.nextToken();
    String sstr = tok.nextToken();
    int size = Integer.parseInt(tok.nextToken());
    int style = Font.PLAIN;
    if(sstr.equalsIgnoreCase("ITALIC")) style = Font.ITALIC;
    else if(sstr.equalsIgnoreCase("BOLD")) style = Font.BOLD;
    else if(sstr.equalsIgnoreCase("BOLD-ITALIC")) style = Font.BOLD | Font.ITALIC;
    if(size < 1 || size > 400) size = 10;
    return new Font(name, style, size);
  }

  protected Color convertColor(String str) {
    if(str == null) return null;
    // Named colors are matched first, ignoring case. Otherwise the text is read as 3 or 4 integers
    // separated by spaces, semicolons, tabs or commas: "255,0,0" is red, "0 0 255 128" is
    // half-transparent blue, and tokens after the fourth are ignored. Fewer than 3 tokens give
    // null.
    if(str.equalsIgnoreCase("black")) return Color.black;
    if(str.equalsIgnoreCase("blue")) return Color.blue;
    if(str.equalsIgnoreCase("cyan")) return Color.cyan;
    if(str.equalsIgnoreCase("darkgray")) return Color.darkGray;
    if(str.equalsIgnoreCase("gray")) return Color.gray;
    if(str.equalsIgnoreCase("green")) return Color.green;
    if(str.equalsIgnoreCase("lightgray")) return Color.lightGray;
    if(str.equalsIgnoreCase("magenta")) return Color.magenta;
    if(str.equalsIgnoreCase("orange")) return Color.orange;
    if(str.equalsIgnoreCase("pink")) return Color.pink;
    if(str.equalsIgnoreCase("red")) return Color.red;
    if(str.equalsIgnoreCase("white")) return Color.white;
    if(str.equalsIgnoreCase("yellow")) return Color.yellow;
    StringTokenizer tok = new StringTokenizer(str, " ;\t,");
    int num = tok.countTokens();
    if(num < 3) return null;
    int r = Integer.parseInt(tok.nextToken());
    int g = Integer.parseInt(tok.nextToken());
    int b = Integer.parseInt(tok.nextToken());
    if(num == 3) return new Color(r,g,b);
    int a = Integer.parseInt(tok.nextToken());
    return new Color(r,g,b,a);
  }

  protected Integer convertInteger(String str) {
    // A null string gives 1; other strings are trimmed before they are parsed.
    if(str == null) return new Integer(1);
    return new Integer(str.trim());
  }

  protected Float convertFloat(String str) {
    if(str == null) return null;
    // Any parse failure prints the stack trace and returns null, which the callers treat as an
    // invalid value.
    try {
      Float ret = new Float(str.trim());
      return(ret);
    }
    catch(Exception e) { e.printStackTrace(); return null; }
  }

  protected float[] convertFloatA(String s) {
    StringTokenizer tok = new StringTokenizer(s, ",; ");
    int cnt = tok.countTokens();
    // Needs an even count of at least 2 values: "4,2" gives {4, 2}, while "4,2,1" gives null.
    if(cnt < 2 || (cnt%2) != 0) return null;
    float[] dash = new float[cnt];
    for(int i=0; i<cnt; i++) {
      dash[i] = Float.parseFloat(tok.nextToken());
    }
    return dash;
  }

  protected List convertFilter(String f) {
    // Splits on commas, semicolons and spaces; an empty string gives an empty list.
    StringTokenizer tok = new StringTokenizer(f, ",; ");
    List list = new ArrayList(tok.countTokens());
    while(tok.hasMoreTokens()) {
      list.add(tok.nextToken());
    }
    return list;
  }

  protected List makeModifiableList(List list) {
    // A shallow copy: null stays null and the elements are shared with the source list.
    if(list == null) return null;
    List nlist = new ArrayList(list.size());
    for(int i=0; i<list.size(); i++) {
      nlist.add(list.get(i));
    }
    return nlist;
  }

  protected Map makeModifiableMap(Map map) {
    if(map == null) return null;
    Map nmap = new HashMap(map.size());
    Iterator it = map.keySet().iterator();
    while(it.hasNext()) {
      // Keys are cast to String, so a map with keys of any other type fails with a
      // ClassCastException here.
      String key = (String)it.next();
      Object val = map.get(key);
      nmap.put(key, val);
    }
    return nmap;
  }
}
