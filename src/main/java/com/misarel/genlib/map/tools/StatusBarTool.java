package com.misarel.genlib.map.tools;

import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;
import com.misarel.genlib.util.ToolProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 *  MapTool - a MapTool to display status messages. Responds to the 
 *  SET_STATUS command, which is provided with a String that is then displayed
 *  on the status bar.
 *  <p>
 *  The tool also accepts two optional plugin params "background.color" and
 *  "foreground.color" which set the corresponding colors on the StatusBar,
 *  using a standard "RGB" (red,green,blue) format.  The status
 *  bar also accepts an optional "textfield.size" value, which indicates the
 *  number of columns to display on the status bar.  Unfortunately there is
 *  no runtime way to change these options.
 *
 *  @see com.misarel.genlib.map.MapTool
 */
public class StatusBarTool
   extends MapTool 
   implements CommandListener {

   private JTextField statusBar;
   protected Color backgroundColor = Color.white;
   protected Color foregroundColor = Color.black;

   /**
    * Default constructor
    */
   public StatusBarTool () {
      super ("Status Bar Tool");
   }

   /**
    * MapTool implementation
    */
   public void initialize(ToolProvider tp, ConfigParam cblk) {
      super.initialize (tp, cblk);

      // Colors must be read before the field is built, because they are applied only once below;
      // later property changes are not picked up.
      retrieveColorProperties ();
      int size = getSizeProperty ();

      // A missing, unparsable or negative "textfield.size" arrives as -1 and gives the
      // default-width field; 0 is passed through.
      statusBar = (size > -1) ? new JTextField (size) : new JTextField ();
      statusBar.setBorder (new BevelBorder (BevelBorder.LOWERED));
      statusBar.setEditable (false);
      statusBar.setBackground (backgroundColor);
      statusBar.setForeground (foregroundColor);
      mapper.addComponent (statusBar, BorderLayout.SOUTH);
      // Registered only after the field exists, so commands reaching processCommand find it set.
      mapper.add ("SET_STATUS", this);
   }

   /**
    * MapTool implementation.  Sets status bar message to ""
    */
   public void unload (ToolProvider tp) {
      statusBar.setText ("");
      super.unload (tp);
      mapper.removeComponent (statusBar);
   }

   /**
    * CommandListener implementation, one command accepted - SET_STATUS
    * Argument 1: String to set on the status bar.
    */
   public CommandResult processCommand (Command cmd) {
      // The command name matches in any case, so "set_status" also works.
      String cstr = cmd.getCommand ().toUpperCase ();
      if (cstr.equals("SET_STATUS")) {
         // Argument 0 must be a String, or the cast throws.
         String status = (String)cmd.getArgument(0);
         setStatus (status);
         return new CommandResult("OK - status set to "+status);
      }
      // Unknown command
      return new CommandResultError ("Unknown Command sent to StatusBarTool");
   }

   /**
    * Convenience method to access the status bar's text property.
    */
   public void setStatus (String msg) {
      statusBar.setText (msg);
      statusBar.getParent ().revalidate ();   // a field of no columns is as wide as its text
   }

   /**
    * method to retrieve Color property values
    */
   protected void retrieveColorProperties () {
      // Check for background color
      String bclr = (String)getProperty ("background.color");
      if (bclr != null) {
         Color c = parseColor (bclr);
         if (c != null) {
            backgroundColor = c;
         }
      }
      // Check for foreground color
      String fclr = (String)getProperty ("foreground.color");
      if (fclr != null) {
         Color c = parseColor (fclr);
         if (c != null) {
            foregroundColor = c;
         }
      }
   }

   protected Color parseColor (String clr) {
      if (clr == null) {
         return null;
      }
      StringTokenizer tok = new StringTokenizer (clr, ",");
      // Needs exactly three comma-separated parts, e.g. "255,255,0"; any other count returns null
      // without a log entry.
      if (tok.countTokens () == 3) {
         try {
            // Tokens are not trimmed, so "0, 128, 255" fails to parse and is logged.
            int r = Integer.parseInt (tok.nextToken ());
            int g = Integer.parseInt (tok.nextToken ());
            int b = Integer.parseInt (tok.nextToken ());
            // Each part must be 0-255 for java.awt.Color; out of range, the caller keeps its
            // default color.
            if ((r < 0 || r > 255) || 
                  (g < 0 || g > 255) || 
                  (b < 0 || b > 255)       ) {
               Log.getSystemLog().getEntry("StatusBarTool").error
                  ("RGB color values are out of range for "+
                   "StatusTool: "+clr); 
                return null;
            }
            return new Color (r,g,b);
         } catch (Exception e) { 
            Log.getSystemLog().getEntry("StatusBarTool").error
            ("Exception parsing "+clr+" for a color value "+
             "in StatusTool: "+e);
            return null;
         } 
      }
      return null;
   }


   protected int getSizeProperty () {
      String str = (String)getProperty ("textfield.size");
      if (str != null) {
         try {
            int size = Integer.parseInt (str.trim());
            // Any negative size becomes the -1 "unset" marker.
            if (size < 0) {
               size = -1;
            }
            return size;
         } catch (NumberFormatException e) {
         }
      }
      return -1;
   }
}
