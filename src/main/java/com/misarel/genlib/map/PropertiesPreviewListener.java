package com.misarel.genlib.map;

/**
 * Provides the means to refresh the display with changed user input
 * properties without accepting the changes.
 *
 * @see PropertiesDialog
 */
public interface PropertiesPreviewListener {
    /**
     * Invoked when the gui based user input properties change and require a
     * "Preview" to allow the user to see the effect on the display.  It is
     * the responsibility of the implementing class to support this behavior.
     * After informing this listener of the preview operation, the calling
     * dialog performs the standard map component repaint so in simple cases
     * there's nothing the implementing class needs to do.
     */
    public void previewNewProperties ();
}
