/*
 * Shows the group tree of a GroupedTableModel on the left side of a split pane, next to another
 * component, and keeps the tree's selection and the model's current group in step. The left side
 * stays collapsed while the tree root has no children and opens when groups appear, because
 * tree-model events drive displayGroupPanel. Selecting a node makes it the model's current group,
 * and a deselection puts the selection back on the current group.
 */
package com.misarel.genlib.awt.table;

import com.misarel.genlib.awt.table.models.GroupedTableModel;
import com.misarel.genlib.awt.table.models.util.GroupNode;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class GroupedTable extends JSplitPane implements TreeModelListener, TreeSelectionListener {
	/*========================================================
	 * PROTECTED VARIABLES
	 *========================================================*/
	protected final JTree groupTree;
	
	protected GroupedTableModel groupModel;
	/**
	 * This is the width the group panel returns to when it reopens; it starts at 160 pixels and
	 * then tracks the last width the panel had while open.
	 */
	protected int dividerLocation;
	
	
	/*========================================================
	 * CONSTRUCTORS
	 *========================================================*/
	public GroupedTable(GroupedTableModel model) { this(model, null); }
	
	public GroupedTable(GroupedTableModel model, JComponent comp) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		dividerLocation = 160;
		groupModel = model;
		// The tree shows the model's own tree model, so the listener added in createGUI hears
		// every group change.
		groupTree = new JTree(groupModel.getTreeModel());
		
		createGUI(comp);
	}
	
	
	/*========================================================
	 * LISTENER METHODS
	 *========================================================*/
	public void treeNodesChanged(TreeModelEvent e) { displayGroupPanel(); }
	public void treeNodesInserted(TreeModelEvent e) { displayGroupPanel(); }
	public void treeNodesRemoved(TreeModelEvent e) { displayGroupPanel(); }
	public void treeStructureChanged(TreeModelEvent e) { displayGroupPanel(); }
	
	public void valueChanged(TreeSelectionEvent e) {
		if (e.isAddedPath()) {
			//Set the current group
			Object[] path = e.getPath().getPath();
			// The last element of the path is the selected node itself, so the tree's nodes must
			// be GroupNode instances.
			GroupNode node = (GroupNode) path[path.length - 1];
			groupModel.setCurrentGroup(node);
		} else {
			//Select the current group
			GroupNode cnode = groupModel.getCurrentGroup();
			// The cast to DefaultTreeModel is needed to build the path from the root to the
			// current group, so the tree model must be one.
			DefaultTreeModel tmodel = (DefaultTreeModel) groupModel.getTreeModel();
			Object[] nodes = tmodel.getPathToRoot(cnode);
			TreePath path = new TreePath(nodes);
			groupTree.getSelectionModel().setSelectionPath(path);
		}
	}
	
	
	/*========================================================
	 * PROTECTED (GUI CREATION) METHODS
	 *========================================================*/
	protected void createGUI(JComponent rhs_comp) {
		//Configure the tree
		ToolTipManager.sharedInstance().registerComponent(groupTree);
		groupTree.getModel().addTreeModelListener(this);
		groupTree.addTreeSelectionListener(this);
		groupTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		groupTree.setCellRenderer(getTreeCellRenderer());
		
		//Configure this component
		setLeftComponent(new JScrollPane(groupTree));
		if (rhs_comp != null) {
            setRightComponent(rhs_comp);
        }
		setOneTouchExpandable(true);
		// A divider size of zero doubles as the closed flag that displayGroupPanel checks.
		setDividerSize(0);
		setDividerLocation(0);
	}
	
	protected TreeCellRenderer getTreeCellRenderer() {
		return new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(final JTree tree, final Object value, 
					final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean has_focus) {
				// Passing false for leaf draws every node, childless or not, with the non-leaf
				// icon.
				super.getTreeCellRendererComponent(tree, value, sel, expanded, false, row, has_focus);
				// These tooltips show because the tree was registered with the ToolTipManager in
				// createGUI.
				setToolTipText(((GroupNode) value).getDetail());
				return this;
			}
		};
	}
	
	
	/*========================================================
	 * PROTECTED UTILITY METHODS
	 *========================================================*/
	protected void displayGroupPanel() {
		TreeNode root = (TreeNode) groupTree.getModel().getRoot();
        
        if (root.getChildCount() == 0) {
            // Only an open panel's position is kept, so a closed one keeps the last open width.
            if (getDividerSize() != 0) dividerLocation = getDividerLocation();
            setDividerSize(0);
            setDividerLocation(0);
        } else if (getDividerSize() == 0) {
            // Opens the panel with a 10-pixel divider at the remembered width; calls made while it
            // is already open leave it alone.
            setDividerSize(10);
            setDividerLocation(dividerLocation);
        }
	}
}
