/*
 * Decorates another header renderer with a sort arrow on each sorted column, and turns header
 * clicks into sort directives on a SortedTableModel. A click cycles the direction of the clicked
 * model column. Unless Ctrl is held, the click first clears every directive, so plain clicks sort
 * by one column and Ctrl-clicks build a multi-column sort. The renderer reads the same directives
 * back to pick each arrow's direction, and a size that falls with priority.
 */
package com.misarel.genlib.awt.table;

import com.misarel.genlib.awt.table.models.SortedTableModel;
import com.misarel.genlib.awt.table.models.util.SortDirective;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SortedTableHeader implements TableCellRenderer, MouseListener {
	/*========================================================
	 * PROTECTED VARIABLES
	 *========================================================*/
	protected final SortedTableModel tableModel;
	protected final TableCellRenderer defaultRenderer;
	
	
	/*========================================================
	 * CONSTRUCTOR
	 *========================================================*/
	public SortedTableHeader(SortedTableModel model) { this(model, new JTableHeader().getDefaultRenderer()); }
	public SortedTableHeader(SortedTableModel model, TableCellRenderer render) {
		tableModel = model;
		defaultRenderer = render;
	}
	
	
	/*========================================================
	 * TABLECELL RENDERER METHOD
	 *========================================================*/
	public Component getTableCellRendererComponent(final JTable table, 
			final Object value, final boolean is_selected, final boolean has_focus, final int row, final int column) {
		// As in the group header, the wrapped label is copied rather than changed, and the text is
		// placed on the left so the arrow follows it.
		Component c = defaultRenderer.getTableCellRendererComponent(table, value, is_selected, has_focus, row, column);
		
		if (c instanceof JLabel) {
			int model_column = table.convertColumnIndexToModel(column);
			JLabel lbl = (JLabel) c;
			JLabel l = new JLabel(lbl.getText());
			l.setFont(lbl.getFont());
			l.setBorder(lbl.getBorder());
			l.setHorizontalAlignment(lbl.getHorizontalAlignment());
			l.setVerticalAlignment(lbl.getVerticalAlignment());
			l.setHorizontalTextPosition(SwingConstants.LEFT);
			l.setIcon(getHeaderRendererIcon(model_column, lbl.getIcon(), lbl.getFont().getSize()));
			return l;
		}
		
		return c;
	}
	
	
	/*========================================================
	 * MOUSE LISTENER METHODS
	 *========================================================*/
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {
		JTableHeader header = (JTableHeader) e.getSource();
		TableColumnModel column_model = header.getColumnModel();
		// The click's x picks a view column, which is -1 past the last column; the column model
		// then gives that column's model index.
		int view_column = column_model.getColumnIndexAtX(e.getX());
		
		if (view_column != -1) {
			int column = column_model.getColumn(view_column).getModelIndex();
            // The direction is read before any clearing, so the cycle continues from the column's
            // previous state.
            int status = tableModel.getDirective(column).getDirection();
            
            if (!e.isControlDown()) tableModel.clearDirectives();
            
            status += e.isShiftDown() ? -1 : 1;
            // Steps through -1, 0 and 1 in a cycle, and the +4 keeps the operand positive because
            // Java's % keeps the sign of the dividend. A plain click goes 0 to 1, 1 to -1 and -1
            // to 0. With Shift, 0 goes to -1, -1 to 1 and 1 to 0; for example, (-1 - 1 + 4) % 3 -
            // 1 = 1.
            status = ((status + 4) % 3) - 1;
            SortDirective sdir = new SortDirective(column, status);
            tableModel.addDirective(sdir);
		}
	}
	
	
	/*========================================================
	 * ACCESSOR METHODS
	 *========================================================*/
	public SortedTableModel getTableModel() { return tableModel; }
	public TableCellRenderer getTableCellRenderer() { return defaultRenderer; }
	
	
	/*========================================================
	 * NESTED (ARROW) CLASS
	 *========================================================*/
	protected class Arrow implements Icon {
        private final Icon picon;
        private final boolean descending;
        private final int size;
        private final int priority;
        
        protected Arrow(Icon picon, boolean descending, int size, int priority) {
        	this.picon = picon;
        	this.descending = descending;
        	this.size = size;
        	this.priority = priority;
        }
        
        public void paintIcon(final Component c, final Graphics g, final int x, int y) {
        	if (picon != null) {
                picon.paintIcon(c, g, x, y);
                g.translate(picon.getIconWidth() + 4, 0);
            }
                
        	Color color = (c == null) ? java.awt.Color.GRAY : c.getBackground();
        	
        	//Position the arrow
        	int ox = (size >> 1) + 1;
        	// Priority shrinks the arrow by a factor of 0.8 per step, as the group dot does; size
        	// 12 gives ox 7 and, at priority 0, dx 7.
        	int dx = (int) (ox * Math.pow(0.8, priority));
        	int dy = descending ? dx : -dx;
        	// Places the arrow so both directions cover the same rows. With size 12 at priority 0,
        	// a descending arrow has its base at y + 2 and its tip at y + 9, and an ascending one
        	// has its base at y + 9 and its tip at y + 2.
        	y += ((5 * size) / 6) - 1 + (descending ? -dy : 0) - ((ox - dx) >> 1);
        	int shift = descending ? 1 : -1;
        	
        	//Paint the arrow
        	g.translate(x, y);
            g.setColor(color.darker());
            g.drawLine(dx >> 1, dy, 0, 0);
            // Each side is drawn twice, the second time one pixel further in the direction the
            // arrow points, to thicken it.
            g.drawLine(dx >> 1, dy + shift, 0, shift);
            g.setColor(color.brighter());
            g.drawLine(dx >> 1, dy, dx, 0);
            g.drawLine(dx >> 1, dy + shift, dx, shift);
            
            // The base line is drawn darker for descending arrows and lighter for ascending ones.
            if (descending) {
            	g.setColor(color.darker().darker());
            } else {
            	g.setColor(color.brighter().brighter());
            }
            
            g.drawLine(dx, 0, 0, 0);
            g.setColor(color);
            g.translate(-x, -y);

            //Undo the offset for the picon passed in via constructor
            if (picon!= null) {
            	g.translate(-picon.getIconWidth() - 4, 0);
            }
        }
            
        public int getIconHeight() { return size; }
        public int getIconWidth() { return size; }
    }
    
    
	/*========================================================
	 * PROTECTED UTILITY METHODS
	 *========================================================*/
	protected Icon getHeaderRendererIcon(int column, Icon picon, int size) {
		SortDirective dir = tableModel.getDirective(column);
		// An unsorted column keeps the wrapped renderer's icon. When this renderer wraps a
		// GroupedTableHeader, that icon is the group dot, and the arrow paints it first.
		if (dir == SortDirective.EMPTY_DIRECTIVE) return picon;
		
		return new Arrow(picon, dir.isDescending(), size, tableModel.getDirectivePriority(dir));
	}
}
