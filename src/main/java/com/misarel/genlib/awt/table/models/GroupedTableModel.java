package com.misarel.genlib.awt.table.models;

import com.misarel.genlib.awt.table.models.util.GroupDirective;
import com.misarel.genlib.awt.table.models.util.GroupNode;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * TableModel that groups its rows according to a list of
 * {@link GroupDirective GroupDirectives}.
 */
public class GroupedTableModel extends SortedTableModel {

  // Data Members //////////////////////////////////////////////////////

  /**
   * Root node of the set of DefaultMutableTreeNodes that defines
   * the grouped rows of the TableModel.  The actual nodes are sorted
   * TreeNode containing the row numbers that are included in the group.
   * The current group is represented by a node.
   */
  protected final GroupNode treeRoot;

  /**
   * TreeModel that represents the grouping done by this TableModel.
   * Use this model if you wish to display the current groups visually.
   */
  protected final DefaultTreeModel treeModel;

  /**
   * Current grouping being used by the TableModel.
   */
  protected volatile GroupNode currentGroup;

  /**
   * Set to <code>true</code> when a new tree is being built.
   */
  protected boolean buildingNewTree;

  // Constructors //////////////////////////////////////////////////////

  public GroupedTableModel() {
    buildingNewTree = false;
    treeRoot = new GroupNode("*ALL*", 0, 0);
    treeModel = new DefaultTreeModel(treeRoot);
    currentGroup = treeRoot;
  }

  public GroupedTableModel(TableModel model) {
    // this() must run first so treeRoot and treeModel exist when setTableModel triggers buildTree
    // through resetModelState.
    this();
    setTableModel(model);
  }

  // TableModel Methods ////////////////////////////////////////////////

  public int getRowCount() {
    // The root covers the whole sorted view; any other group is a slice of it that begins at its
    // start index.
    return currentGroup != treeRoot ?
           currentGroup.getSize() : super.getRowCount();
  }

  public Object getValueAt(int row, int column) {
    // Example: a group starting at 10 maps view row 2 to sorted row 12.
    return super.getValueAt(row + currentGroup.getStartIndex(), column);
  }

  public boolean isCellEditable(int row, int column) {
    return super.isCellEditable(row + currentGroup.getStartIndex(), column);
  }

  public void setValueAt(Object value, int row, int column) {
    super.setValueAt(value, row + currentGroup.getStartIndex(), column);
  }

  // SortedTableModel Methods //////////////////////////////////////////

  protected void resetModelState() {
    // Unlike the base class, a reset rebuilds the sorted rows and the tree together.
    buildTree();
  }

  protected void directiveStatusChanged() {
    // Back to the root so the rebuild does not try to keep a group from the old grouping.
    currentGroup = treeRoot;
    buildTree();
    fireTableDataChanged();
  }

  protected Row createNewRow(int row) {
    return new GroupRow(row);
  }

  // TableModelFilter Methods //////////////////////////////////////////

  public int getModelRow(int row) {
    return super.getModelRow(row + currentGroup.getStartIndex());
  }

  public int getMappedRow(int row) {
    // Maps through the sorted order, then accepts only rows inside the current group. Example:
    // start 10 with 5 rows maps sorted row 12 to 2 and 15 to -1.
    row = super.getMappedRow(row) - currentGroup.getStartIndex();
    return (row < 0 || row > getRowCount()) ? -1 :
        (row >= 0 && row < getRowCount() ? row : -1);
  }

  // Other Methods /////////////////////////////////////////////////////

  public int getRawModelRow(int row) {
    // Skips the group offset and maps a row of the full sorted view.
    return super.getModelRow(row);
  }

  /**
   * Returns the TreeModel representing the current grouping.
   */
  public TreeModel getTreeModel() {
    return treeModel;
  }

  public GroupNode getCurrentGroup() {
    return currentGroup;
  }

  public void setCurrentGroup(GroupNode node) {
    currentGroup = node;
    fireTableDataChanged();
  }

  protected void buildTree() {
    // clear tree, unlink nodes
    treeRoot.removeAllChildren();
    treeRoot.setSize(0);

    // build sorted viewToModel
    buildingNewTree = true;
    super.resetModelState();
    getViewToModel();
    buildingNewTree = false;

    // construct tree from sorted viewToModel
    if (columnDirectives.size() > 0 && viewToModel.length > 0) {
      int last_start = 0;
      GroupRow prev_row = (GroupRow)viewToModel[0];

      // create nodes when not in same group and add to tree
      for (int i = 1; i < viewToModel.length; i++) {
        GroupRow row = (GroupRow)viewToModel[i];
        if (!row.inSameGroup(prev_row)) {
          GroupNode group = new GroupNode(last_start, i - last_start);
          addNodeToTree(group, prev_row);
          last_start = i;
        }
        prev_row = row;
      }
      GroupNode group = new GroupNode(last_start, viewToModel.length - last_start);
      addNodeToTree(group, prev_row);
    } else { // hasDirectives() == false or viewToModel.length == 0
      // Without directives the root alone covers every row.
      treeRoot.setSize(viewToModel.length);
    }

    // check if current is still in new tree
    if (currentGroup != treeRoot) {
      // The old group is matched by its detail string among the root's direct children only; if
      // none matches, the root is used.
      GroupNode new_node = null;
      String cdetail = currentGroup.getDetail();
      Enumeration en = treeRoot.children();
      while (en.hasMoreElements()) {
        GroupNode node = (GroupNode)en.nextElement();
        if (cdetail.equals(node.getDetail())) {
          new_node = node;
          break;
        }
      }
      currentGroup = new_node != null ? new_node : treeRoot;
    }

    // Tell tree listeners the whole tree was replaced.
    treeModel.nodeStructureChanged(treeRoot);
  }

  protected void addNodeToTree(GroupNode leaf, Row row) {
    // search/build path to leaf from root
    GroupNode node = treeRoot;
    // One tree level per directive, in priority order. Levels above the last are created with the
    // leaf's start index and size 0; the last level is the leaf itself, labelled with the value.
    int num_groups = columnDirectives.size();
    for (int i = 0; i < num_groups; i++) {
      // find or create the level
      GroupDirective directive = (GroupDirective)columnDirectives.get(i);
      int column = directive.getColumn();
      int bin = directive.getBin();
      Object obj = tableModel.getValueAt(row.getModelIndex(), column);
      // A non-null cell must be a Date when the directive has a bin.
      String val = obj == null ? String.valueOf(obj) :
                   (bin == 0 ? obj.toString() : createBinString((Date)obj, bin));
      GroupNode child = node.getLastChild(val);

      if (child == null) { // need to create level
        if (i < num_groups - 1) {
          child = new GroupNode(val, leaf.getStartIndex(), 0);
        } else {
          leaf.setUserObject(val);
          child = leaf;
        }
        node.add(child);
        child.buildDetail(tableModel.getColumnName(column));
      }

      // advancement
      node = child;
    }
  }

  protected String createBinString(Date date, int bin) {
    // Uses the default time zone. Example: day 5 at 14:37 with bin 15 gives "05/1430-1444".
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    int minute_rounded = cal.get(Calendar.MINUTE);
    minute_rounded -= minute_rounded % bin;
    return MessageFormat.format("{0,number,00}/{1,number,00}{2,number,00}-{1,number,00}{3,number,00}",
          new Integer(cal.get(Calendar.DATE)),
          new Integer(cal.get(Calendar.HOUR_OF_DAY)),
          new Integer(minute_rounded),
          new Integer(minute_rounded + bin - 1));
  }

  // Inner Classes /////////////////////////////////////////////////////

  /**
   * Table Model Row for use with GroupedTableModel.
   */
  protected class GroupRow extends Row {

    protected GroupRow(int index) {
      super(index);
    }

    /**
     * Overrides the SortedTableModel.Row compareTo method to limit the
     * search to just the grouping columns of the TableModel.
     */
    public int compareTo(Object o) {
      int row1 = modelIndex;
      int row2 = ((Row)o).getModelIndex();

      // Outside a rebuild only the levels down to the current group are compared.
      int num_groups = buildingNewTree ?
                       columnDirectives.size() : currentGroup.getLevel();

      for (int i = 0; i < num_groups; i++) {
        GroupDirective directive = (GroupDirective)columnDirectives.get(i);
        // Only the last compared level uses exact values; the levels above compare by bin, so rows
        // inside one bin are ordered by exact value.
        boolean precise = i == num_groups - 1;

        // get value object
        int comparison = compareHelper(row1, row2, directive, precise);

        if (comparison != 0) {
          return directive.isDescending() ? -comparison : comparison;
        }
      }
      return 0;
    }

    /**
     * Compares both rows on every grouping column, using the bins,
     * to determine if they are of the same group.
     */
    public boolean inSameGroup(Row row) {
      // Every directive is compared by bin here, so rows in the same bin share a group even though
      // compareTo ordered them exactly.
      int num_groups = columnDirectives.size();
      for (int i = 0; i < num_groups; i++) {
        GroupDirective directive = (GroupDirective)columnDirectives.get(i);
        // get value object
        if (compareHelper(modelIndex, row.getModelIndex(), directive, false) != 0) {
          return false;
        }
      }
      return true;
    }

  // Private Methods ///////////////////////////////////////////////////

    private int compareByBin(Date d1, Date d2, int bin) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(d1);
      int min = cal.get(Calendar.MINUTE);
      cal.set(Calendar.MINUTE, min - min % bin);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      d1 = cal.getTime();

      cal.setTime(d2);
      int minute = cal.get(Calendar.MINUTE);
      cal.set(Calendar.MINUTE, minute - minute % bin);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      d2 = cal.getTime();

      return d1.compareTo(d2);
    }

    private int compareHelper(int row1,
                              int row2,
                              GroupDirective directive,
                              boolean precise) {
      int column = directive.getColumn();
      Object o1 = tableModel.getValueAt(row1, column);
      Object o2 = tableModel.getValueAt(row2, column);

      if (o1 == null || o2 == null) {
        // Here a null sorts after any value, the reverse of SortedTableModel.Row.
        return o1 != null ? -1 : (o2 != null ? 1 : 0);
      }
      if (! precise) {
        int bin = directive.getBin();
        if (bin > 0) {
          // Binned comparison needs Date values.
          return compareByBin((Date) o1, (Date) o2, bin);
        }
      }

      return getComparator(column).compare(o1, o2);
    }

  } // end GroupRow
}
