/*
 * Makes a JButton act as a toggle: selecting it shows a lowered bevel and the icon made by
 * BleachImageFilter, and deselecting it restores the raised bevel and the original icon.
 */
package com.misarel.genlib.awt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

public class SimpleToggleButton extends JButton implements ItemListener
	{
	private ImageIcon normalIcon;
	private ImageIcon bleachedIcon;
	
	
	public SimpleToggleButton(ImageIcon icon)
		{
		super(icon);
		// A toggle model makes each click flip the selected state and fire the item events handled
		// below.
		setModel(new JToggleButton.ToggleButtonModel());
		addItemListener(this);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setBorder(new BevelBorder(BevelBorder.RAISED));
		normalIcon = icon;
		bleachedIcon = new ImageIcon(BleachImageFilter.createBleachedImage(icon.getImage()));
		}
	
	
	public void itemStateChanged(ItemEvent evt)
		{
		ButtonModel bm = getModel();
		if (bm.isSelected())
			{
			// The identity check leaves any icon set elsewhere in place.
			if (getIcon() == normalIcon)
				{
				setBorder(new BevelBorder(BevelBorder.LOWERED));
				setIcon(bleachedIcon);
				}
			}
		else
			{
			if (getIcon() == bleachedIcon)
				{
				setBorder(new BevelBorder(BevelBorder.RAISED));
				setIcon(normalIcon);
				}
			}
		}
	}
