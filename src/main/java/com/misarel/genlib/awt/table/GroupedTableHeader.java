/*
 * Decorates another header renderer so that each grouped column's label carries a small square
 * whose size falls with the column's grouping priority. The renderer asks the grouped model for
 * the directive of the model column, and the Dot icon paints the wrapped label's own icon first
 * and the square after it.
 */
package com.misarel.genlib.awt.table;

import com.misarel.genlib.awt.table.models.GroupedTableModel;
import com.misarel.genlib.awt.table.models.util.SortDirective;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class GroupedTableHeader implements TableCellRenderer {
	/*========================================================
	 * PROTECTED VARIABLES
	 *========================================================*/
	protected final GroupedTableModel tableModel;
	protected final TableCellRenderer defaultRenderer;
	
	
	/*========================================================
	 * CONSTRUCTOR
	 *========================================================*/
	public GroupedTableHeader(GroupedTableModel model) { this(model, new JTableHeader().getDefaultRenderer()); }
	public GroupedTableHeader(GroupedTableModel model, TableCellRenderer render) {
		tableModel = model;
		defaultRenderer = render;
	}
	
	
	/*========================================================
	 * TABLECELL RENDERER METHOD
	 *========================================================*/
	public Component getTableCellRendererComponent(final JTable table, 
			final Object value, final boolean is_selected, final boolean has_focus, final int row, final int column) {
		// The wrapped renderer does the base rendering. Its label is copied rather than changed,
		// so the icon and text position set here never stay on a component that renderer may hand
		// out again.
		Component c = defaultRenderer.getTableCellRendererComponent(table, value, is_selected, has_focus, row, column);
		
		if (c instanceof JLabel) {
			// Directives are keyed by model column, so the view index is converted first; a column
			// the user has moved keeps its dot.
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
	 * ACCESSOR METHODS
	 *========================================================*/
	public GroupedTableModel getTableModel() { return tableModel; }
	public TableCellRenderer getTableCellRenderer() { return defaultRenderer; }
	
	
	/*========================================================
	 * NESTED (DOT) CLASS
	 *========================================================*/
	protected static class Dot implements Icon {
        private final Icon picon;
        private final int size;
        private final int priority;
        
        protected Dot(Icon picon, int size, int priority) {
        	this.picon = picon;
        	this.size = size;
        	this.priority = priority;
        }
        
        public void paintIcon(final Component c, final Graphics g, final int x, int y) {
        	if (picon != null) {
        		picon.paintIcon(c, g, x, y);
        		// Shifts the drawing origin past the wrapped icon plus a 4-pixel gap, the same gap
        		// getIconWidth counts. The shift is undone at the end, so the caller's Graphics
        		// comes back unmoved.
        		g.translate(picon.getIconWidth() + 4, 0);
        	}
                
        	Color color = (c == null) ? java.awt.Color.GRAY : c.getBackground();
        	
        	//Position the dot
        	int ox = (size >> 1) + 1;
        	// Each priority step shrinks the side by a factor of 0.8, truncated. With a 12-point
        	// font, ox is 7, so priorities 0, 1 and 2 give sides of 7, 5 and 4 pixels.
        	int dx = (int) (ox * Math.pow(0.8, priority));
        	int dy = dx;
        	// Lowers the square toward the bottom of the icon and raises it by half the shrinkage,
        	// so smaller squares stay centred. For size 12 with side 5, this is 10 minus 1 minus
        	// 1, so y plus 8.
        	y += ((5 * size) / 6) - 1 - ((ox - dx) >> 1);
        	
        	//Paint the dot
        	g.translate(x, y);
        	// The bottom and right edges are drawn lighter, and the top and left edges darker,
        	// than the component background, so the square looks sunken.
        	g.setColor(color.brighter());
        	g.drawLine(0, 0, dx, 0);
        	g.drawLine(dx, 0, dx, -dy);
        	g.setColor(color.darker());
        	g.drawLine(0, -dy, dx, -dy);
        	g.drawLine(0, 0, 0, -dy);
        	g.setColor(color);
        	g.translate(-x, -y);
        	
        	//Undo the offset for the picon passed in via constructor
        	if (picon!= null) {
        		g.translate(-picon.getIconWidth() - 4, 0);
        	}
        }
            
        public int getIconHeight() { return size; }
        public int getIconWidth() { return (picon != null) ? picon.getIconWidth() + 4 + size : size; }
    }
    
    
	/*========================================================
	 * PROTECTED UTILITY METHODS
	 *========================================================*/
	protected Icon getHeaderRendererIcon(int column, Icon picon, int size) {
		SortDirective dir = tableModel.getDirective(column);
		// This is an identity test against the shared empty directive: ungrouped columns keep the
		// wrapped icon, which may be null.
		if (dir == SortDirective.EMPTY_DIRECTIVE) return picon;
		
		return new Dot(picon, size, tableModel.getDirectivePriority(dir));
	}
}
