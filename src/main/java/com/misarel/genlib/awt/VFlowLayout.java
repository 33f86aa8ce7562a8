/*
 * Lays components out top to bottom in columns. layoutSize reports the size of a single column.
 * layoutContainer places components at column-relative y values and starts a new column when the
 * next one will not fit. placeColumn then moves each finished column down for the alignment and
 * centres each component within the column's width. Both work under the container's tree lock.
 */
package com.misarel.genlib.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout turned on its side: components are laid top to bottom, and a
 * new column is started when the container's height runs out. FlowLayout's
 * LEFT (or LEADING) aligns to the top, RIGHT (or TRAILING) to the bottom and
 * CENTER to the middle.
 */
public class VFlowLayout extends FlowLayout {

   public VFlowLayout() {
      this(CENTER);
   }

   public VFlowLayout(int align) {
      super(align);
   }

   public Dimension preferredLayoutSize(Container target) {
      return layoutSize(target, true);
   }

   public Dimension minimumLayoutSize(Container target) {
      return layoutSize(target, false);
   }

   /**
    * Sizes all visible components as one column. For example, heights 20 and 30 with vgap 5 give
    * 55, plus the insets and a vgap above and below.
    */
   protected Dimension layoutSize(Container target, boolean preferred) {
      synchronized (target.getTreeLock()) {
         Dimension dim = new Dimension(0, 0);
         boolean first = true;
         for (int i = 0; i < target.getComponentCount(); i++) {
            Component c = target.getComponent(i);
            if (c.isVisible()) {
               Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
               dim.width = Math.max(dim.width, d.width);
               // The gap is counted only between components, not before the first.
               dim.height += d.height + (first ? 0 : getVgap());
               first = false;
            }
         }
         Insets insets = target.getInsets();
         dim.width += insets.left + insets.right + getHgap() * 2;
         dim.height += insets.top + insets.bottom + getVgap() * 2;
         return dim;
      }
   }

   public void layoutContainer(Container target) {
      synchronized (target.getTreeLock()) {
         Insets insets = target.getInsets();
         // The height a column may use, inside the insets and outer vertical gaps.
         int maxHeight = target.getHeight() - (insets.top + insets.bottom + getVgap() * 2);
         int x = insets.left + getHgap();
         // y is relative to the column's top; placeColumn adds the real top offset afterwards.
         int y = 0;
         int colWidth = 0;
         int colStart = 0;
         int n = target.getComponentCount();
         for (int i = 0; i < n; i++) {
            Component c = target.getComponent(i);
            if (c.isVisible()) {
               Dimension d = c.getPreferredSize();
               c.setSize(d.width, d.height);
               // The y > 0 test keeps a component taller than maxHeight alone in a column instead
               // of starting empty columns.
               if (y > 0 && y + d.height > maxHeight) {
                  placeColumn(target, x, colWidth, maxHeight - y, colStart, i);
                  x += colWidth + getHgap();
                  y = 0;
                  colWidth = 0;
                  // The column to close covers indices colStart up to but not including i;
                  // placeColumn skips invisible ones in that range.
                  colStart = i;
               }
               if (y > 0) {
                  y += getVgap();
               }
               c.setLocation(x, y);
               y += d.height;
               colWidth = Math.max(colWidth, d.width);
            }
         }
         // Closes the last column; with no visible components nothing is moved.
         placeColumn(target, x, colWidth, maxHeight - y, colStart, n);
      }
   }

   /** Moves a finished column's components down by the alignment's share of the room left. */
   protected void placeColumn(Container target, int x, int width, int room, int start, int end) {
      int top = target.getInsets().top + getVgap();
      int align = getAlignment();
      // With room 40, CENTER moves the column down 20, RIGHT or TRAILING 40, and other alignments
      // 0. Room is negative for a lone over-tall component, which moves it up.
      if (align == CENTER) {
         top += room / 2;
      }
      else if (align == RIGHT || align == TRAILING) {
         top += room;
      }
      for (int i = start; i < end; i++) {
         Component c = target.getComponent(i);
         if (c.isVisible()) {
            // A 30-wide component in a 50-wide column is shifted right by 10.
            c.setLocation(x + (width - c.getWidth()) / 2, c.getY() + top);
         }
      }
   }
}
