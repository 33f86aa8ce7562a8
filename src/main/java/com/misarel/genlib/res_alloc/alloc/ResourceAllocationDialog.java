/*
 * Builds a priority hierarchy of up to seven levels in a Swing dialog and runs a resource
 * allocation with it on a background thread. Five parallel lists, indexed by level, tie each
 * level's combo box to its two argument labels and two text fields. Choosing an item in a box
 * calls setFields, which relabels, enables and pre-fills that level's arguments. The Run button
 * checks every level with checkCurrentAlgorithm and turns the rows above the first <None> into
 * priority-function objects. It hands the resulting hierarchy to the ResourceAllocation and
 * registers this dialog for progress and completion callbacks, then closes the dialog when the
 * worker thread ends. File menu items save and load the level settings as a serialized list, and
 * preset menu items fill the levels, then apply the Revision/Extension checkbox.
 */
package com.misarel.genlib.res_alloc.alloc;

import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionAccruedDelay;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionAccruedDelayMinusConflictCount;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionAirborneStatus;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionAllocationPriorityNumber;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionAvgMajorAllocationDelay;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionAvgMajorTotalDelay;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionCancelledCredits;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionCtlResourceTime;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionEarliestFileTime;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionEarliestSlotTime;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionEstResourceTime;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionExemptAndEstResTime;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionExemptStatus;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionHardTrafficClass;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionHasFiledPlan;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionHierarchy;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionLeastTotalDwell;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionMostImbalancedResource;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionMostTotalDwell;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionPreviouslyControlled;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionRandom;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionSchedResourceTime;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionTrafficClassDev;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog for CRRAT that specifies the rationing algorithm
 */
public class ResourceAllocationDialog extends JDialog implements AllocationListenerInterface
{
    /*  Constants */
    public static final String LABEL_NONE = "<None>";
    /**
     * Each label is both the text shown in every combo box and the key that setFields and
     * runButtonActionPerformed match with equals. Saved files store these same strings, so
     * renaming one stops older files from selecting that row. The label array below holds all 23
     * labels and sets the order they appear in the drop-down.
     */
    public static final String LABEL_AIRBORNE = "Airborne Status";
    public static final String LABEL_EXEMPT = "Exempt Status";
    public static final String LABEL_EXEMPT_AND_EXPECTED_RES_TIME = "Exempt And Earliest Expected Res. Time";
    public static final String LABEL_PREVIOUS_PRIORITY = "Previously Allocated Priority Rank";
    public static final String LABEL_CONTROLLED_RESOURCE_TIME = "Earliest Controlled Resource Time";
    public static final String LABEL_DEMANDED_TIME_SLOT = "Earliest Demanded Time Interval";
    public static final String LABEL_EXPECTED_RES_TIME = "Earliest Expected Resource Time";
    public static final String LABEL_FILE_TIME = "Earliest Flight Plan File Time";
    public static final String LABEL_SCHEDULED_RES_TIME = "Earliest Scheduled Resource Time";
    public static final String LABEL_FILED_PLAN = "Has Filed Flight Plan";
    public static final String LABEL_HARD_TRAFFIC_CLASS = "Hard Traffic Class";
    public static final String LABEL_TRAFFIC_CLASS_DEV = "Highest Traffic Class Deviation";
    public static final String LABEL_DWELL_LEAST = "Least Resource Dwell";
    public static final String LABEL_DWELL_MOST = "Most Resource Dwell";
    public static final String LABEL_ACCRUED = "Most Accrued Delay";
    public static final String LABEL_ACCRUED_MINUS_CONFLICT = "Accrued Delay Minus Conflict Count";
    public static final String LABEL_MOST_IMBALANCED_RESOURCE = "Most Imbalanced Resource";
    public static final String LABEL_MAJOR_ALLOCATION_DELAY = "Most Avg. Allocation Delay By Major";
    public static final String LABEL_MAJOR_TOTAL_DELAY = "Most Avg. Total Delay By Major";
    public static final String LABEL_CANCELED_CREDITS = "Most Cancelled Flight Credits";
    public static final String LABEL_CONTROLLED = "Previously Controlled";
    public static final String LABEL_RANDOM = "Random Flight Selection";

    /*  Array of algorithm names */
    public static final String[] PRIORITY_FUNCTION_LABELS = {LABEL_NONE, LABEL_ACCRUED_MINUS_CONFLICT,
            LABEL_AIRBORNE, LABEL_CONTROLLED_RESOURCE_TIME, LABEL_DEMANDED_TIME_SLOT, LABEL_EXPECTED_RES_TIME,
            LABEL_FILE_TIME, LABEL_SCHEDULED_RES_TIME, LABEL_EXEMPT, LABEL_EXEMPT_AND_EXPECTED_RES_TIME,
            LABEL_FILED_PLAN, LABEL_HARD_TRAFFIC_CLASS, LABEL_TRAFFIC_CLASS_DEV, LABEL_DWELL_LEAST, LABEL_DWELL_MOST,
            LABEL_ACCRUED, LABEL_MAJOR_ALLOCATION_DELAY, LABEL_MAJOR_TOTAL_DELAY, LABEL_CANCELED_CREDITS,
            LABEL_MOST_IMBALANCED_RESOURCE, LABEL_CONTROLLED, LABEL_PREVIOUS_PRIORITY, LABEL_RANDOM};

    // Variables declaration
    private JMenuItem accruedMi;

    /**
     * Index i holds the combo box for level i + 1. The four lists below use the same index, so all
     * five lists must hold seven entries in the same level order. Every loop in the class walks
     * comboBoxList.size() and fetches the matching entry from the other lists by that index.
     */
    private ArrayList comboBoxList = new ArrayList();

    /**
     * Labels naming each level's first argument; setFields rewrites their text and enabled state,
     * and reviseExtendMiActionPerformed copies them between levels.
     */
    private ArrayList label1List = new ArrayList();

    /**
     * Labels for each level's second argument; in every branch of setFields they show "Not
     * Applicable:" and stay disabled.
     */
    private ArrayList label2List = new ArrayList();

    /**
     * First argument text per level; its enabled state is what checkCurrentAlgorithm uses to
     * decide whether a level needs a value at all.
     */
    private ArrayList field1List = new ArrayList();

    /**
     * Second argument text per level; checked and saved like the first, but setFields never fills
     * it.
     */
    private ArrayList field2List = new ArrayList();

    private JPanel bottomPanel;

    private JPanel buttonPanel;

    private JButton cancelButton;

    private JMenuItem closeMi;

    private JMenu defaultMenu;

    private JSeparator defaultMenuSep;

    private JMenuItem fcfsMi;

    private JMenu fileMenu;

    private JSeparator fileMenuSep;

    private JMenuItem filedMi;

    private JMenuItem fsfsMi;

    private JMenuItem leastDwellMi;

    /**
     * Each of the seven levels has one combo box, a "Level n:" label, two argument labels and two
     * text fields; code other than initComponents and setCRRATFonts reaches them through the lists
     * above.
     */
    private JComboBox level1Cb;

    private JLabel level1Field1Label;

    private JTextField level1Field1Tf;

    private JLabel level1Field2Label;

    private JTextField level1Field2Tf;

    private JLabel level1Label;

    private JComboBox level2Cb;

    private JLabel level2Field1Label;

    private JTextField level2Field1Tf;

    private JLabel level2Field2Label;

    private JTextField level2Field2Tf;

    private JLabel level2Label;

    private JComboBox level3Cb;

    private JLabel level3Field1Label;

    private JTextField level3Field1Tf;

    private JLabel level3Field2Label;

    private JTextField level3Field2Tf;

    private JLabel level3Label;

    private JComboBox level4Cb;

    private JLabel level4Field1Label;

    private JTextField level4Field1Tf;

    private JLabel level4Field2Label;

    private JTextField level4Field2Tf;

    private JLabel level4Label;

    private JComboBox level5Cb;

    private JLabel level5Field1Label;

    private JTextField level5Field1Tf;

    private JLabel level5Field2Label;

    private JTextField level5Field2Tf;

    private JLabel level5Label;

    private JComboBox level6Cb;

    private JLabel level6Field1Label;

    private JTextField level6Field1Tf;

    private JLabel level6Field2Label;

    private JTextField level6Field2Tf;

    private JLabel level6Label;

    private JComboBox level7Cb;

    private JLabel level7Field1Label;

    private JTextField level7Field1Tf;

    private JLabel level7Field2Label;

    private JTextField level7Field2Tf;

    private JLabel level7Label;

    private JMenuItem loadMi;

    private JPanel mainPanel;

    private JMenuBar menubar;

    private JLabel minNotifLabel;

    /**
     * Holds whole minutes; the Run button parses it with Integer.parseInt, and formWindowActivated
     * overwrites it from the allocation each time the window is activated.
     */
    private JTextField minNotifTf;

    private JMenuItem mostDwellMi;

    /**
     * Uses the default 0 to 100 range, which matches the rounded percentage set in
     * progressStatusChanged.
     */
    private JProgressBar progressBar;

    private JMenuItem rbsMi;

    /**
     * Checkbox whose state decides whether level 1 is fixed to the previously allocated priority
     * rank and disabled.
     */
    private JCheckBoxMenuItem reviseExtendMi;

    private JMenuItem rouletteMi;

    /**
     * Disabled once a run starts and enabled again by allocationCompleteGui, so a second run
     * cannot start while one is under way.
     */
    private JButton runButton;

    private JMenuItem saveMi;

    private JSeparator separator1;

    private JSeparator separator2;

    private JSeparator separator3;

    private JSeparator separator4;

    private JSeparator separator5;

    private JSeparator separator6;

    private JMenuItem toadMi;

    private JMenuItem goldenMi;

    private JPanel topPanel;

    // End of variables declaration

    /** RBA algorithm to use to allocate resources */
    private ResourceAllocation resourceAllocation = null;

    /** Collection of flights to pass to rationing algorithm, null if not already defined */
    private Collection theFlights = null;

    /** Results of trial algorithm */
    private Map allocationResults = null;

    /** Default directory for (un)marshalling algorithms */
    private File defaultDirectory = null;

    /**
     * Creates new form ResourceAllocationDialog; the combo boxes are filled with all algorithm names and, if the
     * allocation already has a priority function, the default RBS hierarchy is selected.
     * 
     * @param parent
     *            parent GUI component
     * @param flight_list
     *            flight collection that is used to test the allocation algorithm, or null if not yet defined
     * @param res_alloc
     *            resource allocation algorithm that will be used
     * @param modal
     *            true if dialog box should be modal, false otherwise
     */
    public ResourceAllocationDialog(Frame parent, Collection flight_list, ResourceAllocation res_alloc, boolean modal)
    {
        // With modal set to true, setVisible(true) blocks the caller until closeDialog hides the
        // dialog.
        super(parent, modal);

        // res_alloc must not be null, because the constructor calls getPriorityFunction on it
        // below, and the run, cancel and window-activation handlers all use it; flight_list may be
        // null and is passed on as it is.
        resourceAllocation = res_alloc;
        theFlights = flight_list;

        // Creates every widget and registers the combo box item listeners; the level lists are
        // still empty when this returns.
        initComponents();

        // The lists are filled before any item is added to a combo box. Adding the first item to
        // an empty box selects it, which fires the item listener and calls setFields, and
        // setFields reads these lists.
        comboBoxList.add(level1Cb); // set all combo boxes
        comboBoxList.add(level2Cb);
        comboBoxList.add(level3Cb);
        comboBoxList.add(level4Cb);
        comboBoxList.add(level5Cb);
        comboBoxList.add(level6Cb);
        comboBoxList.add(level7Cb);

        label1List.add(level1Field1Label);
        label1List.add(level2Field1Label);
        label1List.add(level3Field1Label);
        label1List.add(level4Field1Label);
        label1List.add(level5Field1Label);
        label1List.add(level6Field1Label);
        label1List.add(level7Field1Label);

        label2List.add(level1Field2Label);
        label2List.add(level2Field2Label);
        label2List.add(level3Field2Label);
        label2List.add(level4Field2Label);
        label2List.add(level5Field2Label);
        label2List.add(level6Field2Label);
        label2List.add(level7Field2Label);

        field1List.add(level1Field1Tf);
        field1List.add(level2Field1Tf);
        field1List.add(level3Field1Tf);
        field1List.add(level4Field1Tf);
        field1List.add(level5Field1Tf);
        field1List.add(level6Field1Tf);
        field1List.add(level7Field1Tf);

        field2List.add(level1Field2Tf);
        field2List.add(level2Field2Tf);
        field2List.add(level3Field2Tf);
        field2List.add(level4Field2Tf);
        field2List.add(level5Field2Tf);
        field2List.add(level6Field2Tf);
        field2List.add(level7Field2Tf);

        // Gives all seven boxes the same 23 labels in array order. The row count set here replaces
        // the 10 set in initComponents, so the whole list opens without a scroll bar.
        for (int i = 0; i < comboBoxList.size(); i++) {
            for (int j = 0; j < PRIORITY_FUNCTION_LABELS.length; j++) {
                ((JComboBox)comboBoxList.get(i)).addItem(PRIORITY_FUNCTION_LABELS[j]);
            }

            ((JComboBox)comboBoxList.get(i)).setMaximumRowCount(PRIORITY_FUNCTION_LABELS.length);
        }

        // Only an allocation that already has a priority function gets the default four-level
        // hierarchy preselected; otherwise every level stays at <None>, the first item added.
        if (resourceAllocation.getPriorityFunction() != null) {
            initializeRBS();
        }

        // Resizes the dialog to its preferred size, which replaces the 537 by 416 bounds set in
        // initComponents; the origin computed there is kept.
        pack();
    }

    /**
     * Update the status indicator
     * 
     * @param progress_percent
     *            percentage done for current operation
     */
    public void progressStatusChanged(float progress_percent)
    {
        // The listener reports a float percentage, rounded here for the bar; for example 42.6
        // becomes 43.
        progressBar.setValue(Math.round(progress_percent));
    }

    /**
     * Execution complete
     * 
     * @param alloc_results
     *            resource allocation results as returned by ResourceAllocation.allocateResources(Collection)
     */
    public void allocationComplete(Map alloc_results)
    {
        // Results are stored before the GUI is reset, so getAllocationResults returns them once
        // isAllocating turns false. This callback can run on the allocation's thread rather than
        // the Swing event thread.
        allocationResults = alloc_results;

        allocationCompleteGui();
    }

    /**
     * Get the RBS algorithm that was created, used to access algorithm after completion of the dialog box
     * 
     * @return RBS algorithm instance passed during instantiation
     */
    public ResourceAllocation getResourceAllocation()
    {
        // Returns the same object given to the constructor or to setResourceAllocation; the Run
        // button writes the minimum notification time and the new hierarchy into it.
        return resourceAllocation;
    }

    /**
     * Reset resource allocation algorithm instance
     * 
     * @param res_alloc
     *            resource allocation algorithm, overwriting previous algorithm
     */
    public void setResourceAllocation(ResourceAllocation res_alloc)
    {
        // Replacing the allocation leaves the combo boxes as they are; the next run, cancel or
        // window activation uses whatever object is stored here.
        resourceAllocation = res_alloc;
    }

    /**
     * Get the collection of flights that is used to test the trial algorithm
     * 
     * @return collection of flights
     */
    public Collection getFlights()
    {
        // Read inside the worker thread when allocateResources starts, not at the moment Run is
        // pressed.
        return theFlights;
    }

    /**
     * Reset flight collection that will be used to test trial allocation algorithm
     * 
     * @param flights
     *            collection of flights
     */
    public void setFlights(Collection flights)
    {
        // A collection set here before the worker thread calls getFlights is the one that the run
        // uses.
        theFlights = flights;
    }

    /**
     * Get the result of a trial run of the algorithm
     * 
     * @return resource allocation results as returned by ResourceAllocation.allocateResources(Collection)
     */
    public Map getAllocationResults()
    {
        // Polls every 500 ms and blocks the calling thread until the allocation reports that it
        // has stopped.
        while (resourceAllocation.isAllocating()) {
            try {
                // Sleep lets the allocation thread make progress between checks instead of
                // spinning.
                Thread.sleep(500); // wait for trial allocation to complete
            } catch (Exception ie) {
                // Any exception, including an interrupt, ends the wait early, so the value
                // returned may still be null if allocationComplete has not yet run.
                break; // if interrupted, try to get results anyway
            }
        }

        // Holds whatever allocationComplete last stored; it stays null if no run has completed.
        return allocationResults;
    }

    /**
     * Get the default directory for (un)marshalling algorithms
     * 
     * @return default directory for algorithm files
     */
    public File getDefaultDirectory()
    {
        // A null directory makes the file chooser in getFile start in its own default directory.
        return defaultDirectory;
    }

    /**
     * Reset default directory for (un)marshalling algorithms
     * 
     * @param directory
     *            new directory
     */
    public void setDefaultDirectory(File directory)
    {
        // Used only as the starting directory of the load and save choosers; the chosen file's
        // folder is not written back here.
        defaultDirectory = directory;
    }

    /**
     * Set fonts for CRRAT use
     */
    public void setCRRATFonts()
    {
        // In java.awt.Font, style 1 is bold and style 0 is plain: labels are made bold and input
        // fields plain.
        minNotifLabel.setFont(new java.awt.Font("Dialog", 1, 11));
        minNotifTf.setFont(new java.awt.Font("Dialog", 0, 11));
        // The combo boxes use size 10 so the longest labels fit in the narrow grid column.
        level1Cb.setFont(new java.awt.Font("Dialog", 0, 10));
        level2Cb.setFont(new java.awt.Font("Dialog", 0, 10));
        level3Cb.setFont(new java.awt.Font("Dialog", 0, 10));
        level4Cb.setFont(new java.awt.Font("Dialog", 0, 10));
        level5Cb.setFont(new java.awt.Font("Dialog", 0, 10));
        level6Cb.setFont(new java.awt.Font("Dialog", 0, 10));
        level7Cb.setFont(new java.awt.Font("Dialog", 0, 10));
        // Level labels and argument labels below all use bold 10-point text.
        level1Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level2Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level3Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level4Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level5Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level6Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level7Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level1Field1Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level2Field1Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level3Field1Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level4Field1Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level5Field1Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level6Field1Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level7Field1Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level1Field2Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level2Field2Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level3Field2Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level4Field2Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level5Field2Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level6Field2Label.setFont(new java.awt.Font("Dialog", 1, 10));
        level7Field2Label.setFont(new java.awt.Font("Dialog", 1, 10));
        // Argument text fields use plain 10-point text, the same size as the combo boxes.
        level1Field1Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level2Field1Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level3Field1Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level4Field1Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level5Field1Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level6Field1Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level7Field1Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level1Field2Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level2Field2Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level3Field2Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level4Field2Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level5Field2Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level6Field2Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        level7Field2Tf.setFont(new java.awt.Font("Dialog", 0, 10));
        // Menu items keep a slightly larger 12-point plain font.
        loadMi.setFont(new java.awt.Font("Dialog", 0, 12));
        saveMi.setFont(new java.awt.Font("Dialog", 0, 12));
        closeMi.setFont(new java.awt.Font("Dialog", 0, 12));
        reviseExtendMi.setFont(new java.awt.Font("Dialog", 0, 12));
        accruedMi.setFont(new java.awt.Font("Dialog", 0, 12));
        fcfsMi.setFont(new java.awt.Font("Dialog", 0, 12));
        filedMi.setFont(new java.awt.Font("Dialog", 0, 12));
        fsfsMi.setFont(new java.awt.Font("Dialog", 0, 12));
        toadMi.setFont(new java.awt.Font("Dialog", 0, 12));
        goldenMi.setFont(new java.awt.Font("Dialog", 0, 12));
        leastDwellMi.setFont(new java.awt.Font("Dialog", 0, 12));
        mostDwellMi.setFont(new java.awt.Font("Dialog", 0, 12));
        rouletteMi.setFont(new java.awt.Font("Dialog", 0, 12));
        rbsMi.setFont(new java.awt.Font("Dialog", 0, 12));
        // Packing again lets the dialog shrink or grow to fit the new font metrics.
        pack();
    }

    /**
     * Error check current algorithm description and report problems to modal dialog
     * 
     * @return true if current algorithm passes all tests, false otherwise
     */
    private boolean checkCurrentAlgorithm()
    {
        // The starting values of -1 are placeholders; every value is replaced by a parse before it
        // is compared.
        float num1 = -1;
        float num2 = -1;
        JTextField f1 = null; // arg field 1
        JTextField f2 = null; // arg field 2
        JComboBox algorithm = null; // combo box that holds algorithm type

        // Checks all seven levels, including any below a <None> level, and stops at the first
        // level that fails, after showing one warning.
        for (int i = 0; i < comboBoxList.size(); i++) {
            try {
                f1 = (JTextField)field1List.get(i);
                f2 = (JTextField)field2List.get(i);
                algorithm = (JComboBox)comboBoxList.get(i);
                // A disabled first field means the selected function takes no argument, so there
                // is nothing to check.
                if (f1.isEnabled()) {
                    // Hard Traffic Class takes a class name, not a number, so the name is looked
                    // up instead of parsed. setFields pre-fills "BLUE", which passes only if the
                    // allocation defines a class with that name.
                    if (algorithm.getSelectedItem().equals(LABEL_HARD_TRAFFIC_CLASS)) {
                        String tclass = f1.getText();
                        // The typed name must appear among the allocation's traffic class names as
                        // given by getTrafficClassNames.
                        if (!(resourceAllocation.getTrafficClasses().getTrafficClassNames().contains(tclass))) {
                            showWarning("Illegal parameter at Hierachy Level " + (i + 1) + ".\n"
                                    + "Specified traffic class does not exist.");
                            return false;
                        }
                    } else {
                        // A field such as "abc" or "" throws NumberFormatException here, which the
                        // catch below turns into the generic warning.
                        num1 = Float.parseFloat(f1.getText()); // convert text to numeric value
                        // Only negative values are rejected here, so "0", the default for minute
                        // ranges, passes.
                        if (num1 < 0) { // arg 1 is always a positive number
                            showWarning("Illegal parameter at Hierachy Level " + (i + 1) + ".\n"
                                    + "Value Must Be a Positive Number");
                            return false;
                        } else if (algorithm.getSelectedItem().equals(LABEL_ACCRUED_MINUS_CONFLICT)
                                && num1 > 1.0f) { // weight must not exceed 1.0
                            // The accrued-delay weight is the only value with an upper bound:
                            // "0.5" passes, while "1.2" fails and shows this message.
                            showWarning("Illegal parameter at Hierachy Level " + (i + 1) + ".\n"
                                    + "Value Must Be Between [0.0 - 1.0]");
                            return false;
                        }
                    }
                } // end if 1st arg field is enabled

                // The second field is checked only while it is enabled, by the same non-negative
                // rule used for the first.
                if (f2.isEnabled()) { // enabled if there are two arg fields
                    // A parse failure here jumps to the catch, not to the message below.
                    num2 = Float.parseFloat(f2.getText()); // throws exception if text not a number
                    if (num2 < 0) {
                        showWarning("Illegal parameter at Hierachy Level " + (i + 1) + ".\n"
                                + "Value Must Be a Positive Number");
                        return false;
                    }
                }
            } catch (Exception e) {
                // Catches any exception from the checks above, parse errors included, and reports
                // the level by its 1-based number.
                showWarning("Illegal parameter at Hierachy Level " + (i + 1) + " Value Must Be a Positive Number");
                return false;
            }
        } // end for each combo box

        // Reached only when every level passed; the Run button builds the hierarchy only after
        // this returns true.
        return true;
    }

    /**
     * Instantiate combo boxes from fromIndex to toIndex with the given value
     * 
     * @param fromIndex
     *            low endpoint (inclusive) of the subList in Hierarchy
     * @param toIndex
     *            high endpoint (inclusive) of the subList in Hierarchy
     * @param value
     *            string to instantiate to
     */
    private void instantiateComboBoxes(int fromIndex, int toIndex, String value)
    {
        // Indexes are 0-based and toIndex is inclusive, so (0, 6) covers all seven levels. A
        // fromIndex above toIndex changes nothing.
        JComboBox box = null;
        // The size check keeps a toIndex past the last level from going out of range.
        for (int i = fromIndex; i <= toIndex && i < comboBoxList.size(); i++) {
            box = (JComboBox)comboBoxList.get(i);
            // Selecting a different item fires the box's item listener and so setFields for that
            // level, which resets its argument fields to defaults. Selecting the item already
            // shown fires nothing, and a label not in the list leaves the selection unchanged.
            box.setSelectedItem(value);
        }
    }

    /**
     * Set arg fields depending on which algorithm has been chosen
     * 
     * @param level
     *            level 1, 2,...7
     */
    private void setFields(int level)
    {
        // level is 1-based, from 1 to 7; level - 1 is the list index, so 0 or 8 would throw
        // IndexOutOfBoundsException.
        JComboBox box = (JComboBox)comboBoxList.get(level - 1);
        JLabel l1 = (JLabel)label1List.get(level - 1);
        JLabel l2 = (JLabel)label2List.get(level - 1);
        JTextField f1 = (JTextField)field1List.get(level - 1);
        JTextField f2 = (JTextField)field2List.get(level - 1);
        // Reads the box's current item, so repeated calls for the same selection give the same
        // field state.
        String alg = (String)box.getSelectedItem();

        // These nine labels take no argument: both fields are cleared and disabled, so
        // checkCurrentAlgorithm skips them and Run ignores their text.
        if (alg.equals(LABEL_NONE) || alg.equals(LABEL_RANDOM) || alg.equals(LABEL_AIRBORNE)
                || alg.equals(LABEL_EXEMPT) || alg.equals(LABEL_PREVIOUS_PRIORITY) || alg.equals(LABEL_CANCELED_CREDITS)
                || alg.equals(LABEL_CONTROLLED) || alg.equals(LABEL_FILED_PLAN)
                || alg.equals(LABEL_MOST_IMBALANCED_RESOURCE)) {
            l1.setText("Not Applicable:");
            l2.setText("Not Applicable:");
            l1.setEnabled(false);
            l2.setEnabled(false);

            // Clearing the text means a save writes "" for unused arguments.
            f1.setText("");
            f2.setText("");
            f1.setEnabled(false);
            f2.setEnabled(false);
        } else if (alg.equals(LABEL_ACCRUED) || alg.equals(LABEL_CONTROLLED_RESOURCE_TIME)
                || alg.equals(LABEL_DEMANDED_TIME_SLOT) || alg.equals(LABEL_EXPECTED_RES_TIME)
                || alg.equals(LABEL_EXEMPT_AND_EXPECTED_RES_TIME) || alg.equals(LABEL_SCHEDULED_RES_TIME)
                || alg.equals(LABEL_FILE_TIME) || alg.equals(LABEL_MAJOR_ALLOCATION_DELAY)
                || alg.equals(LABEL_MAJOR_TOTAL_DELAY)) {
            // These nine functions take one minute value. Run multiplies it by 60 and rounds it,
            // and "0" is the default.
            l1.setText("Minute Range:");
            l2.setText("Not Applicable:");
            l1.setEnabled(true);
            l2.setEnabled(false);
            // The default of "0" passes checkCurrentAlgorithm without any user edit.
            f1.setText("0");
            f2.setText("");
            f1.setEnabled(true);
            f2.setEnabled(false);
        } else if (alg.equals(LABEL_ACCRUED_MINUS_CONFLICT)) {
            // The weight defaults to 0.5, inside the 0.0 to 1.0 range that checkCurrentAlgorithm
            // enforces for this function alone.
            l1.setText("Accrued Delay Wt:");
            l2.setText("Not applicable:");
            l1.setEnabled(true);
            l2.setEnabled(false);
            f1.setText("0.5");
            f2.setText("");
            f1.setEnabled(true);
            f2.setEnabled(false);
        } else if (alg.equals(LABEL_HARD_TRAFFIC_CLASS)) {
            // The default name "BLUE" must match a traffic class defined by the allocation, or the
            // run's check fails.
            l1.setText("Traffic Class:");
            l2.setText("Not Applicable:");
            l1.setEnabled(true);
            l2.setEnabled(false);
            f1.setText("BLUE");
            f2.setText("");
            f1.setEnabled(true);
            f2.setEnabled(false);
        } else if (alg.equals(LABEL_TRAFFIC_CLASS_DEV)) {
            // A percentage here is passed to the function as the parsed float, without the factor
            // of 60 used for minute fields.
            l1.setText("Percent Range:");
            l2.setText("Not Applicable:");
            l1.setEnabled(true);
            l2.setEnabled(false);
            f1.setText("0");
            f2.setText("");
            f1.setEnabled(true);
            f2.setEnabled(false);
        } else if (alg.equals(LABEL_DWELL_LEAST)) {
            // Same field setup as the minute group; kept in its own branch for the least-dwell
            // function.
            l1.setText("Minute Range:");
            l2.setText("Not Applicable:");
            l1.setEnabled(true);
            l2.setEnabled(false);
            f1.setText("0");
            f2.setText("");
            f1.setEnabled(true);
            f2.setEnabled(false);
        } else if (alg.equals(LABEL_DWELL_MOST)) {
            // Identical to the least-dwell branch, for the most-dwell function.
            l1.setText("Minute Range:");
            l2.setText("Not Applicable:");
            l1.setEnabled(true);
            l2.setEnabled(false);
            f1.setText("0");
            f2.setText("");
            f1.setEnabled(true);
            f2.setEnabled(false);
        }
    }

    /**
     * Display message warning user of bad specification
     * 
     * @param message
     *            message to display as a warning
     */
    private void showWarning(String message)
    {
        // The message box is modal and parented to this dialog, so the calling method waits until
        // the user closes it.
        JOptionPane.showMessageDialog(this, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Get file from opening dialogue, warn user if overwriting existing file
     * 
     * @param title
     *            title of file dialog
     * @param openDialog
     *            if true, displays as Open File dialog, else displays as Save File Dialog
     * @return file specified, null if none specified
     */
    private File getFile(String title, boolean openDialog)
    {
        // The flag is copied into a final local so the anonymous chooser below can read it.
        final boolean open_dialog = openDialog;

        // Overrides approveSelection to add the extension, check the folder and confirm overwrites
        // before the chooser closes. Not calling super.approveSelection keeps the chooser open.
        JFileChooser fc = new JFileChooser() {
            public void approveSelection()
            {
                File file = null;
                // The description of the selected filter decides whether the .alg extension is
                // enforced.
                String desc = getFileFilter().getDescription();
                // The typed name is copied so that it can be extended without touching the
                // chooser's file.
                String filename = new String(getSelectedFile().getName());

                // The .alg filter's description contains "alg", so while it is selected the name
                // gains ".alg" unless it already ends so. For example, "plan" becomes "plan.alg",
                // "plan.txt" becomes "plan.txt.alg" and "plan.ALG" is kept as typed.
                if (desc.indexOf("alg") >= 0) {
                    // add .alg if not present
                    if (filename.indexOf(".") == -1
                            || !filename.substring(filename.lastIndexOf(".")).equalsIgnoreCase(".alg")) {
                        filename += ".alg";
                    }
                }

                // Rebuilds the file in the same folder, using the possibly extended name.
                file = new File(getSelectedFile().getParent() + File.separator + filename); // add extension

                // A missing parent folder only shows a warning; the chooser stays open for another
                // choice.
                if (!file.getParentFile().exists()) {
                    showWarning("Path " + file.getParentFile().getPath() + " does not exist.");
                } else if (!open_dialog && file.exists()) {
                    // Uses the chooser as parent, so the question appears over it; answering No
                    // keeps the chooser open.
                    int answer = JOptionPane.showConfirmDialog(this, "File Exists: Overwrite?", "Warning",
                            JOptionPane.YES_NO_OPTION);
                    if (answer == JOptionPane.YES_OPTION) {
                        setSelectedFile(file);
                        super.approveSelection();
                    }
                } else { // open or doesn't already exist
                    // Open dialogs and new save targets are accepted without a question, after the
                    // extended name is stored as the selection.
                    setSelectedFile(file);
                    super.approveSelection();
                }
            }
        };

        // The same chooser serves both menus; the type set here decides how the chooser is
        // labelled.
        fc.setDialogTitle(title);
        if (openDialog) {
            fc.setDialogType(JFileChooser.OPEN_DIALOG);
        } else {
            fc.setDialogType(JFileChooser.SAVE_DIALOG);
        }

        // access default directory
        fc.setCurrentDirectory(getDefaultDirectory());

        // create filter that shows directories and .alg files
        FileFilter file_filter = new FileFilter() {
            // Accepts directories so that the user can browse, and files whose last extension is
            // .alg in any case.
            public boolean accept(File f)
            {
                // A null file is rejected outright, before any name is read.
                if (f == null) {
                    return false;
                }
                // A name without a dot fails the first test; for other names only the text from
                // the last dot on is compared. For example, "a.b.alg" is accepted and "alg" is
                // rejected.
                if (!(f.isDirectory())
                        && (f.getName().indexOf(".") <= -1
                                || !f.getName().substring(f.getName().lastIndexOf(".")).equalsIgnoreCase(".alg"))) {
                    return false;
                } else {
                    return true;
                }
            }

            public String getDescription()
            {
                // Contains "alg", which approveSelection relies on to enforce the extension.
                return "Resource Allocation Algorithm File (*.alg)";
            }
        }; // end anonymous to accept alg files only

        // The filter is offered in the chooser's list of file types.
        fc.addChoosableFileFilter(file_filter);

        int option = -1;
        if (openDialog) {
            // Both calls block until the user approves or cancels the chooser.
            option = fc.showOpenDialog(this);
        } else {
            option = fc.showSaveDialog(this);
        }

        // The selected file is the extended one stored by approveSelection; a cancel or error
        // returns null, and callers then do nothing.
        if (option == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Allocation complete
     */
    private void allocationCompleteGui()
    {
        // Clears the bar and enables Run again. It is called both from allocationComplete and from
        // the worker thread's finally block.
        progressBar.setValue(0);
        runButton.setEnabled(true);
    }

    /**
     * Initialize default RBS hierarchy
     */
    private void initializeRBS()
    {
        ((JComboBox)comboBoxList.get(0)).setSelectedItem(LABEL_EXEMPT_AND_EXPECTED_RES_TIME);
        ((JComboBox)comboBoxList.get(1)).setSelectedItem(LABEL_CONTROLLED);
        ((JComboBox)comboBoxList.get(2)).setSelectedItem(LABEL_CONTROLLED_RESOURCE_TIME);
        ((JComboBox)comboBoxList.get(3)).setSelectedItem(LABEL_SCHEDULED_RES_TIME);
    }

    /**
     * Creates and lays out all widgets and wires each event to its handler. It leaves the dialog
     * centred at 537 by 416 until the constructor packs it.
     */
    private void initComponents()
    {

        // All widgets are created before any is configured, so the listeners attached below refer
        // to existing fields.
        topPanel = new JPanel();
        minNotifLabel = new JLabel();
        minNotifTf = new JTextField();
        mainPanel = new JPanel();
        level1Cb = new JComboBox();
        level2Cb = new JComboBox();
        level3Cb = new JComboBox();
        level4Cb = new JComboBox();
        level5Cb = new JComboBox();
        level6Cb = new JComboBox();
        level7Cb = new JComboBox();
        level1Label = new JLabel();
        level2Label = new JLabel();
        level3Label = new JLabel();
        level4Label = new JLabel();
        level5Label = new JLabel();
        level6Label = new JLabel();
        level7Label = new JLabel();
        level1Field1Label = new JLabel();
        level2Field1Label = new JLabel();
        level3Field1Label = new JLabel();
        level4Field1Label = new JLabel();
        level5Field1Label = new JLabel();
        level6Field1Label = new JLabel();
        level7Field1Label = new JLabel();
        level1Field2Label = new JLabel();
        level2Field2Label = new JLabel();
        level3Field2Label = new JLabel();
        level4Field2Label = new JLabel();
        level5Field2Label = new JLabel();
        level6Field2Label = new JLabel();
        level7Field2Label = new JLabel();
        level1Field1Tf = new JTextField();
        level2Field1Tf = new JTextField();
        level3Field1Tf = new JTextField();
        level4Field1Tf = new JTextField();
        level5Field1Tf = new JTextField();
        level6Field1Tf = new JTextField();
        level7Field1Tf = new JTextField();
        level1Field2Tf = new JTextField();
        level2Field2Tf = new JTextField();
        level3Field2Tf = new JTextField();
        level4Field2Tf = new JTextField();
        level5Field2Tf = new JTextField();
        level6Field2Tf = new JTextField();
        level7Field2Tf = new JTextField();
        separator1 = new JSeparator();
        separator2 = new JSeparator();
        separator3 = new JSeparator();
        separator4 = new JSeparator();
        separator5 = new JSeparator();
        separator6 = new JSeparator();
        bottomPanel = new JPanel();
        buttonPanel = new JPanel();
        cancelButton = new JButton();
        runButton = new JButton();
        progressBar = new JProgressBar();
        menubar = new JMenuBar();
        fileMenu = new JMenu();
        loadMi = new JMenuItem();
        saveMi = new JMenuItem();
        fileMenuSep = new JSeparator();
        closeMi = new JMenuItem();
        defaultMenu = new JMenu();
        reviseExtendMi = new JCheckBoxMenuItem();
        defaultMenuSep = new JSeparator();
        accruedMi = new JMenuItem();
        fcfsMi = new JMenuItem();
        filedMi = new JMenuItem();
        fsfsMi = new JMenuItem();
        toadMi = new JMenuItem();
        goldenMi = new JMenuItem();
        leastDwellMi = new JMenuItem();
        mostDwellMi = new JMenuItem();
        rouletteMi = new JMenuItem();
        rbsMi = new JMenuItem();

        setTitle("Define Rationing Algorithm");
        // Activation refreshes the minimum notification field, and the window close box goes
        // through the same closeDialog used by the buttons.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt)
            {
                formWindowActivated(evt);
            }

            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
        });

        // The top strip holds only the minimum notification label and field, left-aligned.
        topPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 4));

        minNotifLabel.setText("Minimum Notification Time (min.):  ");
        topPanel.add(minNotifLabel);

        minNotifTf.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder shown until the first activation copies the allocation's value in.
        minNotifTf.setText("0");
        minNotifTf.setPreferredSize(new Dimension(60, 17));
        topPanel.add(minNotifTf);

        getContentPane().add(topPanel, java.awt.BorderLayout.NORTH);

        // Grid columns: 0 holds level labels, 1 combo boxes, 2 and 3 the first argument label and
        // field, and 4 and 5 the second argument label and field. Level rows sit at gridy 5, 7, 9,
        // 11, 14, 16 and 18, with separators in between.
        mainPanel.setLayout(new java.awt.GridBagLayout());

        mainPanel.setBorder(BorderFactory.createTitledBorder(null, "Priority Hierarchy",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11)));
        // Each combo box gets a near-white background.
        level1Cb.setBackground(new Color(254, 255, 255));
        // Replaced by the full label count once the constructor fills the boxes.
        level1Cb.setMaximumRowCount(10);
        level1Cb.setToolTipText("");
        // Each box's listener passes its own fixed level number to setFields through a one-line
        // handler.
        level1Cb.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                level1CbItemStateChanged(evt);
            }
        });

        // A fresh GridBagConstraints is built for each component so that settings such as fill or
        // insets do not carry over to the next one.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Only the first row has a top inset of 8, which separates it from the panel's titled
        // border.
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 0, 0);
        mainPanel.add(level1Cb, gridBagConstraints);

        level2Cb.setBackground(new Color(254, 255, 255));
        level2Cb.setMaximumRowCount(10);
        level2Cb.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                level2CbItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level2Cb, gridBagConstraints);

        level3Cb.setBackground(new Color(254, 255, 255));
        level3Cb.setMaximumRowCount(10);
        level3Cb.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                level3CbItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level3Cb, gridBagConstraints);

        level4Cb.setBackground(new Color(254, 255, 255));
        level4Cb.setMaximumRowCount(10);
        level4Cb.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                level4CbItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level4Cb, gridBagConstraints);

        level5Cb.setBackground(new Color(254, 255, 255));
        level5Cb.setMaximumRowCount(10);
        level5Cb.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                level5CbItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Row 13 holds no component, so GridBagLayout gives it no space.
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level5Cb, gridBagConstraints);

        level6Cb.setBackground(new Color(254, 255, 255));
        level6Cb.setMaximumRowCount(10);
        level6Cb.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                level6CbItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level6Cb, gridBagConstraints);

        level7Cb.setBackground(new Color(254, 255, 255));
        level7Cb.setMaximumRowCount(10);
        level7Cb.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                level7CbItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The last row's bottom inset of 8 keeps it clear of the panel border.
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 8, 0);
        mainPanel.add(level7Cb, gridBagConstraints);

        // Level labels sit in column 0 with a left inset of 23.
        level1Label.setHorizontalAlignment(SwingConstants.LEFT);
        level1Label.setText("Level 1:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 23, 0, 0);
        mainPanel.add(level1Label, gridBagConstraints);

        level2Label.setHorizontalAlignment(SwingConstants.LEFT);
        level2Label.setText("Level 2:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 23, 0, 0);
        mainPanel.add(level2Label, gridBagConstraints);

        level3Label.setHorizontalAlignment(SwingConstants.LEFT);
        level3Label.setText("Level 3:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 23, 0, 0);
        mainPanel.add(level3Label, gridBagConstraints);

        level4Label.setHorizontalAlignment(SwingConstants.LEFT);
        level4Label.setText("Level 4:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 23, 0, 0);
        mainPanel.add(level4Label, gridBagConstraints);

        level5Label.setHorizontalAlignment(SwingConstants.LEFT);
        level5Label.setText("Level 5:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 23, 0, 0);
        mainPanel.add(level5Label, gridBagConstraints);

        level6Label.setHorizontalAlignment(SwingConstants.LEFT);
        level6Label.setText("Level 6:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 23, 0, 0);
        mainPanel.add(level6Label, gridBagConstraints);

        level7Label.setHorizontalAlignment(SwingConstants.LEFT);
        level7Label.setText("Level 7:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 23, 8, 0);
        mainPanel.add(level7Label, gridBagConstraints);

        // Argument labels start disabled as "Not Applicable:", matching the state setFields gives
        // a level set to <None>.
        level1Field1Label.setHorizontalAlignment(SwingConstants.LEFT);
        level1Field1Label.setText("Not Applicable:");
        level1Field1Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 0, 0);
        mainPanel.add(level1Field1Label, gridBagConstraints);

        level2Field1Label.setHorizontalAlignment(SwingConstants.LEFT);
        level2Field1Label.setText("Not Applicable:");
        level2Field1Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level2Field1Label, gridBagConstraints);

        level3Field1Label.setHorizontalAlignment(SwingConstants.LEFT);
        level3Field1Label.setText("Not Applicable:");
        level3Field1Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level3Field1Label, gridBagConstraints);

        level4Field1Label.setHorizontalAlignment(SwingConstants.LEFT);
        level4Field1Label.setText("Not Applicable:");
        level4Field1Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level4Field1Label, gridBagConstraints);

        level5Field1Label.setHorizontalAlignment(SwingConstants.LEFT);
        level5Field1Label.setText("Not Applicable:");
        level5Field1Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level5Field1Label, gridBagConstraints);

        level6Field1Label.setHorizontalAlignment(SwingConstants.LEFT);
        level6Field1Label.setText("Not Applicable:");
        level6Field1Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        mainPanel.add(level6Field1Label, gridBagConstraints);

        level7Field1Label.setHorizontalAlignment(SwingConstants.LEFT);
        level7Field1Label.setText("Not Applicable:");
        level7Field1Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 8, 0);
        mainPanel.add(level7Field1Label, gridBagConstraints);

        // Second argument labels fill column 4.
        level1Field2Label.setHorizontalAlignment(SwingConstants.LEFT);
        level1Field2Label.setText("Not Applicable:");
        level1Field2Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 10, 0, 0);
        mainPanel.add(level1Field2Label, gridBagConstraints);

        level2Field2Label.setHorizontalAlignment(SwingConstants.LEFT);
        level2Field2Label.setText("Not Applicable:");
        level2Field2Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        mainPanel.add(level2Field2Label, gridBagConstraints);

        level3Field2Label.setHorizontalAlignment(SwingConstants.LEFT);
        level3Field2Label.setText("Not Applicable:");
        level3Field2Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        mainPanel.add(level3Field2Label, gridBagConstraints);

        level4Field2Label.setHorizontalAlignment(SwingConstants.LEFT);
        level4Field2Label.setText("Not Applicable:");
        level4Field2Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        mainPanel.add(level4Field2Label, gridBagConstraints);

        level5Field2Label.setHorizontalAlignment(SwingConstants.LEFT);
        level5Field2Label.setText("Not Applicable:");
        level5Field2Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        mainPanel.add(level5Field2Label, gridBagConstraints);

        level6Field2Label.setHorizontalAlignment(SwingConstants.LEFT);
        level6Field2Label.setText("Not Applicable:");
        level6Field2Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        mainPanel.add(level6Field2Label, gridBagConstraints);

        level7Field2Label.setHorizontalAlignment(SwingConstants.LEFT);
        level7Field2Label.setText("Not Applicable:");
        level7Field2Label.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 8, 0);
        mainPanel.add(level7Field2Label, gridBagConstraints);

        // First argument fields start disabled; setFields enables them only for functions that
        // take a value.
        level1Field1Tf.setColumns(4);
        level1Field1Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level1Field1Tf.setEnabled(false);
        level1Field1Tf.setMinimumSize(new Dimension(36, 19));
        // Only the level 1 field sets a preferred size; the other fields rely on their column
        // count and minimum size.
        level1Field1Tf.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(8, 2, 0, 0);
        mainPanel.add(level1Field1Tf, gridBagConstraints);

        level2Field1Tf.setColumns(4);
        level2Field1Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level2Field1Tf.setEnabled(false);
        level2Field1Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        mainPanel.add(level2Field1Tf, gridBagConstraints);

        level3Field1Tf.setColumns(4);
        level3Field1Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level3Field1Tf.setEnabled(false);
        level3Field1Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        mainPanel.add(level3Field1Tf, gridBagConstraints);

        level4Field1Tf.setColumns(4);
        level4Field1Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level4Field1Tf.setEnabled(false);
        level4Field1Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        mainPanel.add(level4Field1Tf, gridBagConstraints);

        level5Field1Tf.setColumns(4);
        level5Field1Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level5Field1Tf.setEnabled(false);
        level5Field1Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        mainPanel.add(level5Field1Tf, gridBagConstraints);

        level6Field1Tf.setColumns(4);
        level6Field1Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level6Field1Tf.setEnabled(false);
        level6Field1Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        mainPanel.add(level6Field1Tf, gridBagConstraints);

        level7Field1Tf.setColumns(4);
        level7Field1Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level7Field1Tf.setEnabled(false);
        level7Field1Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 8, 0);
        mainPanel.add(level7Field1Tf, gridBagConstraints);

        // Second argument fields use the last column, with a right inset of 16 that separates them
        // from the border.
        level1Field2Tf.setColumns(4);
        level1Field2Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level1Field2Tf.setEnabled(false);
        level1Field2Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(8, 2, 0, 16);
        mainPanel.add(level1Field2Tf, gridBagConstraints);

        level2Field2Tf.setColumns(4);
        level2Field2Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level2Field2Tf.setEnabled(false);
        level2Field2Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 16);
        mainPanel.add(level2Field2Tf, gridBagConstraints);

        level3Field2Tf.setColumns(4);
        level3Field2Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level3Field2Tf.setEnabled(false);
        level3Field2Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 16);
        mainPanel.add(level3Field2Tf, gridBagConstraints);

        level4Field2Tf.setColumns(4);
        level4Field2Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level4Field2Tf.setEnabled(false);
        level4Field2Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 16);
        mainPanel.add(level4Field2Tf, gridBagConstraints);

        level5Field2Tf.setColumns(4);
        level5Field2Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level5Field2Tf.setEnabled(false);
        level5Field2Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 16);
        mainPanel.add(level5Field2Tf, gridBagConstraints);

        level6Field2Tf.setColumns(4);
        level6Field2Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level6Field2Tf.setEnabled(false);
        level6Field2Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 16);
        mainPanel.add(level6Field2Tf, gridBagConstraints);

        level7Field2Tf.setColumns(4);
        level7Field2Tf.setHorizontalAlignment(SwingConstants.CENTER);
        level7Field2Tf.setEnabled(false);
        level7Field2Tf.setMinimumSize(new Dimension(36, 19));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 8, 16);
        mainPanel.add(level7Field2Tf, gridBagConstraints);

        // Six separators divide the seven level rows.
        separator1.setBackground(Color.black);
        separator1.setForeground(Color.black);
        // A preferred height of one pixel draws a thin line; the width comes from the horizontal
        // fill.
        separator1.setPreferredSize(new Dimension(0, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        // Spanning six columns lets each line cross all of the level's widgets.
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(8, 16, 8, 8);
        mainPanel.add(separator1, gridBagConstraints);

        separator2.setBackground(Color.black);
        separator2.setForeground(Color.black);
        separator2.setPreferredSize(new Dimension(0, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(8, 16, 8, 8);
        mainPanel.add(separator2, gridBagConstraints);

        separator3.setBackground(Color.black);
        separator3.setForeground(Color.black);
        separator3.setPreferredSize(new Dimension(0, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(8, 16, 8, 8);
        mainPanel.add(separator3, gridBagConstraints);

        separator4.setBackground(Color.black);
        separator4.setForeground(Color.black);
        separator4.setPreferredSize(new Dimension(0, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(8, 16, 8, 8);
        mainPanel.add(separator4, gridBagConstraints);

        separator5.setBackground(Color.black);
        separator5.setForeground(Color.black);
        separator5.setPreferredSize(new Dimension(0, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(8, 16, 8, 8);
        mainPanel.add(separator5, gridBagConstraints);

        separator6.setBackground(Color.black);
        separator6.setForeground(Color.black);
        separator6.setPreferredSize(new Dimension(0, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(8, 16, 8, 8);
        mainPanel.add(separator6, gridBagConstraints);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // The bottom area holds the progress bar above the button row.
        bottomPanel.setLayout(new java.awt.BorderLayout(8, 0));

        cancelButton.setText("Cancel");
        cancelButton.setToolTipText("Set the rationing algorithm");
        cancelButton.setPreferredSize(new java.awt.Dimension(190, 25));
        cancelButton.setSelected(true);
        // Cancel stops a running allocation or, when none is running, closes the dialog.
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        runButton.setText("Run Resource Allocation");
        runButton.setToolTipText("Set the rationing algorithm");
        runButton.setPreferredSize(new java.awt.Dimension(190, 25));
        runButton.setSelected(true);
        // Run validates the levels, builds the hierarchy and starts the worker thread.
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                runButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(runButton);

        bottomPanel.add(buttonPanel, java.awt.BorderLayout.CENTER);

        // The bar sits above the buttons and is updated by progressStatusChanged.
        bottomPanel.add(progressBar, java.awt.BorderLayout.NORTH);

        getContentPane().add(bottomPanel, java.awt.BorderLayout.SOUTH);

        // The File menu offers load, save and close of priority function settings.
        fileMenu.setText("File");
        loadMi.setText("Load Algorithm");
        loadMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                loadMiActionPerformed(evt);
            }
        });

        fileMenu.add(loadMi);

        saveMi.setText("Save Algorithm");
        saveMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                saveMiActionPerformed(evt);
            }
        });

        fileMenu.add(saveMi);

        fileMenu.add(fileMenuSep);

        closeMi.setText("Close");
        closeMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                closeMiActionPerformed(evt);
            }
        });

        fileMenu.add(closeMi);

        menubar.add(fileMenu);

        defaultMenu.setText("Default Algorithms");
        reviseExtendMi.setText("Revision/Extension");
        // A checkbox menu item toggles its selection before its action listener runs, so the
        // handler sees the new state.
        reviseExtendMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                reviseExtendMiActionPerformed(evt);
            }
        });

        defaultMenu.add(reviseExtendMi);

        defaultMenu.add(defaultMenuSep);

        // Each preset item below clears all levels, fills a fixed hierarchy, then reapplies the
        // Revision/Extension state.
        accruedMi.setText("Accrued Delay");
        accruedMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                accruedMiActionPerformed(evt);
            }
        });

        defaultMenu.add(accruedMi);

        fcfsMi.setText("First Come First Served");
        fcfsMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                fcfsMiActionPerformed(evt);
            }
        });

        defaultMenu.add(fcfsMi);

        filedMi.setText("First Filed First Served");
        filedMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                filedMiActionPerformed(evt);
            }
        });

        defaultMenu.add(filedMi);

        fsfsMi.setText("First Scheduled First Served");
        fsfsMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                fsfsMiActionPerformed(evt);
            }
        });

        defaultMenu.add(fsfsMi);

        goldenMi.setText("Golden CRRAT Algorithm");
        goldenMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                goldenMiActionPerformed(evt);
            }
        });

        defaultMenu.add(goldenMi);

        leastDwellMi.setText("Least Dwell First Served");
        leastDwellMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                leastDwellMiActionPerformed(evt);
            }
        });

        defaultMenu.add(leastDwellMi);

        mostDwellMi.setText("Most Dwell First Served");
        mostDwellMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                mostDwellMiActionPerformed(evt);
            }
        });

        defaultMenu.add(mostDwellMi);

        rouletteMi.setText("Random");
        rouletteMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                rouletteMiActionPerformed(evt);
            }
        });

        defaultMenu.add(rouletteMi);

        rbsMi.setText("Ration-by-Schedule");
        rbsMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                rbsMiActionPerformed(evt);
            }
        });

        defaultMenu.add(rbsMi);

        toadMi.setText("Time-ordered Accrued Delay");
        toadMi.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                toadMiActionPerformed(evt);
            }
        });

        defaultMenu.add(toadMi);

        menubar.add(defaultMenu);

        setJMenuBar(menubar);

        // Centres the initial size on the screen; for example, a 1920 by 1080 screen gives an
        // origin of 691, 332.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - 537) / 2, (screenSize.height - 416) / 2, 537, 416);
    }

    private void closeMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Closing from the menu hides and disposes the dialog even while an allocation is running.
        closeDialog(null);
    }

    /*  Save alg file to specified name */
    private void saveMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A null file means the user cancelled, and nothing is written.
        File f = getFile("Save the Current Priority Function", false);
        if (f != null) { // user has selected a file
            try {
                // The settings are three lists: index 0 holds each level's selected label, index 1
                // its first field text and index 2 its second field text. All three are in level
                // order.
                ArrayList settings = new ArrayList();
                settings.add(new ArrayList());
                settings.add(new ArrayList());
                settings.add(new ArrayList());

                // Writes all seven levels, including <None> levels and the empty text of disabled
                // fields.
                for (int i = 0; i < comboBoxList.size(); i++) { // for each row in view
                    ((ArrayList)settings.get(0)).add(((JComboBox)comboBoxList.get(i)).getSelectedItem());
                    ((ArrayList)settings.get(1)).add((((JTextField)field1List.get(i)).getText()));
                    ((ArrayList)settings.get(2)).add((((JTextField)field2List.get(i)).getText()));
                }

                FileOutputStream output = new FileOutputStream(f);
                ObjectOutputStream object_out = new ObjectOutputStream(output);
                // The settings hold only ArrayList and String objects, which are the two classes
                // the loader below accepts.
                object_out.writeObject(settings);

                // Closing the object stream flushes the buffered data before the file stream is
                // closed.
                object_out.close();
                output.close();
            } catch (Exception e) {
                // Any failure, such as an unwritable file, only shows a warning, and the dialog
                // state is left unchanged.
                showWarning("Error Saving Priority Function Settings: " + e.toString());
            }
        } // end if valid file
    }

    /*  Load alg file with specified name */
    private void loadMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A null file means the user cancelled, and nothing is read.
        File f = getFile("Load a Priority Function", true);
        if (f != null) { // user has selected a file
            try {
                FileInputStream input = new FileInputStream(f);
                // resolveClass rejects any class other than ArrayList and String, throwing
                // InvalidClassException before that class is loaded, which ends in the warning
                // below.
                ObjectInputStream object_in = new ObjectInputStream(input) {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        String name = desc.getName();
                        // Names are compared exactly, so subclasses or other list types are
                        // refused too.
                        if (!name.equals(ArrayList.class.getName()) && !name.equals(String.class.getName())) {
                            throw new InvalidClassException(name, "Unexpected class in priority function settings");
                        }
                        return super.resolveClass(desc);
                    }
                };

                // The cast fails with ClassCastException, and so shows the warning, if the top
                // object is a String.
                ArrayList settings = (ArrayList)object_in.readObject();

                object_in.close();
                input.close();

                // Resets every level first, so levels that the file does not list end at <None>.
                instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
                // Each row's selection is made before its texts are set, because the selection
                // fires setFields, which would otherwise overwrite the loaded texts with defaults.
                // A file with more than seven rows shows the warning after the first seven are
                // applied.
                for (int i = 0; i < ((ArrayList)settings.get(0)).size(); i++) { // for each row in view
                    ((JComboBox)comboBoxList.get(i)).setSelectedItem(((ArrayList)settings.get(0)).get(i));
                    ((JTextField)field1List.get(i)).setText((String)((ArrayList)settings.get(1)).get(i));
                    ((JTextField)field2List.get(i)).setText((String)((ArrayList)settings.get(2)).get(i));
                }
            } catch (Exception e) {
                // Any read, cast or index error ends here; levels already set before the error
                // keep their new values.
                showWarning("Invalid Priority Function Settings File");
            }
        }
    }

    /**
     * Preset with four levels: exempt and earliest expected time, earliest demanded interval, most
     * dwell, then earliest expected resource time.
     */
    private void mostDwellMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating the most dwell first served algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_DEMANDED_TIME_SLOT);
        instantiateComboBoxes(2, 2, LABEL_DWELL_MOST); // then most dwell
        instantiateComboBoxes(3, 3, LABEL_EXPECTED_RES_TIME); // then earliest expected resource time
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    /**
     * Preset with four levels: exempt and earliest expected time, earliest demanded interval,
     * least dwell, then earliest expected resource time.
     */
    private void leastDwellMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating the least dwell first served algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_DEMANDED_TIME_SLOT);
        instantiateComboBoxes(2, 2, LABEL_DWELL_LEAST); // then least dwell
        instantiateComboBoxes(3, 3, LABEL_EXPECTED_RES_TIME); // then earliest expected resource time
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    /**
     * Preset that sets the same four levels as the constructor's default, but first clears the
     * other levels and afterwards applies the Revision/Extension state.
     */
    private void rbsMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating the RBA RBS algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_CONTROLLED);
        instantiateComboBoxes(2, 2, LABEL_CONTROLLED_RESOURCE_TIME);
        instantiateComboBoxes(3, 3, LABEL_SCHEDULED_RES_TIME); // then earliest scheduled resource time
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    /**
     * Runs on every activation, so a value typed but not yet run is replaced when the window gains
     * focus again.
     */
    private void formWindowActivated(java.awt.event.WindowEvent evt)
    {
        // The allocation's stored minimum becomes the field's text, so the dialog shows the value
        // the last run set.
        minNotifTf.setText(String.valueOf(getResourceAllocation().getMinimumNotificationTimeMinutes()));
    }

    /**
     * Preset with two levels: exempt and earliest expected time, then random selection.
     */
    private void rouletteMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating the RBA Roulette algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_RANDOM);

        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    /**
     * Preset with two levels: exempt and earliest expected time, then most accrued delay.
     */
    private void accruedMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating a most accrued delay algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_ACCRUED);
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    /* Set to top-level algorithm for revision/extension */
    private void reviseExtendMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Level 1's box decides the direction of the shift, because the previous-priority rank
        // only ever sits at level 1.
        JComboBox box = (JComboBox)comboBoxList.get(0);
        JLabel label = null;
        JTextField tfield = null;

        // When checked, the previous-priority rank is put at level 1 and that box is disabled so
        // that the user cannot change it.
        if (reviseExtendMi.isSelected()) { // put previous priority at level 1 and lock it
            // If level 1 already holds the previous-priority rank, there is no shift, only the
            // lock below.
            if (!box.getSelectedItem().equals(LABEL_PREVIOUS_PRIORITY)) { // selected algorithm is not revision
                // The loop runs from level 7 up to level 2, so each row copies the one above it
                // before that row is overwritten. For example, rows A, B, C, D, <None>, <None>,
                // <None> become Prev, A, B, C, D, <None>, <None>, and whatever was at level 7 is
                // dropped.
                for (int i = comboBoxList.size() - 1; i > 0; i--) { // shift all levels down by one
                    box = (JComboBox)comboBoxList.get(i);
                    // The selection is copied first, since it fires setFields; the label and field
                    // copies after it then overwrite the defaults that setFields wrote.
                    box.setSelectedItem(((JComboBox)comboBoxList.get(i - 1)).getSelectedItem());
                    label = (JLabel)label1List.get(i);
                    label.setText(((JLabel)label1List.get(i - 1)).getText());
                    label.setEnabled(((JLabel)label1List.get(i - 1)).isEnabled());
                    label = (JLabel)label2List.get(i);
                    label.setText(((JLabel)label2List.get(i - 1)).getText());
                    label.setEnabled(((JLabel)label2List.get(i - 1)).isEnabled());
                    tfield = (JTextField)field1List.get(i);
                    tfield.setText(((JTextField)field1List.get(i - 1)).getText());
                    tfield.setEnabled(((JTextField)field1List.get(i - 1)).isEnabled());
                    tfield = (JTextField)field2List.get(i);
                    tfield.setText(((JTextField)field2List.get(i - 1)).getText());
                    tfield.setEnabled(((JTextField)field2List.get(i - 1)).isEnabled());
                }

                // Setting level 1 fires setFields, which disables its argument fields, as the
                // previous-priority rank takes no argument.
                instantiateComboBoxes(0, 0, LABEL_PREVIOUS_PRIORITY);
                box = (JComboBox)comboBoxList.get(0);
            }

            // Disabling here also covers the case where level 1 was already set to the
            // previous-priority rank.
            box.setEnabled(false);
        } else { // disable previous priority
            // Unchecking undoes the shift only if level 1 still holds the previous-priority rank;
            // any other level 1 is left alone.
            if (box.getSelectedItem().equals(LABEL_PREVIOUS_PRIORITY)) {
                box = (JComboBox)comboBoxList.get(0);
                // Level 1 is enabled again before the rows move up.
                box.setEnabled(true);
                // The loop runs from level 1 down to level 6, copying each row from the one below
                // it, so rows Prev, A, B, C give A, B, C, and the rows after them shift up too.
                for (int i = 0; i < (comboBoxList.size() - 1); i++) { // shift all levels up by one
                    box = (JComboBox)comboBoxList.get(i);
                    box.setSelectedItem(((JComboBox)comboBoxList.get(i + 1)).getSelectedItem());
                    label = (JLabel)label1List.get(i);
                    label.setText(((JLabel)label1List.get(i + 1)).getText());
                    label.setEnabled(((JLabel)label1List.get(i + 1)).isEnabled());
                    label = (JLabel)label2List.get(i);
                    label.setText(((JLabel)label2List.get(i + 1)).getText());
                    label.setEnabled(((JLabel)label2List.get(i + 1)).isEnabled());
                    tfield = (JTextField)field1List.get(i);
                    tfield.setText(((JTextField)field1List.get(i + 1)).getText());
                    tfield.setEnabled(((JTextField)field1List.get(i + 1)).isEnabled());
                    tfield = (JTextField)field2List.get(i);
                    tfield.setText(((JTextField)field2List.get(i + 1)).getText());
                    tfield.setEnabled(((JTextField)field2List.get(i + 1)).isEnabled());
                }

                // The vacated level 7 becomes <None>, which through setFields clears and disables
                // its fields.
                instantiateComboBoxes((comboBoxList.size() - 1), (comboBoxList.size() - 1), LABEL_NONE);
            }
        }
    }

    /**
     * Preset with two levels: exempt and earliest expected time, then earliest scheduled resource
     * time.
     */
    private void fsfsMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating the first scheduled first served algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_SCHEDULED_RES_TIME); // then earliest scheduled resource time
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    /**
     * Preset with three levels: exempt and earliest expected time, earliest file time, then
     * earliest expected resource time.
     */
    private void filedMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating the first filed first served algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_FILE_TIME); // then earliest flight plan file time
        instantiateComboBoxes(2, 2, LABEL_EXPECTED_RES_TIME); // then earliest expected resource time
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    /**
     * Preset with two levels: exempt and earliest expected time, then earliest expected resource
     * time.
     */
    private void fcfsMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating the first come first served algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_EXPECTED_RES_TIME); // then earliest expected resource time
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // While a run is in progress, Cancel only asks the allocation to stop. The worker thread's
        // finally block then resets the GUI and closes the dialog.
        if (resourceAllocation.isAllocating()) {
            resourceAllocation.cancelAllocation(); // cancel and close
        } else {
            // When no run is in progress, the dialog closes at once and no results are stored.
            closeDialog(null);
        }
    }

    /**
     * Preset with three levels: exempt and earliest expected time, earliest demanded interval,
     * then most accrued delay.
     */
    private void toadMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        /*  Set hierarchy emulating the time-ordered accrued delay algorithm */
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_DEMANDED_TIME_SLOT); // then earliest time slot
        instantiateComboBoxes(2, 2, LABEL_ACCRUED); // then most accrued delay
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    /*  Simulate golden algorithm with a hard-coded hierarchy */
    private void goldenMiActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Preset with four levels: exempt and earliest expected time, most imbalanced resource,
        // earliest demanded interval, then accrued delay minus conflict count with the default
        // weight of 0.5.
        instantiateComboBoxes(0, (comboBoxList.size() - 1), LABEL_NONE);
        instantiateComboBoxes(0, 0, LABEL_EXEMPT_AND_EXPECTED_RES_TIME); // exempt, then earliest expected time
        instantiateComboBoxes(1, 1, LABEL_MOST_IMBALANCED_RESOURCE);
        instantiateComboBoxes(2, 2, LABEL_DEMANDED_TIME_SLOT); // then earliest time slot
        instantiateComboBoxes(3, 3, LABEL_ACCRUED_MINUS_CONFLICT); // then most accrued delay-# of conflicts
        /*  Update revision extend fields */
        reviseExtendMiActionPerformed(null);
    }

    private void level7CbItemStateChanged(java.awt.event.ItemEvent evt)
    {
        setFields(7);
    }

    private void level6CbItemStateChanged(java.awt.event.ItemEvent evt)
    {
        setFields(6);
    }

    private void level5CbItemStateChanged(java.awt.event.ItemEvent evt)
    {
        setFields(5);
    }

    private void level4CbItemStateChanged(java.awt.event.ItemEvent evt)
    {
        setFields(4);
    }

    private void level3CbItemStateChanged(java.awt.event.ItemEvent evt)
    {
        setFields(3);
    }

    private void level2CbItemStateChanged(java.awt.event.ItemEvent evt)
    {
        setFields(2);
    }

    /**
     * Each handler passes its own 1-based level. A change fires both a deselect and a select
     * event, and setFields reads the current item each time, so the second call repeats the first.
     */
    private void level1CbItemStateChanged(java.awt.event.ItemEvent evt)
    {
        setFields(1);
    }

    private void runButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Whole minutes only: "15" is accepted, while "1.5" or "" shows the warning and nothing
        // runs.
        int min_notif_time_minutes = 0;

        try {
            min_notif_time_minutes = Integer.parseInt(minNotifTf.getText()); // convert to int minutes
        } catch (Exception e) {
            showWarning("Illegal Minimun Notification Time.\nValue Must Be a Positive Number");
            return;
        }

        // Nothing is changed on the allocation unless every level passes the check.
        if (checkCurrentAlgorithm()) { // run allocation
            JComboBox box = null;
            JTextField f1 = null;
            JTextField f2 = null;
            // Placeholders only; each branch parses its own value before use.
            float p1 = -1;
            float p2 = -1;
            String alg = null;

            // Functions are added in level order, so list position equals priority, with level 1
            // first.
            ArrayList functions = new ArrayList();

            // Run is disabled before the worker thread starts and enabled again by
            // allocationCompleteGui.
            runButton.setEnabled(false); // disable while running

            for (int i = 0; i < comboBoxList.size(); i++) {
                box = (JComboBox)comboBoxList.get(i);
                f1 = (JTextField)field1List.get(i);
                f2 = (JTextField)field2List.get(i);
                alg = (String)box.getSelectedItem();

                // The first <None> ends the hierarchy, and any levels below it are ignored. When
                // level 1 is <None>, the list stays empty.
                if (alg.equals(LABEL_NONE)) { // exit
                    break;
                }

                // The six functions that take no argument are built without reading the fields.
                if (alg.equals(LABEL_AIRBORNE)) { // Airborne Status
                    functions.add(new PriorityFunctionAirborneStatus());
                } else if (alg.equals(LABEL_EXEMPT)) { // Exempt Status
                    functions.add(new PriorityFunctionExemptStatus());
                } else if (alg.equals(LABEL_PREVIOUS_PRIORITY)) { // Previous allocation priority
                    functions.add(new PriorityFunctionAllocationPriorityNumber());
                } else if (alg.equals(LABEL_CANCELED_CREDITS)) { // Canceled flight credits
                    functions.add(new PriorityFunctionCancelledCredits());
                } else if (alg.equals(LABEL_CONTROLLED)) { // Controlled
                    functions.add(new PriorityFunctionPreviouslyControlled());
                } else if (alg.equals(LABEL_FILED_PLAN)) { // Filed plan
                    functions.add(new PriorityFunctionHasFiledPlan());
                } else if (alg.equals(LABEL_EXEMPT_AND_EXPECTED_RES_TIME)) { // Exempt and earliest
                                                                                // expected time
                    p1 = 60 * Float.parseFloat(f1.getText());
                    // Minute text is scaled by 60 and rounded; for example, "2.5" gives 150.
                    functions.add(new PriorityFunctionExemptAndEstResTime(Math.round(p1)));
                } else if (alg.equals(LABEL_CONTROLLED_RESOURCE_TIME)) { // Controlled resource time
                    p1 = 60 * Float.parseFloat(f1.getText());
                    // Same scaling: "0.01" gives 0.6, which Math.round makes 1.
                    functions.add(new PriorityFunctionCtlResourceTime(Math.round(p1)));
                } else if (alg.equals(LABEL_DEMANDED_TIME_SLOT)) { // Earliest demanded time interval
                    p1 = 60 * Float.parseFloat(f1.getText());
                    functions.add(new PriorityFunctionEarliestSlotTime(Math.round(p1)));
                } else if (alg.equals(LABEL_EXPECTED_RES_TIME)) { // Earliest expected resource time
                    p1 = 60 * Float.parseFloat(f1.getText());
                    functions.add(new PriorityFunctionEstResourceTime(Math.round(p1)));
                } else if (alg.equals(LABEL_SCHEDULED_RES_TIME)) { // Earliest scheduled resource time
                    p1 = 60 * Float.parseFloat(f1.getText());
                    functions.add(new PriorityFunctionSchedResourceTime(Math.round(p1)));
                } else if (alg.equals(LABEL_HARD_TRAFFIC_CLASS)) { // Hard traffic class
                    // The traffic class name is passed as typed, after checkCurrentAlgorithm has
                    // confirmed that it exists.
                    functions.add(new PriorityFunctionHardTrafficClass(f1.getText()));
                } else if (alg.equals(LABEL_TRAFFIC_CLASS_DEV)) { // Most traffic class deviation
                    p1 = Float.parseFloat(f1.getText());
                    // The percentage is passed as parsed, with no scaling.
                    functions.add(new PriorityFunctionTrafficClassDev(p1));
                } else if (alg.equals(LABEL_DWELL_LEAST)) { // Least dwell
                    // Dwell minutes are read as the check reads them, so "1.5" gives 90 seconds.
                    p1 = 60 * Float.parseFloat(f1.getText());
                    functions.add(new PriorityFunctionLeastTotalDwell(Math.round(p1)));
                } else if (alg.equals(LABEL_DWELL_MOST)) { // Most dwell
                    p1 = 60 * Float.parseFloat(f1.getText());
                    functions.add(new PriorityFunctionMostTotalDwell(Math.round(p1)));
                } else if (alg.equals(LABEL_ACCRUED)) { // Most accrued delay
                    p1 = 60 * Float.parseFloat(f1.getText());
                    // Same minutes-times-60 rounding as the other time-range functions.
                    functions.add(new PriorityFunctionAccruedDelay(Math.round(p1)));
                } else if (alg.equals(LABEL_ACCRUED_MINUS_CONFLICT)) { // Accrued delay weighted -
                                                                        // num conflicts
                    p1 = Float.parseFloat(f1.getText());
                    // The weight is passed as parsed, already bounded to 0.0 to 1.0 by the check.
                    functions.add(new PriorityFunctionAccruedDelayMinusConflictCount(p1));
                } else if (alg.equals(LABEL_MOST_IMBALANCED_RESOURCE)) { // Most imbalanced resource
                    functions.add(new PriorityFunctionMostImbalancedResource());
                } else if (alg.equals(LABEL_FILE_TIME)) { // Earliest flight plan file time
                    p1 = 60 * Float.parseFloat(f1.getText());
                    functions.add(new PriorityFunctionEarliestFileTime(Math.round(p1)));
                } else if (alg.equals(LABEL_MAJOR_ALLOCATION_DELAY)) { // Most average allocation
                                                                        // delay by major carrier
                    p1 = 60 * Float.parseFloat(f1.getText());
                    functions.add(new PriorityFunctionAvgMajorAllocationDelay(Math.round(p1)));
                } else if (alg.equals(LABEL_MAJOR_TOTAL_DELAY)) { // Most average total delay by major
                                                                    // carrier
                    p1 = 60 * Float.parseFloat(f1.getText());
                    functions.add(new PriorityFunctionAvgMajorTotalDelay(Math.round(p1)));
                } else if (alg.equals(LABEL_RANDOM)) { // Random flight selection
                    // Random selection takes no argument; a label matching no branch adds nothing.
                    functions.add(new PriorityFunctionRandom());
                }
            } // end for each algorithm name specification

            // The ordered list becomes a single hierarchy, which is set as the allocation's one
            // priority function.
            PriorityFunctionHierarchy hierarchy = new PriorityFunctionHierarchy(functions);
            final ResourceAllocation allocate = getResourceAllocation();
            // The minimum time and hierarchy are stored on the shared allocation before the thread
            // starts, so the run uses them.
            allocate.setMinimumNotificationTimeMinutes(min_notif_time_minutes);
            allocate.setPriorityFunction(hierarchy);
            // Registers this dialog so that the allocation can report progress and completion
            // through the two listener methods above.
            allocate.addAllocationListener(this);
            // A final reference is needed for the anonymous thread to use the allocation.
            final ResourceAllocation thread_allocate = allocate;

            Thread run_alloc = new Thread() {
                public void run()
                {
                    try {
                        // Runs off the Swing thread, so the dialog stays responsive and Cancel can
                        // still reach the allocation.
                        thread_allocate.allocateResources(getFlights());
                    } finally {
                        // Runs even if allocateResources throws, so the button and bar are reset
                        // in every case.
                        allocationCompleteGui();
                        // Every run ends by closing the dialog; callers then read the outcome
                        // through getAllocationResults.
                        closeDialog(null); // done
                    }
                }
            }; // end extension of Thread overriding run()

            // The thread keeps normal priority rather than inheriting a lower or higher one.
            run_alloc.setPriority(Thread.NORM_PRIORITY);
            run_alloc.start();
        } // end if current algorithm valid
    }

    private void closeDialog(java.awt.event.WindowEvent evt)
    {
        // Hiding first returns control to a caller blocked in setVisible on a modal dialog, and
        // dispose then releases the window's native resources.
        setVisible(false);
        dispose();
    }
}
