package com.misarel.genlib.awt;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * A Panel which always reports its minimum, preferred and maximum sizes
 * as the preferred size of the Component being added.
 * <p>
 * This panel uses a BorderLayout to center the Component
 * if the panel area is larger than the Component area.
 */
public class FixedPanel extends JComponent {

    public FixedPanel(JComponent comp) {
	setLayout(new BorderLayout());
	add(comp, BorderLayout.CENTER);
	// The sizes are taken once, here. Later changes to the child's preferred size do not resize
	// this panel.
	Dimension dim = comp.getPreferredSize();
	setMinimumSize(	dim);
	setPreferredSize(dim);
	setMaximumSize(	dim);
    }

}
