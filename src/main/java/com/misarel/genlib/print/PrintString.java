/*
 * Prints a string as plain wrapped text on a background thread. The static printString methods
 * build an instance and call start(), so run() splits the text into lines with tabs expanded, lays
 * those lines out into pages of TextLayout lines on a scratch image's graphics, registers itself
 * in a Book with that page count, and prints if the user accepts the dialog. The print system then
 * calls print() once per page index, and print() draws the stored lines and an optional page
 * number footer. Font, tab size and numbering affect the layout only if set before run() lays out
 * the pages.
 */
package com.misarel.genlib.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.StringCharacterIterator;
import java.util.ArrayList;

public class PrintString
  extends Thread
  implements Printable
{
  private Font mFont = new Font("MonoSpaced", 0, 10);
  private Color mColor = Color.black;
  /**
   * Static, so setTabSize changes the tab stops for every instance, including ones already
   * created.
   */
  private static int tabSize = 5;
  private PageFormat pageFormat = PrinterJob.getPrinterJob().defaultPage();
  /**
   * mParagraphs is filled by splitText with one String per text line, tabs already expanded;
   * processPages reads it.
   */
  private String mText; private ArrayList mParagraphs;
  /**
   * Each element is one page: an ArrayList of TextLayout lines in drawing order, built by
   * processPages and read by print().
   */
  private ArrayList mPages = new ArrayList();
  private boolean pageNumbering = false;
  
  public static void printString(String text)
  {
    // Returns at once; the dialog and the printing happen on the new thread, with the default page
    // and no page numbers.
    new PrintString(text, 
      PrinterJob.getPrinterJob().defaultPage(), false).start();
  }
  
  public static void printString(String text, boolean pageNumbering) {
    new PrintString(text, 
      PrinterJob.getPrinterJob().defaultPage(), pageNumbering).start();
  }
  
  public static void printString(String text, PageFormat pageFormat, boolean pageNumbering) {
    new PrintString(text, pageFormat, pageNumbering).start();
  }
  
  public PrintString(String text, PageFormat pageFormat, boolean pageNumbering) {
    this.mParagraphs = new ArrayList();
    this.mText = text;
    this.pageFormat = pageFormat;
    this.pageNumbering = pageNumbering;
  }
  
  // Splits the text at line breaks into paragraphs, expanding tabs to spaces.
  private void splitText()
  {
    this.mParagraphs = new ArrayList();
    StringCharacterIterator str_iterator = new StringCharacterIterator(this.mText);
    
    int end_paragraph = 0;
    int start_paragraph = 0;
    
    // 65535 is CharacterIterator.DONE, which the iterator returns once it passes the last
    // character; that end also closes a last line that has no newline.
    for (char i = str_iterator.first(); ; i = str_iterator.next()) {
      boolean at_end = (i == 65535);
      // \r\n is one line break.
      if (i == '\n' && start_paragraph == str_iterator.getIndex() && start_paragraph > 0
          && this.mText.charAt(start_paragraph - 1) == '\r') {
        // For "a\r\nb" the \r at index 1 closes "a" and sets start to 2; the \n at index 2 then
        // only moves start to 3, so no empty line is added between them.
        start_paragraph++;
        continue;
      }
      // The end of the text closes a line only if characters remain after the last break, so "a\n"
      // gives just "a" and an empty text gives no lines at all.
      if ((i == '\r') || (i == '\n') || (at_end && start_paragraph < this.mText.length())) {
        end_paragraph = str_iterator.getIndex();
        
        String curr_paragraph = this.mText.substring(start_paragraph, end_paragraph);
        
        if (curr_paragraph.length() != 0) {
          int tab_idx = 0;
          
          // Character code 9 is the tab. Columns count in the already expanded text: with tabSize
          // 5, a tab at index 7 becomes 5 - 7 % 5 = 3 spaces, so the next character lands on
          // column 10.
          while ((tab_idx = curr_paragraph.indexOf(9, tab_idx)) != -1)
          {
            String spaces = new String();
            String before_tab = curr_paragraph.substring(0, tab_idx);
            String after_tab = curr_paragraph.substring(tab_idx + 1, curr_paragraph.length());
            
            int num_spaces = tabSize - tab_idx % tabSize;
            while (num_spaces-- != 0) {
              spaces = spaces + " ";
            }
            curr_paragraph = before_tab + spaces + after_tab;
          }
        }
        else {
          // A single space keeps the blank line, so the line measurer still yields one layout for
          // it and it takes a line's height.
          curr_paragraph = " ";
        }
        this.mParagraphs.add(curr_paragraph);
        // Skips the break character itself.
        start_paragraph = end_paragraph + 1;
      }
      if (at_end) break;
    } }
  
  private ArrayList processPages(Graphics2D g2d) { ArrayList curr_page = new ArrayList();
    int curr_page_height = 0;
    // The line height is the font's point size, not measured from the font's metrics.
    float line_height = this.mFont.getSize2D();
    float wrapping_width = (float)this.pageFormat.getImageableWidth();
    int max_page_height = (int)this.pageFormat.getImageableHeight();
    
    this.mPages.clear();
    
    // Orientation 0 is PageFormat.LANDSCAPE; 15 line heights are held back there and 21 in the
    // other orientations, e.g. 150 and 210 points at size 10.
    if (this.pageFormat.getOrientation() == 0) {
      max_page_height -= 15 * (int)line_height;
    } else {
      max_page_height -= 21 * (int)line_height;
    }
    if (this.pageNumbering) {
      // 10 points are held back for the footer that print() draws at the bottom of the imageable
      // area.
      max_page_height -= 10;
    }
    
    for (int i = 0; i < this.mParagraphs.size(); i++) {
      String paragraph = (String)this.mParagraphs.get(i);
      AttributedString attr_paragraph = new AttributedString(paragraph);
      attr_paragraph.addAttribute(TextAttribute.FONT, this.mFont);
      
      AttributedCharacterIterator attr_iterator = attr_paragraph.getIterator();
      
      LineBreakMeasurer line_measurer = new LineBreakMeasurer(attr_iterator, g2d.getFontRenderContext());
      
      int end_paragraph = attr_iterator.getEndIndex();
      while (line_measurer.getPosition() < end_paragraph)
      {
        // A new page starts before a line that would overflow, so no page's running height passes
        // the limit.
        if (curr_page_height + line_height > max_page_height) {
          this.mPages.add(curr_page);
          curr_page = new ArrayList();
          curr_page_height = 0;
        }
        
        // nextLayout wraps at the imageable width, so one paragraph can take several lines and can
        // span pages.
        curr_page.add(line_measurer.nextLayout(wrapping_width));
        curr_page_height = (int)(curr_page_height + line_height);
      }
    }
    
    // The last page is always added, even if empty, so an empty text still yields one blank page.
    this.mPages.add(curr_page);
    
    return this.mPages;
  }
  
  // Estimates the page count for the default font only; any other font yields 9999.
  public int calculatePageCount()
  {
    if ((this.mFont.getName().equals("MonoSpaced")) && (this.mFont.getStyle() == 0) && (this.mFont.getSize() == 10))
    {
      // The text is split lazily; run() reuses these lines because it splits only when the list is
      // empty.
      if (this.mParagraphs.size() == 0)
      {
        splitText();
      }
      
      int num_lines = 0;
      if (this.pageFormat.getOrientation() == 0)
      { for (int i = 0; i < this.mParagraphs.size(); i++) {
          String paragraph = (String)this.mParagraphs.get(i);
          // Each line is taken as 107 characters per printed line, so a 250 character line counts
          // (int)(1 + 250 / 107.0) = 3.
          num_lines += (int)(1.0D + paragraph.length() / 107.0D);
        }
        if (this.pageNumbering) {
          // Integer division plus one: 65 lines at 30 per page gives 1 + 2 = 3 pages, and 60 lines
          // also gives 3.
          return 1 + num_lines / 29;
        }
        return 1 + num_lines / 30;
      }
      
      for (int i = 0; i < this.mParagraphs.size(); i++) {
        String paragraph = (String)this.mParagraphs.get(i);
        num_lines += (int)(1.0D + paragraph.length() / 77.0D);
      }
      if (this.pageNumbering) {
        return 1 + num_lines / 41;
      }
      return 1 + num_lines / 42;
    }
    
    return 9999;
  }
  
  public void setFont(Font font)
  {
    this.mFont = font;
  }
  
  public Font getFont() {
    return this.mFont;
  }
  
  public void setColor(Color color) {
    this.mColor = color;
  }
  
  public Color getColor() {
    return this.mColor;
  }
  
  public void setPageNumbering(boolean value) {
    this.pageNumbering = value;
  }
  
  public boolean getPageNumbering() {
    return this.pageNumbering;
  }
  
  public void setTabSize(int tabSize) {
    // Zero and negative sizes are ignored, which keeps the modulo in splitText from dividing by
    // zero.
    if (tabSize > 0) {
      this.tabSize = tabSize;
    }
  }
  
  public int getTabSize() {
    return this.tabSize;
  }
  
  public int print(Graphics g, PageFormat pageFormat, int pageIndex)
  {
    Graphics2D g2d = (Graphics2D)g;
    float wrapping_width = (float)pageFormat.getImageableWidth();
    
    g2d.setFont(this.mFont);
    // The translation moves the origin to the imageable area, so the pen starts at 0,0 there.
    g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
    g2d.setPaint(this.mColor);
    
    // Pages are laid out once, normally by run() before the job starts, using the stored page
    // format. Later changes to text, font or format are not applied.
    if (this.mPages.size() == 0) {
      this.mPages = processPages(g2d);
    }
    
    if (pageIndex >= this.mPages.size()) {
      // 1 is Printable.NO_SUCH_PAGE and 0 below is PAGE_EXISTS.
      return 1;
    }
    
    Point2D.Float pen = new Point2D.Float();
    ArrayList curr_page = (ArrayList)this.mPages.get(pageIndex);
    
    for (int i = 0; i < curr_page.size(); i++) {
      TextLayout layout = (TextLayout)curr_page.get(i);
      // draw() takes the baseline, so the pen first drops by the ascent, then by descent and
      // leading to reach the next line's top.
      pen.y += layout.getAscent();
      
      // Right to left lines are aligned to the right edge of the wrapping width.
      float dx = layout.isLeftToRight() ? 0.0F : wrapping_width - layout.getAdvance();
      
      layout.draw(g2d, pen.x + dx, pen.y);
      pen.y += layout.getDescent() + layout.getLeading();
    }
    
    if (this.pageNumbering) {
      int page = pageIndex + 1;
      String page_footer = "- " + page + " -";
      
      // The text is centred on an assumed 6 points per character: "- 12 -" is 6 characters, so x =
      // width / 2 - 18, with the baseline at the bottom of the imageable area.
      g2d.drawString(page_footer, wrapping_width / 2.0F - 6 * page_footer.length() / 2, (int)pageFormat.getImageableHeight());
    }
    
    return 0;
  }
  
  public void run() {
    PrinterJob printer_job = PrinterJob.getPrinterJob();
    Book book = new Book();
    
    if (this.mParagraphs.size() <= 0) {
      splitText();
    }
    
    // The pages are laid out here so that the Book takes the count that print() will use.
    Graphics2D layout_g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    layout_g2d.setFont(this.mFont);
    this.mPages = processPages(layout_g2d);
    layout_g2d.dispose();
    // The Book asks this object to print each of the laid out pages with the stored page format.
    book.append(this, this.pageFormat, this.mPages.size());
    
    printer_job.setPageable(book);
    
    // If the dialog is cancelled nothing is printed and the thread ends.
    if (printer_job.printDialog()) {
      try {
        printer_job.print();
      } catch (Exception exception) {
        // A print failure is only written to standard error; the caller is not told.
        exception.printStackTrace();
      }
    }
  }
}
