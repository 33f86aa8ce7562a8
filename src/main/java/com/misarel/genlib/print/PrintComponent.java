package com.misarel.genlib.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.RepaintManager;

/**
* The PrintComponent class has the capability to print a Component.
* It supports printing a component on a single page or across several pages.
*
* For printing components across several pages, the class keeps track of the
* number of pages and the dimensions of those pages as to what part of the 
* component should be printed onto each page.
*/


public class PrintComponent extends Thread implements Printable  {

    private Component mParent;
    private Component mComponent;
    private PageFormat pageFormat;
    private Hashtable mOrigins;

    private boolean fitOnPage = false;



/**
* Prints the component on a background thread using the default page format.
* @param parent The parent component for the root of the print job
* @param component The actual component that you want to print
*/
    public static void printComponent(Component parent, Component component) {

    // invokes default pageFormat
    new PrintComponent(parent, component, false, PrinterJob.getPrinterJob().defaultPage()).start();

    }


    public static void printComponent(Component parent, Component component, boolean fit_on_page) {

    // invokes default pageFormat
    new PrintComponent(parent, component, fit_on_page, PrinterJob.getPrinterJob().defaultPage()).start();

    }




    // static entry point for printing component
    public static void printComponent(Component parent, Component component, boolean fit_on_page, PageFormat page_format) {

    // Printing runs on a new thread, so this returns before the dialog appears.
    new PrintComponent(parent, component, fit_on_page, page_format).start();

    }






    public PrintComponent(Component parent, Component component, boolean fit_on_page, PageFormat page_format) {
    super();

    pageFormat = PrinterJob.getPrinterJob().defaultPage();
    // initialize the hashtable for holding coordinates of pages
    mOrigins = new Hashtable();



    mParent = parent;
    mComponent = component;

    fitOnPage = fit_on_page;

    pageFormat = page_format;
    }



    public Hashtable processPages(PageFormat page_format) {
    // A fresh list is created after each put, so no two pages share a coordinate list.
    ArrayList curr_coordinate = new ArrayList(2);
    Integer curr_page = new Integer(0);


    double page_width = page_format.getImageableWidth();
    double page_height = page_format.getImageableHeight();
    double component_width = mComponent.getWidth();
    double component_height = mComponent.getHeight();
    double curr_height = 0;
    double curr_width = 0;
    // The table is rebuilt on each call, keyed by Integer page index starting at 0.
    mOrigins.clear();

    // Pages are laid out row by row, left to right. A 1000x500 component with a 400x300 imageable
    // area gives x origins 0, 400 and 800 and y origins 0 and 300: six pages, with page 4 at
    // (400,300).
    while (curr_height < component_height) {
        curr_width = 0;
        
        while (curr_width < component_width) {
        curr_coordinate.add(new Double(curr_width));
        curr_coordinate.add(new Double(curr_height));
        mOrigins.put(curr_page, curr_coordinate);

        curr_page = new Integer(1 + curr_page.intValue());
        curr_width = curr_width + page_width;

        curr_coordinate = new ArrayList(2);
        }

        curr_height = curr_height + page_height;
    }

    return mOrigins;


    }



    public int calculatePageCount(PageFormat page_format) {

    if (!fitOnPage) {

        processPages(page_format);
        return mOrigins.size();
    } else {

        // Fit mode always scales the component onto exactly one page.
        return 1;
    }

    }






/*
For printing the component so that it fits on one page,
it will calculate the scaling ratio of the component in 
relation to the page dimensions, and then will use it in 
a scale transform

For printing across several pages, it will use the table of
coordinates to print each quadrant
*/
    public int print(Graphics graphics, PageFormat page_format, int page_index) {

    Graphics2D g2d = (Graphics2D)graphics;

    if (!fitOnPage) {

        // Builds the table on first use if calculatePageCount() has not run.
        if (mOrigins.size() == 0) {

        processPages(page_format);
        }

        if (page_index >= mOrigins.size()) {

        return Printable.NO_SUCH_PAGE;
        }

        ArrayList curr_page = (ArrayList)mOrigins.get(new Integer(page_index));

        if (curr_page.size() != 2) {
        return Printable.NO_SUCH_PAGE;
        }

        // set the origin coordinates for the top left 
        // hand corner of the page to print

        double x_origin = ((Double)curr_page.get(0)).doubleValue();

        double y_origin = ((Double)curr_page.get(1)).doubleValue();


        // Shifts the drawing so component point (x_origin, y_origin) lands at the top-left of the
        // imageable area.
        g2d.translate(page_format.getImageableX() - x_origin,
        page_format.getImageableY() - y_origin);

        // set the clip for this page, but apply it after
        // applying the translation of the origin coordinates
        // so that it is in the same coordinate space

        g2d.setClip((int)x_origin, (int)y_origin,
        (int)page_format.getImageableWidth(),
        (int)page_format.getImageableHeight());

    } else {




        double page_width = page_format.getImageableWidth();
        double page_height = page_format.getImageableHeight();
        double component_width = mComponent.getWidth();
        double component_height = mComponent.getHeight();

        // A zero width or height gives an infinite ratio, which is never below 1, so that axis
        // does not force scaling.
        double x_ratio = page_width / component_width;
        double y_ratio = page_height / component_height;

        g2d.translate(page_format.getImageableX(), page_format.getImageableY());


        // Scale down, keeping the aspect ratio, if the component is larger than the page.
        if ((x_ratio < 1) || (y_ratio < 1)) {

        // The smaller ratio makes both dimensions fit and keeps the aspect ratio. For example, 0.5
        // wide and 0.8 high scales by 0.5. Components smaller than the page are never enlarged.
        if (x_ratio < y_ratio) {

            g2d.scale(x_ratio, x_ratio);
        } else {

            g2d.scale(y_ratio, y_ratio);
        }

        }


    }

    // With Swing double buffering off, paint() draws directly into the printer graphics.
    // Afterwards it is switched on again whatever its earlier setting was.
    disableDoubleBuffering(mComponent);

    mComponent.paint(g2d);

    enableDoubleBuffering(mComponent);

    return Printable.PAGE_EXISTS;

    }






/* The disableDoubleBuffering(Component c) and enableDoubleBuffering(Component c)
methods are used in three lines of the print() method near its end. 
Double buffering is disabled for the duration of 
the mComponent.paint( g2d ) call, and then turned back on afterwards.
*/


    public static void disableDoubleBuffering(Component c) {

    RepaintManager currentManager = RepaintManager.currentManager(c);
    currentManager.setDoubleBufferingEnabled(false);
    }

    public static void enableDoubleBuffering(Component c) {

    RepaintManager currentManager = RepaintManager.currentManager(c);
    currentManager.setDoubleBufferingEnabled(true);
    }

    


    public void run() {

    PrinterJob print_job = PrinterJob.getPrinterJob();

    Book book = new Book();

    // The parent is disabled while the dialog and the print job run, then re-enabled.
    if (mParent != null) {

        mParent.setEnabled(false);
    }


    book.append(this, pageFormat, calculatePageCount(pageFormat));

    print_job.setPageable(book);

    // A cancelled dialog prints nothing. Print errors are reported to stderr and not rethrown.
    if (print_job.printDialog()) {

        try {
        print_job.print();
        } catch (Exception e) {
        e.printStackTrace();
        }

    }

    if (mParent != null) {

        mParent.setEnabled(true);
    }


    }

}
