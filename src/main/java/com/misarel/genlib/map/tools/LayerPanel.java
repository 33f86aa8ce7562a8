/*
 * Shows the map pane's layer model as a three-column table of active state, visibility and name,
 * in a panel placed on the East side of the map container, with a check menu item that hides or
 * shows it. The table model reads directly from the LayerModel, and each model change event
 * refreshes the whole table; the toggle-button editor writes edits back to the layers. The four
 * buttons act on the selected rows, or on every layer when none is selected, and dragging rows
 * within the table reorders layers through moveLayers. MOVE_LAYER, RENAME_LAYER and REMOVE_LAYER
 * commands are registered with the mapper and handled in processCommand. initialize must run
 * first, since it obtains the layer model and builds every component; unload removes the panel,
 * the menu and the model listener.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.Debug;
import com.misarel.genlib.awt.dnd.IntArrayTransferable;
import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.map.FilterDialog;
import com.misarel.genlib.map.LayerModel;
import com.misarel.genlib.map.LayerModelEvent;
import com.misarel.genlib.map.LayerModelListener;
import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.map.PropertiesDialog;
import com.misarel.genlib.map.Selectable;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A MapPane tool which displays the list of layers.  This is done by
 * adding an additional menu item to the <tt>Menu Bar</tt> and a window
 * on the <tt>East</tt> side of the <tt>MapContainer</tt>.  The list can
 * be re-ordered by moving layers around in the list.
 */
public class LayerPanel
    extends MapTool
    implements ActionListener, LayerModelListener, CommandListener, MouseListener
{
    // image icons

    private static final String[] xpmShowLayer =
    {
	"14 12 6 1",
	"$ c none",
	"% c #bfbfbf",
	"& c #808080",
	"' c #ffffff",
	"( c #000000",
	") c #0000c0",
	"$$$$$$%%$$$$$$",
	"$%%&&%%(%%%%$$",
	"%'&%(((&(&(%%$",
	"%&(((((((((&(%",
	"((%&&%)))((((%",
	"%''&&&))))&&((",
	"'''&))))))'%((",
	"%''')))))&'%(%",
	"$%'''&))%'%(%%",
	"$%%'''''%&&%%$",
	"$$%%&%&&&&%%$$",
	"$$$%&&&&%%$$$$"
    };

    private static final String[] xpmUnshowLayer =
    {
	"14 12 3 1",
	"$ c none",
	"% c #a8a8a8",
	"& c #ffffff",
	"$$$$$$%%$$$$$$",
	"$%%%%%%%%%%%$$",
	"%&%%%%%%%%%%%$",
	"%%%%%%%%%%%%%%",
	"%%%%%%%%%%%%%%",
	"%&&%%%%%%%%%%%",
	"&&&%%%%%%%&%%%",
	"%&&&%%%%%%&%%%",
	"$%&&&%%%%&%%%%",
	"$%%&&&&&%%%%%$",
	"$$%%%%%%%%%%$$",
	"$$$%%%%%%%$$$$"
    };

    private static final String[] xpmSelectLayer =
    {
	"14 12 6 1",
	"  c none",
	"a c #f0f000",
	"B c #c0c000",
	"c c #808000",
	". c #000000",
	"X c #f08080",
	"         XX   ",
	"        .XXX  ",
	"       aa.XXX ",
	"      aaaB.XX ",
	"     aaaBBB.  ",
	"    aaaBBBc   ",
	"   aaaBBBc    ",
	"  aaaBBBc     ",
	" aaaBBBc      ",
	".aaBBBc       ",
	"...BBc        ",
	".....         "
    };

    private static final String[] xpmUnselectLayer =
    {
	"14 12 6 1",
	"  c none",
	"a c #e0e0e0",
	"B c #b0b0b0",
	"c c #808080",
	". c #000000",
	"X c #989898",
	"         XX   ",
	"        .XXX  ",
	"       aa.XXX ",
	"      aaBB.XX ",
	"     aaBBBc.  ",
	"    aaBBBcc   ",
	"   aaBBBcc    ",
	"  aaBBBcc     ",
	" aaBBBcc      ",
	".aBBBcc       ",
	"...Bcc        ",
	".....         "
    };

    private static final String[] xpmNoselectLayer =
    {
	"14 12 1 1",
	"  c none",
	"              ",
	"              ",
	"              ",
	"              ",
	"              ",
	"              ",
	"              ",
	"              ",
	"              ",
	"              ",
	"              ",
	"              "
    };

    /**
     * Icons are built once, in the class's static initialization, from the XPM string arrays above
     * and shared by every instance, renderer and editor.
     */
    private static final ImageIcon iiShowLayer = new ImageIcon(com.misarel.genlib.awt.Xpm.XpmToImage(xpmShowLayer));
    private static final ImageIcon iiUnshowLayer = new ImageIcon(com.misarel.genlib.awt.Xpm.XpmToImage(xpmUnshowLayer));

    private static final ImageIcon iiSelectLayer = new ImageIcon(com.misarel.genlib.awt.Xpm.XpmToImage(xpmSelectLayer));
    private static final ImageIcon iiUnselectLayer = new ImageIcon(com.misarel.genlib.awt.Xpm.XpmToImage(xpmUnselectLayer));
    /**
     * Used in column 0 for layers that are not Selectable, in both the renderer and the editor.
     */
    private static final ImageIcon iiNoselectLayer = new ImageIcon(com.misarel.genlib.awt.Xpm.XpmToImage(xpmNoselectLayer));

    /**
     * One border instance is shared by all four buttons that makeButton creates.
     */
    private static final Border buttonBorder = new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED),
								  new EmptyBorder(3, 3, 3, 3));

    /**
     * Stays null until initialize runs; unload checks it so that it can be called on a tool that
     * was never fully initialized.
     */
    protected JPanel thePanel = null;
    protected JTable tablePane;
    /**
     * Taken from the map pane in initialize and read by the table model, renderer and editor for
     * every row lookup, so rows always mirror the model's current order.
     */
    protected LayerModel layerModel;
    protected LayerTableModel tableModel;
    protected JCheckBoxMenuItem miVisible;
    protected MenuList menuList = null;

    protected JButton bSelectAll;
    protected JButton bUnselectAll;
    protected JButton bShowAll;
    protected JButton bUnshowAll;

    /**
     * Context menu shared by all rows; showPopup makes sure a row is selected before it is shown,
     * because its actions work on the selection.
     */
    protected JPopupMenu popMenu;
    protected JMenuItem miPopProperty;
    protected JMenuItem miFiltProperty;
    protected JMenuItem miPopRemove;

    /**
     * Creates a <tt>LayerPanel</tt> object.
     */

    public LayerPanel()
    {
	super("Layer Panel Tool");
    }

    /**
     * Initializes the tool.
     * @param tp ToolProvider to use/register with
     * @param cp block to initialize against, may be null, default
     *           behavior only
     */
    
    public void initialize(ToolProvider tp, ConfigParam cp)
    {
	// Must come first, because the lines below call mapper.getMapPane(), and the existing comment
	// says this call sets mapper.
	super.initialize(tp, cp); // default behavior and set mapper

	// model listener

	layerModel = mapper.getMapPane().getModel();
	// Registering as listener makes modelChanged refresh the table whenever layers are added,
	// removed or reordered.
	layerModel.addLayerModelListener(this);

	// component

	tableModel = new LayerTableModel();

	tablePane = new JTable(tableModel);
	tablePane.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	tablePane.setShowVerticalLines(false);
	tablePane.setRowSelectionAllowed(true);
	tablePane.setDragEnabled(true);
	// The custom handler limits drag and drop to moving rows within this same table.
	tablePane.setTransferHandler(new LPTransferHandler());
	tablePane.addMouseListener(this);

	TableCellRenderer rend = new LayerTableCellRenderer();
	TableCellEditor edit = new LayerTableCellEditor();

	// The table has exactly three columns (see LayerTableModel.getColumnCount): 0 shows the active
	// state, 1 shows visibility and 2 shows the name. All three share one renderer, but only
	// columns 0 and 1 get the toggle-button editor.
	for (int i = 0; i < 3; i++) {
	    TableColumn tcol = tablePane.getColumnModel().getColumn(i);
	    tcol.setCellRenderer(rend);
	    if (i < 2) tcol.setCellEditor(edit);
	    if (i == 0) {
		// Icon columns are capped at the icon width plus 4 pixels, so with AUTO_RESIZE_LAST_COLUMN
		// the name column takes the remaining width.
		tcol.setMaxWidth(iiSelectLayer.getIconWidth() + 4);
	    } else if (i == 1) {
		tcol.setMaxWidth(iiShowLayer.getIconWidth() + 4);
	    }
	}

	bSelectAll = makeButton(iiSelectLayer, "Select all/selected layers");
	bUnselectAll = makeButton(iiUnselectLayer, "Unselect all/selected layers");
	bShowAll = makeButton(iiShowLayer, "Show all/selected layers");
	bUnshowAll = makeButton(iiUnshowLayer, "Hide all/selected layers");

	JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));

	p.add(bSelectAll);
	p.add(bUnselectAll);
	p.add(bShowAll);
	p.add(bUnshowAll);

	thePanel = new JPanel(new BorderLayout());
	thePanel.setBorder(new BevelBorder(BevelBorder.RAISED));
	thePanel.add(p, "North");
	thePanel.add(new LPScrollPane(tablePane), "Center");

	// menu

	miVisible = new JCheckBoxMenuItem("Show Layer Panel", true);
	miVisible.addActionListener(this);

	// check if Integers were provided for TLMP and MIP
	
	int menuitem_priority = 0;

	// The value is cast to Integer because evalConfigParam stores these two priority keys as
	// Integer objects; when the property is absent the priority stays 0.
	Integer priority = (Integer) getProperty("menuitem.priority");
	if (priority != null) {
	    menuitem_priority = priority.intValue();
	}

	int topmenu_priority = 0;

	priority = (Integer) getProperty("top.level.menu.priority");
	if (priority != null) {
	    topmenu_priority = priority.intValue();
	}

	// check if specific menu name was named
	
	String topmenu_name = (String) getProperty("top.level.menu.name");
	// The top-level menu name is not handled by evalConfigParam here, so it is whatever the
	// superclass stored, with "View" as the fallback.
	if (topmenu_name == null) {
	    topmenu_name = "View";
	}

	menuList = new MenuList(topmenu_name, topmenu_priority);
	menuList.add(new MenuPart(miVisible, menuitem_priority));

	// initial visibility

	mapper.addComponent(thePanel, "East");

	// integrate menu last

	mapper.integrateMenu(this, menuList);

	// register move & rename layer commands

	mapper.add("MOVE_LAYER", this);
	// Each command name routes to processCommand on this object.
	mapper.add("RENAME_LAYER", this);
	mapper.add("REMOVE_LAYER", this);

	// popmenu

	popMenu = createPopupMenu();
    }
    
    /**
     * Unregisters the tool with the tool provider.  This should free all
     * assets and return the tool to an unusable state.
     * @param tp ToolProvider to notify
     */
    
    public void unload(ToolProvider tp)
    {
	// Every step is null-guarded so unload is safe to reach after a partial or failed initialize.
	if (mapper != null) {
	    if (thePanel != null) {
		mapper.removeComponent(thePanel);
	    }
	    if (menuList != null) {
		mapper.disintegrateMenu(this);
	    }
	}
	if (layerModel != null) {
	    layerModel.removeLayerModelListener(this);
	}
	// Runs last so the mapper is still usable while the panel and menu are being removed.
	super.unload(tp);
    }

    /**
     * Allows a tool to view parameters from a config block.
     * @param cp configuration parameter to use
     */
    
    protected void evalConfigParam(ConfigParam cp)
    {
	// A null block leaves the default behavior unchanged.
	if (cp == null) return;

	String key = cp.getKey().toLowerCase();
	String val = cp.getValue().toLowerCase();
	// Handles "property" entries whose value starts with one of the two priority keys. Example:
	// value "menuitem.priority 5" splits into key "menuitem.priority" and Integer 5. Because the
	// value was lowercased first, the stored keys match the lowercase names that initialize looks
	// up.
	if (key.equalsIgnoreCase("property") &&
	    (val.startsWith("top.level.menu.priority") ||
	     val.startsWith("menuitem.priority"))) {
	    StringTokenizer tok = new StringTokenizer(val);
	    key = tok.nextToken();
	    // The second whitespace-separated token must parse as an integer, otherwise Integer
	    // construction throws NumberFormatException.
	    Integer i = new Integer(tok.nextToken());
	    putProperty(key, i);
	} else {
	    super.evalConfigParam(cp);
	}
    }

    //----------------------------------------------------------------
    // ActionListener interface

    public void actionPerformed(ActionEvent evt)
    {
	Object src = evt.getSource();
	// All buttons and menu items share this single listener, which dispatches on the event source.
	if (src == bSelectAll) {
	    setSelectAll(true);
	} else if (src == bUnselectAll) {
	    setSelectAll(false);
	} else if (src == bShowAll) {
	    setShowAll(true);
	} else if (src == bUnshowAll) {
	    setShowAll(false);
	} else if (src == miVisible) {
	    // The item's checked state decides whether the panel is added to or removed from the East
	    // side; invalidate followed by doLayout makes the container lay out again at once so the
	    // map area resizes.
	    if (miVisible.isSelected()) {
		mapper.addComponent(thePanel, "East");
		mapper.getMapContainer().invalidate();
		mapper.getMapContainer().doLayout();
	    } else {
		mapper.removeComponent(thePanel);
		mapper.getMapContainer().invalidate();
		mapper.getMapContainer().doLayout();
	    }
	} else if (src == miPopProperty) {
	    menuShowPropertiesDialog();
	} else if (src == miFiltProperty) {
	    menuFilterDialog();
	} else if (src == miPopRemove) {
	    menuRemoveLayers();
	}
    }

    //----------------------------------------------------------------
    // LayerModelListener

    public void modelChanged(LayerModelEvent e)
    {
	// Any change in the layer model triggers a refresh of the whole table, not only the affected
	// rows.
	tableModel.tableChanged();
    }

    //----------------------------------------------------------------
    // MouseListener interface

    public void mouseEntered(MouseEvent e) {}
    
    public void mouseExited(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {}

    public void mousePressed(MouseEvent e)
    {
	// Popup triggers are checked on both press and release because platforms differ on which of
	// the two events is the trigger.
	if (e.isPopupTrigger()) {
	    showPopup(e.getX(), e.getY());
	}
    }

    public void mouseReleased(MouseEvent e)
    {
	if (e.isPopupTrigger()) {
	    showPopup(e.getX(), e.getY());
	}
    }
    
    //----------------------------------------------------------------
    // CommandListener interface

    public CommandResult processCommand(Command cmd)
    {
	// Command names are matched case-insensitively. In layer-name arguments, underscores become
	// spaces, so a name with spaces can be passed as a single token.
	String cstr = cmd.getCommand().toUpperCase();
	if (cstr.equals("MOVE_LAYER")) {
	    // (MOVE_LAYER) name action - action: TOP, BOTTOM, UP, DOWN
	    if (cmd.getArgumentCount() < 2) {
		return new CommandResultError("Missing layer name or action");
	    }
	    String name = cmd.getArgument(0).toString();
	    name = name.replace('_', ' ');
	    int idx;
	    // The lookup finds the first layer whose name matches exactly; duplicate names resolve to
	    // the lowest index.
	    if ((idx = indexOfLayer(name)) == -1) {
		return new CommandResultError("Unknown layer: " + name);
	    }
	    LayerModel model = mapper.getMapPane().getModel();
	    MapLayer lyr = model.get(idx);
	    String action = cmd.getArgument(1).toString().toUpperCase();
	    // Each move removes the layer and then inserts it, so the insert index refers to the
	    // shortened list. Example with 4 layers and idx 1, DOWN: after removal 3 remain, and
	    // inserting at 2 puts the layer one place lower. BOTTOM inserts at the reduced size, which
	    // is the end. Moves already at the edge do nothing but still return OK.
	    if (action.equals("BOTTOM")) {
		if (idx < model.size() - 1) {
		    model.remove(idx);
		    model.add(lyr, model.size());
		}
	    } else if (action.equals("TOP")) {
		if (idx > 0) {
		    model.remove(idx);
		    model.add(lyr, 0);
		}
	    } else if (action.equals("DOWN")) {
		if (idx < model.size() - 1) {
		    model.remove(idx);
		    model.add(lyr, idx + 1);
		}
	    } else if (action.equals("UP")) {
		if (idx > 0) {
		    model.remove(idx);
		    model.add(lyr, idx - 1);
		}
	    } else {
		return new CommandResultError("Unknown move action: " + action);
	    }
	} else if (cstr.equals("RENAME_LAYER")) {
	    //(RENAME_LAYER) old_name new_name
	    if (cmd.getArgumentCount() != 2) {
		return new CommandResultError("Missing Layer old/new name arguments.");
	    }
	    String oname = cmd.getArgument(0).toString();
	    oname = oname.replace('_', ' ');
	    String nname = cmd.getArgument(1).toString();
	    nname = nname.replace('_', ' ');
	    MapLayer layer = getLayer(oname);
	    if (layer == null) {
		return new CommandResultError("Unknown layer: " + oname);
	    }
	    layer.setName(nname);
	} else if (cstr.equals("REMOVE_LAYER")) {
	    //(REMOVE_LAYER) name
	    if (cmd.getArgumentCount() < 1) {
		return new CommandResultError("Missing layer name argument.");
	    }
	    String name = cmd.getArgument(0).toString().replace('_', ' ');
	    MapLayer layer = getLayer(name);
	    if (layer == null) {
		return new CommandResultError("Unknown layer: " + name);
	    }
	    mapper.getMapPane().getModel().remove(layer);
	} else {
	    return new CommandResultError("Unknown LayerPanel command: " + cmd.toFullString());
	}
	// Reached only by successful branches; every error returns earlier, without a repaint.
	mapper.getMapPane().repaint();
	return new CommandResult("OK - " + cmd.toFullString());
    }

    //----------------------------------------------------------------
    // helpers

    protected boolean moveLayers(int[] rows, int drow)
    {
	// Checks that every dragged row lies strictly on one side of the drop row. A row equal to the
	// drop row, or rows on both sides, returns false and leaves the model untouched.
	boolean fromBefore = false;
	boolean fromAfter = false;

	for (int i = 0; i < rows.length; i++) {
	    if (rows[i] < drow) {
		fromBefore = true;
	    } else if (rows[i] > drow) {
		fromAfter = true;
	    } else {
		return false;
	    }
	}
	
	if (fromBefore && fromAfter) {
	    return false;
	}

	// Sorting keeps the dragged layers in their original relative order after the move.
	Arrays.sort(rows);
	if (fromBefore) {
	    // insert at row and bump retrieve indexes
	    LayerModel m = mapper.getMapPane().getModel();
	    // Each earlier removal shifts the later rows up by one, hence the rows[j] - j read index.
	    // Example: layers A..G, rows {1,3}, drow 5. B is moved to index 5, then D (now at index 2)
	    // is also moved to 5, giving A C E F B D G, so the moved layers land just after the target
	    // layer F.
	    for (int j = 0; j < rows.length; j++) {
		MapLayer lyr = m.get(rows[j] - j);
		m.remove(rows[j] - j);
		m.add(lyr, drow);
	    }
	} else {
	    // insert after row and bump insert indexes
	    LayerModel m = mapper.getMapPane().getModel();
	    // Each removal comes after the drop row and each insert comes before it, so the
	    // unprocessed rows[j] indexes stay valid. Example: A..G, rows {4,6}, drow 1 gives A E G B
	    // C D F, so the moved layers land just before target B.
	    for (int j = 0; j < rows.length; j++) {
		MapLayer lyr = m.get(rows[j]);
		m.remove(rows[j]);
		m.add(lyr, drow + j);
	    }
	}

	// repaint
	mapper.getMapPane().repaint();
	return true;
    }

    /**
     * Linear scan with exact, case-sensitive name matching; returns the first match, or null when
     * no layer has that name.
     */
    protected MapLayer getLayer(String name)
    {
	LayerModel model = mapper.getMapPane().getModel();	
	for (int i = 0; i < model.size(); i++) {
	    MapLayer layer = model.get(i);
	    if (layer.getName().equals(name)) {
		return layer;
	    }
	}
	return null;
    }

    /**
     * Same matching rule as getLayer, but returns the position, or -1 when no layer matches.
     */
    protected int indexOfLayer(String name)
    {
	LayerModel model = mapper.getMapPane().getModel();	
	for (int i = 0; i < model.size(); i++) {
	    MapLayer layer = model.get(i);
	    if (layer.getName().equals(name)) {
		return i;
	    }
	}
	return -1;
    }

    protected JButton makeButton(ImageIcon icon, String tips)
    {
	JButton b = new JButton(icon);
	b.setFocusPainted(false);
	// The content area is left unpainted so only the icon and the shared etched border show.
	b.setContentAreaFilled(false);
	b.setBorder(buttonBorder);
	b.addActionListener(this);
	b.setToolTipText(tips);
	return b;
    }

    protected JPopupMenu createPopupMenu()
    {
	JPopupMenu pop = new JPopupMenu();

	miPopProperty = new JMenuItem("Properties");
	miPopProperty.addActionListener(this);
	pop.add(miPopProperty);

	miFiltProperty = new JMenuItem("Filters");
	miFiltProperty.addActionListener(this);
	pop.add(miFiltProperty);
	
	pop.addSeparator();

	miPopRemove = new JMenuItem("Remove");
	miPopRemove.addActionListener(this);
	pop.add(miPopRemove);

	return pop;
    }

    protected void showPopup(int x, int y)
    {
	// With no selection, the row under the pointer is selected so the popup's actions have a
	// target; a click below the last row shows no popup.
	int[] idx = tablePane.getSelectedRows();
	if (idx == null || idx.length == 0) {
	    // has to be a row under the pointer
	    int row = tablePane.rowAtPoint(new Point(x, y));
	    if (row == -1) return;
	    // this should fire a ListSelectionEvent
	    tablePane.getSelectionModel().setSelectionInterval(row, row);
	}
	popMenu.show(tablePane, x, y);
    }

    protected void menuShowPropertiesDialog()
    {
	PropertiesDialog prop =
	    new PropertiesDialog(mapper.getFrame(),
				 "Layer Properties",
				 true,
				 mapper.getMapPane());		
	// set selected layers
	MapLayer[] layers =
	    getSelectedMapLayers();
	
	// The dialog is shown even when nothing is selected; in that case it is given no layers.
	if (layers != null && layers.length > 0) {
	    prop.setLayers(layers);
	}
	prop.show();
    }

    protected void menuFilterDialog()
    {
	// The filter dialog works on the whole map pane and is not given the selected layers.
	FilterDialog fdlg =
	    new FilterDialog(mapper.getFrame(),
			     "Filter Properties",
			     true,
			     mapper.getMapPane());		
	fdlg.show();
    }

    protected void menuRemoveLayers()
    {
	LayerModel m = mapper.getMapPane().getModel();

	// An empty selection shows a warning instead of the confirmation dialog.
	int[] idx = tablePane.getSelectedRows();
	if (idx == null || idx.length == 0) {
	    JOptionPane.showMessageDialog(tablePane,
					  "No layers selected.\n" +
					  "Please select the layer to be deleted.",
					  "Invalid Selection",
					  JOptionPane.WARNING_MESSAGE);
	    return;
	}

	Arrays.sort(idx);
	String names = "";
	// At most six names are listed. With more than five selected, the first three are shown, then
	// "..." and then the last; for example, with 7 selected the dialog lists rows 0, 1 and 2, then
	// "...", then row 6.
	for (int i = 0; i < idx.length; i++) {
	    MapLayer lyr = m.get(idx[i]);
	    names = names + "\n   " + lyr.getName();
	    if (i == 2 && idx.length > 5) break;
	}
	if (idx.length > 5) {
	    names = names + "\n   ...\n   " + m.get(idx[idx.length - 1]).getName();
	}
	String suf = (idx.length > 1 ? "s" : "");

	int val = JOptionPane.showConfirmDialog(tablePane,
						"Are you sure you wish to remove the following layer" + suf + ":" + names,
						"Remove Layer" + suf,
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);

	// Only an explicit OK confirms the removal.
	if (val != JOptionPane.OK_OPTION) {
	    return;
	}

	// Removing from the highest index down keeps the lower, still-pending indexes valid.
	for (int i = idx.length - 1; i >= 0; i--) {
	    m.remove(idx[i]);
	}
	mapper.getMapPane().repaint();
    }

    protected void setSelectAll(boolean flag)
    {
	List list;
	int[] idx = tablePane.getSelectedRows();
	// With no selected rows the action applies to every layer, otherwise only to the selected
	// ones.
	if (idx == null || idx.length == 0) {
	    list = new ArrayList(layerModel.size());
	    for (int i = 0; i < layerModel.size(); i++) {
		list.add(layerModel.get(i));
	    }
	} else {
	    list = new ArrayList(idx.length);
	    for (int i = 0; i < idx.length; i++) {
		list.add(layerModel.get(idx[i]));
	    }
	}
	for (int i = 0; i < list.size(); i++) {
	    MapLayer lyr = (MapLayer)list.get(i);
	    // Layers that are not Selectable are skipped, so "select all" leaves them unchanged.
	    if (lyr instanceof Selectable) {
		((Selectable)lyr).setActive(flag);
	    }
	}
	// Both the table icons and the map are repainted, since neither change fires a model event
	// here.
	tablePane.repaint();
	mapper.getMapPane().repaint();
    }

    protected void setShowAll(boolean flag)
    {
	List list;
	int[] idx = tablePane.getSelectedRows();
	if (idx == null || idx.length == 0) {
	    list = new ArrayList(layerModel.size());
	    for (int i = 0; i < layerModel.size(); i++) {
		list.add(layerModel.get(i));
	    }
	} else {
	    list = new ArrayList(idx.length);
	    for (int i = 0; i < idx.length; i++) {
		list.add(layerModel.get(idx[i]));
	    }
	}
	for (int i = 0; i < list.size(); i++) {
	    MapLayer lyr = (MapLayer)list.get(i);
	    // Every targeted layer is changed, since visibility applies to all MapLayer types.
	    lyr.setVisible(flag);
	}
	tablePane.repaint();
	mapper.getMapPane().repaint();
    }

    protected MapLayer[] getSelectedMapLayers()
    {
	LayerModel m = mapper.getMapPane().getModel();

	int[] idx = tablePane.getSelectedRows();
	// The selected rows are sorted so the returned layers are in model order.
	if (idx == null && idx.length == 0) {
	    return null;
	}
	Arrays.sort(idx);

	MapLayer[] layers = new MapLayer[idx.length];
	for (int i = 0; i < idx.length; i++) {
	    layers[i] = m.get(idx[i]);
	}
	return layers;
    }

    //---------------------------------------------------------------------
    // INNER CLASSES
    //---------------------------------------------------------------------

    protected class LPTransferHandler
	extends TransferHandler
    {
	public LPTransferHandler() {}

	public boolean canImport(JComponent comp, DataFlavor[] xfer) {
	    // The flavor's presentable name carries this table's hash code, so only data dragged from
	    // this same table is accepted.
	    if (xfer.length == 0 ||
		xfer[0].getRepresentationClass() != int[].class ||
		!xfer[0].getHumanPresentableName().equals("TP=" + tablePane.hashCode())) {
		return false;
	    }
	    return true;
	}

	protected Transferable createTransferable(JComponent comp) {
	    int[] idx = tablePane.getSelectedRows();
	    if (idx == null) {
		return null;
	    }
	    // The selected row indexes become the drag payload, tagged with the same "TP=" name that
	    // canImport and importData check.
	    return new IntArrayTransferable(idx, "TP=" + tablePane.hashCode());
	}

	public int getSourceActions(JComponent comp) {
	    // Only MOVE is offered, since a drop reorders layers rather than copying them.
	    return MOVE;
	}

	public boolean importData(JComponent comp, Transferable t) {
	    DataFlavor[] data = t.getTransferDataFlavors();
	    if (data == null || data.length == 0 ||
		data[0].getRepresentationClass() != int[].class ||
		!data[0].getHumanPresentableName().equals("TP=" + tablePane.hashCode())) {
		return false;
	    }

	    int[] tidx;
	    try {
		// The payload is read through IntArrayTransferable's flavor; any failure while reading, or
		// an empty array, is logged or rejected and no layers move.
		Object obj = t.getTransferData(IntArrayTransferable.DATA_FLAVOR);
		if (obj == null) return false;
		if (!(obj instanceof int[])) return false;
		
		tidx = (int[]) obj;
		if (tidx.length == 0) return false;

	    } catch (Exception e) {
		Debug.printStackTrace(e);
		return false;
	    }

	    // The target row is the table's selected row at drop time, and the drop is refused when
	    // more than one row is selected.
	    int[] idx = tablePane.getSelectedRows();
	    if (idx == null || idx.length > 1) {
		return false;
	    }
		
	    return moveLayers(tidx, idx[0]);
	}
    }

    protected class LPScrollPane
	extends JScrollPane
    {
	public LPScrollPane(JComponent comp) {
	    super(comp);
	}

	/**
	 * The width follows the table's own preferred width, so the panel takes the columns' size,
	 * while the height stays the scroll pane's.
	 */
	public Dimension getPreferredSize() {
	    Dimension d1 = super.getPreferredSize();
	    Dimension d2 = tablePane.getPreferredSize();
	    return new Dimension(d2.width, d1.height);
	}
    }

    protected class LayerTableModel
	implements TableModel
    {
	/**
	 * The table model keeps its own listener list because it implements TableModel directly
	 * instead of extending AbstractTableModel.
	 */
	protected List modelListeners = new ArrayList(1);

	public LayerTableModel() {}

	public Class getColumnClass(int col) {
	    return JLabel.class;
	}

	public int getColumnCount() {
	    return 3;
	}

	public String getColumnName(int col) {
	    return null;
	}

	public int getRowCount() {
	    return layerModel.size();
	}

	/**
	 * Columns 0 and 1 return Boolean values, and column 2 returns the layer name as a String; a
	 * non-Selectable layer reports FALSE in column 0.
	 */
	public Object getValueAt(int row, int col)
	{
	    MapLayer lyr = layerModel.get(row);

	    if (col == 0) {
		if (lyr instanceof Selectable) {
		    return (((Selectable)lyr).isActive() ? Boolean.TRUE : Boolean.FALSE);
		} else {
		    return Boolean.FALSE;
		}
	    } else if (col == 1) {
		return (lyr.isVisible() ? Boolean.TRUE : Boolean.FALSE);
	    }
		
	    return lyr.getName();
	}

	/**
	 * Column 0 can be edited only for Selectable layers, which matches the editor's own
	 * isCellEditable check.
	 */
	public boolean isCellEditable(int row, int col) {
	    if (col == 0) {
		return (layerModel.get(row) instanceof Selectable);
	    } else if (col == 1 || col == 2) {
		return true;
	    }
	    return false;
	}

	/**
	 * Columns 0 and 1 compare against Boolean.TRUE by identity, so the value must be that shared
	 * constant, which is what the editor supplies. For column 2 a null or blank name leaves the
	 * layer name unchanged, and the name is trimmed before it is set.
	 */
	public void setValueAt(Object value, int row, int col) {
	    MapLayer lyr = layerModel.get(row);
	    if (col == 0) {
		if (lyr instanceof Selectable) {
		    ((Selectable)lyr).setActive(value == Boolean.TRUE);
		}
	    } else if (col == 1) {
		// Only the visibility change repaints the map here; active-state changes rely on the
		// editor and table for display.
		lyr.setVisible(value == Boolean.TRUE);
		mapper.getMapPane().repaint();
	    } else if (col == 2) {
		if (value == null) return;
		String name = ((JLabel)value).getText();
		if (name == null) return;
		name = name.trim();
		if (name.length() == 0) return;
		lyr.setName(name);
	    }
	}

	public void addTableModelListener(TableModelListener lis) {
	    // Duplicate registrations are ignored, so each listener receives each event once.
	    if (!modelListeners.contains(lis)) {
		modelListeners.add(lis);
	    }
	}

	public void removeTableModelListener(TableModelListener lis) {
	    modelListeners.remove(lis);
	}

	public void tableChanged() {
	    // An event built from the source alone signals that all rows may have changed, including
	    // the row count.
	    TableModelEvent evt = new TableModelEvent(this);
	    for (int i = 0; i < modelListeners.size(); i++) {
		TableModelListener lis = (TableModelListener)modelListeners.get(i);
		lis.tableChanged(evt);
	    }
	}
    }

    protected class LayerTableCellRenderer
	extends JLabel
	implements TableCellRenderer
    {
	/**
	 * The renderer must be opaque for the selection background colors set below to be painted.
	 */
	public LayerTableCellRenderer() {
	    setOpaque(true);
	}

	/**
	 * A single label is reused for every cell, so each call resets both icon and text to clear
	 * state left by the previous cell.
	 */
	public Component getTableCellRendererComponent(JTable table,
						       Object obj,
						       boolean isSelected,
						       boolean cellHasFocus,
						       int row,
						       int col)
	{
	    MapLayer lyr = layerModel.get(row);
	    
	    if (!isSelected) {
		setBackground(table.getBackground());
	    } else {
		setBackground(table.getSelectionBackground());
	    }

	    if (col == 0) {
		setText(null);
		if (lyr instanceof Selectable) {
		    if (((Selectable)lyr).isActive()) {
			setIcon(iiSelectLayer);
		    } else {
			setIcon(iiUnselectLayer);
		    }
		} else {
		    setIcon(iiNoselectLayer);
		}
	    } else if (col == 1) {
		setText(null);
		setIcon((lyr.isVisible() ? iiShowLayer : iiUnshowLayer));
	    } else {
		setIcon(null);
		setText(lyr.getName());
	    }
	    return this;
	}
    }

    /**
     * A toggle button edits the active and visibility columns, while a text field is returned for
     * the name column; eRow is -1 whenever no edit is in progress.
     */
    protected class LayerTableCellEditor
	extends JToggleButton
	implements TableCellEditor, ActionListener
    {
	protected List editListeners = new ArrayList(1);
	protected int eRow = -1;
	protected int eCol;
	protected JTextField eLabel;

	public LayerTableCellEditor() {
	    addActionListener(this);
	    eLabel = new JTextField(20);
	}

	// action listener part

	public void actionPerformed(ActionEvent evt) {
	    // Each toggle click writes the new state to the table immediately, so the change applies
	    // without waiting for stopCellEditing.
	    if (eRow != -1) {
		tablePane.setValueAt((isSelected() ? Boolean.TRUE : Boolean.FALSE), eRow, eCol);
	    }
	}

	public Component getTableCellEditorComponent(JTable table,
						     Object obj,
						     boolean isSelected,
						     int row,
						     int col)
	{
	    MapLayer lyr = layerModel.get(row);

	    eRow = row;
	    eCol = col;

	    // The unselected and selected icons mirror the renderer, so the button shows the same
	    // image as the cell until it is clicked.
	    if (col == 0) {
		if (lyr instanceof Selectable) {
		    setIcon(iiUnselectLayer);
		    setSelectedIcon(iiSelectLayer);
		    setSelected(((Selectable)lyr).isActive());
		} else {
		    // For non-Selectable layers both states share the same icon, so toggling causes no
		    // visible change.
		    setIcon(iiNoselectLayer);
		    setSelectedIcon(iiNoselectLayer);
		}
	    } else if (col == 1) {
		setIcon(iiUnshowLayer);
		setSelectedIcon(iiShowLayer);
		setSelected(lyr.isVisible());
	    } else if (col == 2) {
		eLabel.setText(lyr.getName());
		return eLabel;
	    }
	    return this;
	}

	public void cancelCellEditing() {
	    eRow = -1;
	    ChangeEvent evt = new ChangeEvent(this);
	    for (int i = 0; i < editListeners.size(); i++) {
		CellEditorListener lis = (CellEditorListener)editListeners.get(i);
		lis.editingCanceled(evt);
	    }
	}

	public Object getCellEditorValue() {
	    // With no edit in progress there is no value; column 2 yields the text field's text, while
	    // columns 0 and 1 yield the button state.
	    if (eRow == -1) return null;
	    if (eCol == 2) return eLabel.getText();
	    return (isSelected() ? Boolean.TRUE : Boolean.FALSE);
	}

	public boolean isCellEditable(EventObject evt) {
	    // Editability is decided from the table's current selection rather than from the event's
	    // position.
	    int col = tablePane.getSelectedColumn();
	    if (col == 0) {
		int row = tablePane.getSelectedRow();
		MapLayer lyr = layerModel.get(row);
		return (lyr instanceof Selectable);
	    } else if (col == 1 || col == 2) {
		return true;
	    }
	    return false;
	}

	public boolean shouldSelectCell(EventObject evt) {
	    return true;
	}

	/**
	 * Listeners are notified before eRow is cleared, so a getCellEditorValue call made during
	 * notification still returns the edited value.
	 */
	public boolean stopCellEditing() {
	    ChangeEvent evt = new ChangeEvent(this);
	    for (int i = 0; i < editListeners.size(); i++) {
		CellEditorListener lis = (CellEditorListener)editListeners.get(i);
		lis.editingStopped(evt);
	    }
	    eRow = -1;
	    return true;
	}

	public void addCellEditorListener(CellEditorListener lis) {
	    if (!editListeners.contains(lis)) {
		editListeners.add(lis);
	    }
	}

	public void removeCellEditorListener(CellEditorListener lis) {
	    editListeners.remove(lis);
	}
    }
}
