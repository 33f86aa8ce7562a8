package com.misarel.genlib.awt;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

/**
 *  Simple icon button which doesn't really look like a button --
 *  it displays the supplied icon with a bevel border and no filled
 *  content area. The icon becomes "bleached" when the button is pressed.
 *
 */
public class SimpleButton extends JButton { 

/*=====================================================================
  Constructor Section
 =====================================================================*/

 /**
  *  Creates a new simple button for the supplied icon.
  *
  *@param  icon The icon to use on the button
  */
	public SimpleButton(ImageIcon icon) {
		super(icon);
		// With ToggleButtonModel, each click flips the button's selected state, and that state
		// stays until the next click.
		setModel(new JToggleButton.ToggleButtonModel());                  // Causes the button to stay pressed
		setFocusPainted(false);												    // Don't paint the focus
		setContentAreaFilled(false);										   // Don't paint the button
	   setBorder(new BevelBorder(BevelBorder.RAISED));                 // Create the border
		// The icon shown while the button is held down is the same image lightened by the default
		// 50%.
		ImageIcon bicon = new ImageIcon(BleachImageFilter.createBleachedImage(icon.getImage()));
		setPressedIcon(bicon);
	}
}
