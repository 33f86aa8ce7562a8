package com.misarel.genlib.awt.table.models.util;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * specialization of <code>DefaultMutableTreeNode</code> used to build a tree
 * of groups.
 * Emphasizes those <code>TreeNode</code> methods necessary to maintain the tree structure,
 * while casting all nodes to <code>GroupNode</code>.
 */
public class GroupNode extends DefaultMutableTreeNode {

    protected final int startIndex;
    protected int groupSize = 0;
    protected String detailDescription = null;

    public GroupNode(int start, int size) {
        this("", start, size);
    }

    public GroupNode(String name, int start, int size) {
        super(name);
        startIndex = start;
        groupSize = size;
    }

    /**
     * Add <code>new_child</code> to this node's collection of sub nodes, adjusting group size as well
     */
    public void add(MutableTreeNode new_child) {
        // The child's size is added to this node and to every ancestor, so getSize counts all rows
        // beneath. Adding a child of 3 under a node of 2 whose parent holds 5 gives 5 and 8. The
        // child must be a GroupNode.
        int child_size = ((GroupNode) new_child).groupSize;
        super.add(new_child);
        for (GroupNode group = this; group != null; group = (GroupNode) group.getParent()) {
            group.groupSize += child_size;
        }
    }

    public String getDetail() {
        return detailDescription;
    }

    public void buildDetail(String col_name) {
        StringBuffer sb = new StringBuffer();
        // Levels above 1 prefix the parent's detail, giving "A:x, B:y", so the parent's detail
        // must be built first. Level-1 nodes start fresh.
        if (getLevel() > 1) {
            sb.append(((GroupNode) getParent()).getDetail()).append(", ");
        }
        sb.append(col_name).append(':').append(userObject);
        detailDescription = sb.toString();
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Return the size of this group, including the sizes of the groups added beneath it.
     */
    public int getSize() {
        return groupSize;
    }

    public void setSize(int size) {
        groupSize = size;
    }

    /**
     * Only the most recently added child is checked; an earlier child with the same name is not
     * found.
     */
    public GroupNode getLastChild(String name) {
        if (getChildCount() == 0) {
            return null;
        }

        GroupNode child = (GroupNode) getLastChild();
        return name.equals(child.getUserObject()) ? child : null;
    }

    @Override
    public String toString() {
        // The user object must not be null.
        StringBuffer sb = new StringBuffer(userObject.toString());
        sb.append(" (").append(groupSize).append(')');
        return sb.toString();
    }

}
