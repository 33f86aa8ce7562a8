/*
 * Non-modal dialog that shows a progress bar, a status line and an "n of total completed" line.
 * The constructor builds the dialog, centers it and shows it. Callers then push values through
 * setTotalRecords, updateProgress and updateStatus or setStatus. Cancelling only sets a flag, from
 * the Cancel button or the window close box, and the caller must poll cancelWasRequested.
 */
package com.misarel.genlib.au;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressMeter extends JDialog 
  implements ActionListener, WindowListener, FeedbackInterface {

    private JButton bCancel;
    private JProgressBar pBar;
    private JLabel lProgress;
    private JLabel lStatus;
    private int numRecs = 0;
    private boolean cancelRequested = false;

    public ProgressMeter(Frame o, String title) {
	this(o, title, 0);
    }

    /**
     * The bar's range is 0..nr. When nr <= 0, a line of spaces is shown instead of "0 of 0
     * completed".
     */
    public ProgressMeter(Frame o, String title, int nr) {
	super(o, title, false);
	// The close box does not close the dialog; windowClosing turns it into a cancel request
	// instead.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	numRecs = nr;
	String lpStr = "0 of "+numRecs+" completed";
	if(nr <= 0) 
	    lpStr = "             ";
	pBar = new JProgressBar(0, numRecs);
	lProgress = new JLabel(lpStr);
	lStatus = new JLabel();
	JPanel lPanel = new JPanel(new GridLayout(2, 1));
	lPanel.add(lStatus);
	lPanel.add(lProgress);
	JPanel cPanel = new JPanel(new BorderLayout());
	cPanel.add(pBar, "North");
	cPanel.add(lPanel, "South");
	JPanel bPanel = new JPanel();
	bPanel.add(bCancel = new JButton("Cancel"));
	bCancel.addActionListener(this);
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(new JPanel(), "North");
	getContentPane().add(cPanel, "Center");
	getContentPane().add(bPanel, "South");
	addWindowListener(this);
	setSize(400, 125);
	centerDialog();
	// Shown here, so the dialog is already visible when the constructor returns. Because it is
	// non-modal, the call does not block.
	show();
    }

    /**
     * Sets the bar maximum and the total shown in the text, but the label itself changes only on
     * the next updateProgress.
     */
    public void setTotalRecords(int num) {
	pBar.setMaximum(num);
	numRecs = num;
    }

    public void hideBar(boolean hide) {
	pBar.setVisible(!hide);
    }

    /**
     * With numRecs 10, updateProgress(3) sets the bar to 3 and the text to "3 of 10 completed".
     */
    public void updateProgress(int num) {
	pBar.setValue(num);
	lProgress.setText(""+num+" of "+numRecs+" completed");
    }

    /** FeedbackInterface: the status is shown as the meter's status. */
    public void setStatus(String str) {
        updateStatus(str);
    }

    public void updateStatus(String str) {
	// Null keeps the previous status text.
	if(str == null) return;
	lStatus.setText(str);
    }

    public void actionPerformed(ActionEvent e) {
	Object src = e.getSource();
	if(src == bCancel) {
	    // Nothing is stopped here. The flag is never cleared, so once it is set every later poll
	    // sees a cancel.
	    cancelRequested = true;
	}
    }

    public boolean cancelWasRequested() {
	return cancelRequested;
    }

    /**
     * The origin is fixed at (0,0), so the dialog is centred on the screen. For a 1920x1080 screen
     * and a 400x125 dialog, x = 960-200 = 760 and y = 540-62 = 478, using integer halves.
     */
    protected void centerDialog() {

	    Dimension frameSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Point frameLoc = new Point(0, 0);
	    Dimension mySize = getSize();
	    int x = (frameLoc.x + frameSize.width/2) - mySize.width/2;
	    int y = (frameLoc.y + frameSize.height/2) - mySize.height/2;
	    setBounds(x, y, mySize.width, mySize.height);
    }

    public void windowClosing(WindowEvent e) { cancelRequested=true; }
    public void windowIconified(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowOpened(WindowEvent e) { }
    public void windowClosed(WindowEvent e) { }
    public void windowActivated(WindowEvent e) { }
    public void windowDeactivated(WindowEvent e) { }

}
