package com.misarel.genlib.map.layers;

import com.misarel.genlib.transform.Graphics3D;

import java.awt.Color;

/**
 * BackgroundLayer represents the background of the image.
 * <br>
 * Currently this just paints the background color to the image.
 *
 */
public class BackgroundLayer
    extends AbstractLayer
{
    /**
     * Creates a new instance of BackgroundLayer.
     */
    public BackgroundLayer() {
        // "visible", "thickness" and the label properties are removed, so getConfigParams writes
        // only color and stacking.priority, and isVisible always reports false unless "visible" is
        // set again.
        super("Background");
        // The default color...
        Color backColor = new Color(150, 200, 255);
        putProperty("color", backColor);
        removeProperty("visible");
        removeProperty("thickness");
        removeProperty("labels.visible");
        removeProperty("labels.color");
        removeProperty("labels.font");
    }

    /**
     * Paints the background.
     *
     * @param g the graphics object
     */
    @Override
    public void paint(Graphics3D g) {
        if (g == null) {
            return;
        }
        // The whole surface is filled with the "color" property; a null graphics paints nothing.
        g.clearScreen(getColor());
    }

}
