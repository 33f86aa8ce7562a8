package com.misarel.genlib.util;

import com.misarel.genlib.Debug;
import com.misarel.genlib.io.TextFileReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Handles configuration data loaded from a configuration file.  An instance of this class
 * is used to manage the contents of a named configuration file.  The contents of the file
 * are represented with instances of {@link ConfigParam}.  Client objects read
 * data from a ConfigurationManager.
 */
public final class DefaultConfigManager implements ConfigManager
{
   //Instance Members -------------------------------------------------------

   /**
    * The name of the configuration file.
    */
   protected String fileName;

   /**
    * <CODE>true</CODE> if the file was opened in read-only mode;
    * <CODE>false</CODE> if in read-write mode.
    */
   protected boolean readOnlyMode;

   /**
    * The root Config Param.  All parameters are sub-params of this root param.  The key of the
    * parameter is "ROOT".
    */
   protected ConfigParam rootParam;

   /**
    * The map of properties used for variable replacement.
    */
   protected Properties propMap = System.getProperties();


   //Constructors -----------------------------------------------------------

   /**
    * Builds an empty Config Manager object which can be populated.
    */
   public DefaultConfigManager()
   {
      this.rootParam = new ConfigParam("ROOT");
   }

   /**
    * Builds a Config Manager object for the specified configuration file in either READ-ONLY
    * (indicated with mode = "r") or READ-WRITE (indicated with mode = "w") mode.
    * In READ-WRITE mode, the config params can be updated and the file saved.
    * In READ-WRITE mode, a file that does not exist is not loaded.
    *
    * @param   fname the name of the configuration file
    * @param   fmode the mode to open the config file
    *
    * @throws  IOException if the configuration file stream could not be opened
    */
   public DefaultConfigManager(String fname, String fmode) throws IOException
   {
      // A null name or mode is rejected before any field is set, so a half-built manager is never
      // returned.
      if (fname == null) {
         throw new IllegalArgumentException("File name cannot be null");
      }
      if (fmode == null) {
         throw new IllegalArgumentException("File mode cannot be null");
      }
      if (!fmode.equals("r") && !fmode.equals("w")) {
         throw new IllegalArgumentException("File mode must be either r or w");
      }

      this.fileName = fname;
      this.readOnlyMode = fmode.equals("r");

      this.rootParam = new ConfigParam("ROOT");

      File f = new File(fname);
      // In read-only mode a missing file still reaches FileReader, which throws
      // FileNotFoundException. In read-write mode a missing file leaves an empty root that can be
      // filled and saved.
      if (readOnlyMode || f.exists()) {
         // Load the configuration file.
         loadConfigFile(new FileReader(fname));
      }
   }

   /**
    * Builds a Config Manager object for the specified configuration file in
    * READ-ONLY mode.
    *
    * @param   reader the data source of the configuration file
    *
    * @throws  IOException if the configuration file stream could not be loaded
    */
   public DefaultConfigManager(Reader reader) throws IOException
   {
      this(reader, "r");
   }

   /**
    * Builds a Config Manager object for the specified configuration file in either READ-ONLY
    * (indicated with mode = "r") or READ-WRITE (indicated with mode = "w") mode.
    * In READ-WRITE mode, the config params can be updated and the file saved.
    *
    * @param   reader the data source of the configuration file
    * @param   fmode the mode to open the config file
    *
    * @throws  IOException if the configuration file stream could not be loaded
    */
   public DefaultConfigManager(Reader reader, String fmode) throws IOException
   {
      if (fmode == null) {
         throw new IllegalArgumentException("File mode cannot be null");
      }
      if (!fmode.equals("r") && !fmode.equals("w")) {
         throw new IllegalArgumentException("File mode must be either r or w");
      }

      this.readOnlyMode = fmode.equals("r");

      this.rootParam = new ConfigParam("ROOT");

      // A null reader gives an empty manager instead of an error.
      if (reader != null) {
         loadConfigFile(reader);
      }
   }

   //Instance Methods -------------------------------------------------------

   /**
    * Gets the name of the configuration file.
    */
   public String getFileName()
   {
      return fileName;
   }

   /**
    * Indicates if the Config Manager was opened in read-only mode or not.
    */
   public boolean isReadOnly()
   {
      return readOnlyMode;
   }

   /**
    * Gets the root param.  This is the ultimate owner of all Config Params.  From the
    * root param, all top level Config Params and their children are available.
    *
    * @return  the root Config Param
    */
   public ConfigParam getRootConfigParam()
   {
      return rootParam;
   }

   /**
    * Gets the named Config Param by looking it up under the root param.
    *
    * @param   key the name of the key to be accessed
    *
    * @return  the Config Param that was found, or <CODE>null</CODE> if not found
    */
   public ConfigParam getConfigParam(String key)
   {
      return rootParam.getSubParam(key);
   }

   /**
    * Sets the named Config Param.  The key part of the param will determine
    * the name of the param that is changed.  If the key already exists, its value is
    * overwritten and all of its sub-params are replaced with those of the given param.
    * If the key does not yet exist, it is added.
    *
    * @param   cpb the Config Param which will replace another config param
    */
   public void setConfigParam(ConfigParam cpb)
   {
      if (readOnlyMode) {
         throw new UnsupportedOperationException("Config file is read-only");
      }

      ConfigParam c = rootParam.getSubParam(cpb.getKey());
      // Same object: clearing its sub-params below would empty the source before the merge, losing
      // every child.
      if (c == cpb) {
         return;
      }

      if (c != null) {
         // param exists
         c.setValue(cpb.getValue());
         // Old children are cleared before the merge so none of them survive next to the new ones.
         c.clearSubParams();
         c.mergeSubParamsDeep(cpb);
      }
      else {
         rootParam.addSubParam(cpb);
      }
   }

   /**
    * Reloads the configuration file and updates the config map.
    *
    * @throws  IOException if the configuration file stream could not be loaded
    */
   public void reloadConfigFile() throws IOException
   {
      // A fresh root is needed because loading only appends, and a read-only root has been
      // replaced by its read-only copy.
      this.rootParam = new ConfigParam("ROOT");
      loadConfigFile(new FileReader(fileName));
   }

   /**
    * Saves the contents of this ConfigManager to a file with the same name
    * as when it was loaded.
    *
    * @throws   IOException
    */
   public void saveConfigFile() throws IOException
   {
      saveConfigFile(this.fileName);
   }

   /**
    * Saves the contents of this ConfigManager to a file with the given name.
    *
    * @param   fname the name of the file
    * @throws   IOException
    */
   public void saveConfigFile(String fname) throws IOException
   {
      saveConfigFile(new FileWriter(fname));
   }

   /**
    * Saves the contents of this ConfigManager to the given writer.
    *
    * @param   wtr the writer to which the contents will be put
    * @throws   IOException
    */
   public void saveConfigFile(Writer wtr) throws IOException
   {
      PrintWriter out = null;
      // An existing PrintWriter is used as is; any other writer is buffered. Closing at the end
      // also closes the given writer.
      if (wtr instanceof PrintWriter) {
         out = (PrintWriter)wtr;
      }
      else {
         out = new PrintWriter(new BufferedWriter(wtr));
      }

      int size = rootParam.getSubParamCount();
      for (int i = 0; i < size; i++) {
         ConfigParam p = rootParam.getSubParam(i);
         saveConfigFile(out, "", p);
      }

      out.close();
      if (out.checkError()) {
         throw new IOException("Error Writing Config File");
      }
   }

   /**
    * Builds a string representing this ConfigManager object.
    *
    * @return  the string representation of this class
    */
   public String toString()
   {
      String str = "ConfigManager: " + fileName + ", ";
      str += (readOnlyMode ? "READ-ONLY" : "READ/WRITE");
      str += "\n";

      int size = rootParam.getSubParamCount();
      for (int i = 0; i < size; i++) {
         ConfigParam p = rootParam.getSubParam(i);
         str += p.toFullString() + "\n";
      }
      return str;
   }

   //Protected Instance Methods ---------------------------------------------

   /**
    * Loads the contents of the configuration file.
    *
    * @throws  IOException if the configuration file stream could not be loaded
    */
   @SuppressWarnings("unchecked")
   protected void loadConfigFile(Reader rdr) throws IOException
   {
      TextFileReader ins = null;
      if (rdr instanceof TextFileReader) {
         ins = (TextFileReader)rdr;
      }
      else {
         ins = new TextFileReader(rdr);
         ins.setBlockCommentStart("/*");
         ins.setBlockCommentStop("*/");
      }

      String line;

      // Readers are kept on a stack: an include or resource pushes the current reader, and when
      // the nested one ends the previous reader resumes after the directive.
      List fstack = new ArrayList(3); // file stack
      fstack.add(ins);

      ConfigParam pcurr = rootParam; // current parent
      ConfigParam plast = null; // last (final) param

      List pstack = new ArrayList(10); // parent stack
      Stack bstack = new Stack(); // boolean (if statement) stack

      // True while any open <<if>> level is false. Lines are then skipped, but <<if>> and endif>>
      // are still read so nesting stays balanced.
      boolean false_in_stack = false;

      try {
         // while there are input streams in the file stack
         while (fstack.size() > 0) {
            ins = (TextFileReader)fstack.remove(fstack.size()-1);

            // while there are lines to read
            while ((line = ins.readLine()) != null) {
               line = line.trim();

               // <<if PROPERTY == VALUE>>
               if (line.startsWith("<<if")) {
                  // A missing token throws NoSuchElementException, which the catch below turns
                  // into a "Bad Config File Format" IOException.
                  StringTokenizer tok = new StringTokenizer(line);
                  tok.nextToken();
                  String prop = tok.nextToken();
                  String oper = tok.nextToken();
                  // The value may carry the closing >> when no space stands before it.
                  String value = tok.nextToken();
                  if (value.endsWith(">>")) {
                     value = value.substring(0, value.length()-2);
                  }
                  // The test reads JVM system properties. An unset property is false for both ==
                  // and !=.
                  String sprop = System.getProperty(prop);

                  if (sprop != null &&
                      ((oper.equals("==") && sprop.equals(value)) ||
                       (oper.equals("!=") && !sprop.equals(value)))) {
                     bstack.push(Boolean.TRUE);
                  }
                  else {
                     bstack.push(Boolean.FALSE);
                     false_in_stack = true;
                  }
                  continue;
               }

               // endif>>
               else if (line.startsWith("endif>>")) {
                  // An endif>> with no open <<if>> throws EmptyStackException, reported as a bad
                  // format. The whole stack is rescanned because an outer false level may still be
                  // open.
                  bstack.pop();

                  false_in_stack = false;
                  for (int i = 0; i < bstack.size(); i++) {
                     if (bstack.get(i) == Boolean.FALSE) {
                        false_in_stack = true;
                        break;
                     }
                  }
                  continue;
               }

               // skip lines if false_in_stack
               if (false_in_stack) {
                  continue;
               }

               // }
               if (line.equals("}")) {
                  // A closing brace returns to the saved parent. Clearing plast keeps a following
                  // "{" from reopening the closed param. An unmatched "}" ends in a format error.
                  pcurr = (ConfigParam)pstack.remove(pstack.size()-1);
                  plast = null;
               }

               // {
               else if (line.equals("{")) {
                  pstack.add(pcurr);

                  // An opening brace makes the last param read the new parent. While the root has
                  // no params yet, the parent stays unchanged.
                  if (rootParam.getSubParamCount() > 0) {
                     pcurr = plast;
                     plast = null;
                  }
               }

               // <<include FILENAME>>
               else if (line.startsWith("<<include ") && line.endsWith(">>")) {
                  // 10 is the length of "<<include ", and 2 drops the trailing ">>".
                  String fname = line.substring(10, line.length()-2).trim();

                  File f = new File(fname);
                  if (!f.exists()) {
                     throw new FileNotFoundException("Unable to find include: " + fname);
                  }

                  fstack.add(ins);
                  ins = new TextFileReader(new FileReader(fname));

                  ins.setBlockCommentStart("/*");
                  ins.setBlockCommentStop("*/");
               }

               // <<resource RESOURCENAME>>
               else if (line.startsWith("<<resource ") && line.endsWith(">>")) {
                  // 11 is the length of "<<resource ".
                  String rname = line.substring(11, line.length()-2).trim();

                  fstack.add(ins);
                  InputStream istrm = ClassLoader.getSystemResourceAsStream(rname);
                  if (istrm == null) {
                     throw new IOException("Unable to find resource: " + rname);
                  }

                  ins = new TextFileReader(new InputStreamReader(istrm));

                  ins.setBlockCommentStart("/*");
                  ins.setBlockCommentStop("*/");
               }

               // <<property KEY=VALUE>>
               else if (line.startsWith("<<property ") && line.endsWith(">>")) {

                  // 11 is the length of "<<property ". "<<property A=>>" yields key A with an
                  // empty value.
                  String pline = line.substring(11, line.length()-2).trim();

                  int idx = pline.indexOf("=");

                  if (idx == -1) {
                     throw new RuntimeException("invalid config file property line (missing '='): " + pline);
                  }
                  else if (idx == 0) {
                     throw new RuntimeException("invalid config file property line (missing key): " + pline);
                  }

                  String key = pline.substring(0, idx);
                  String val = (idx < pline.length()-1 ? pline.substring(idx+1) : "");

                  // propMap is the JVM's system Properties object, so this entry is visible
                  // process-wide, including to later <<if>> tests.
                  propMap.put(key, val);
               }

               // all other cases
               else {
                  // parse on the first available whitespace
                  StringTokenizer tok = new StringTokenizer(line);
                  // The key is the first token. The value is the rest of the line, trimmed, so
                  // inner whitespace is kept: "name  a  b" gives value "a  b".
                  String key = tok.nextToken();
                  String val = null;
                  if (tok.hasMoreTokens()) {
                     // true value may be longer if value has whitespaces which need to be pulled out
                     val = line.substring(key.length()).trim();
                  }

                  if (propMap != null) {
                     key = replaceProperty(key);
                     if (val != null) {
                        val = replaceProperty(val);
                     }
                  }

                  boolean single = false;

                  if (val != null && val.indexOf("\"") > -1) {
                     // if the value starts and ends with ", then it is a single valued param
                     // UNLESS it starts with exactly two "s (an escaped quote) like ""abc"".
                     int len = val.length();
                     // A value wrapped in quotes is single-valued unless it opens with exactly two
                     // quotes. "abc" becomes abc (single). """abc""" is single and becomes "abc".
                     // ""abc"" is not single and also becomes "abc".
                     if (len > 2 && val.charAt(0) == '"' && val.charAt(len-1) == '"') {
                        if (len > 3 && val.charAt(1) == '"') {
                           single = (val.charAt(2) == '"');
                        }
                        else {
                           single = true;
                        }
                     }

                     if (single) {
                        // remove the starting and ending " from the value
                        val = val.substring(1, len-1);
                     }

                     // any " with another one next to it means to put only one of them in final value
                     int idx = -1;
                     // Each doubled quote collapses to one. Example: ""abc"" (7 chars) becomes
                     // "abc"" and then "abc".
                     while ( (idx = val.indexOf("\"\"", idx+1)) > -1) {
                        if (idx == 0) {
                           // the "" is at the start of the string
                           val = val.substring(1);
                        }
                        else if (idx == val.length()-2) {
                           // the "" is at the end of the string
                           val = val.substring(0, val.length()-1);
                        }
                        else {
                           // the "" is in the middle of the string
                           val = val.substring(0, idx) + val.substring(idx+1);
                        }
                     }
                  }

                  // Every plain line adds a param under the current parent and becomes the target
                  // of a following "{".
                  plast = new ConfigParam(key, val);
                  plast.setSingleValued(single);

                  pcurr.addSubParam(plast);
               }
            }
            if (fstack.size() > 0) {
               ins.close();
            }
         }
      }
      catch (Exception e) {
         // Any parse failure, including a missing include or resource, is reported as an
         // IOException.
         Debug.printStackTrace(e);
         fstack.add(ins);
         for (int i = 0; i < fstack.size(); i++) {
            try {
               ((TextFileReader)fstack.get(i)).close();
            }
            catch (IOException ce) {
               Debug.printStackTrace(ce);
            }
         }
         throw new IOException("Bad Config File Format: " + e);
      }

      ins.close();

      if (readOnlyMode) {
         // Read-only managers end up with the read-only copy of the tree.
         rootParam = rootParam.makeReadOnly();
      }
   }

   /**
    * Saves a param and all of its child params to the given output stream.
    *
    * @param   out the stream to which the file is saved
    * @param   indent the string representation of the indention level (includes spaces and tabs) to be indented for the line
    * @param   param the Config Param to save
    *
    * @throws  IOException if error saving file
    */
   protected void saveConfigFile(PrintWriter out, String indent, ConfigParam param) throws IOException
   {
      try {
         if (param.getValue() != null) {
            String val = param.getValue();

            // double up any "s in string
            int idx = 0;
            // Quotes are doubled so the loader's collapse step restores them. Example: "abc" is
            // written as ""abc"". idx moves past the inserted pair so the same quote is not
            // doubled again.
            while ( (idx = val.indexOf("\"", idx)) > -1) {
               if (idx == 0) {
                  val = "\"" + val;
               }
               else if (idx == val.length()-1) {
                  val = val + "\"";
               }
               else {
                  val = val.substring(0, idx) + "\"" + val.substring(idx);
               }
               idx += 2;
            }

            // put param value in quotes if it is singleValued
            if (param.isSingleValued()) {
               // Outer quotes are added after doubling so they stay single and mark the value as
               // single-valued when read back.
               val = "\"" + val + "\"";
            }

            // print key + value
            out.println(indent + param.getKey() + "   " + val);
         }
         else {
            // print the key
            out.println(indent + param.getKey());
         }

         if (param.getSubParamCount() > 0) {

            // Braces go on their own lines because the loader only recognises "{" and "}" as whole
            // trimmed lines. Each level adds one tab.
            out.println(indent + "{");
            indent += "\t";

            for (int i = 0; i < param.getSubParamCount(); i++) {
               saveConfigFile(out, indent, param.getSubParam(i));
            }

            indent = indent.substring(0, indent.length()-1);
            out.println(indent + "}");
         }
      }
      catch (Exception e) {
         // Any failure while writing is reported as an IOException.
         throw new IOException("Error Writing Config File: " + e);
      }
   }

   /**
    * Replaces each &lt;PROPERTY&gt; reference in the string with its value from the
    * property map.  References to unknown properties are left as they are.
    *
    * @param   str the string to process
    *
    * @return  the string with the known properties replaced
    */
   protected String replaceProperty(String str)
   {
      String prop;
      String val;
      String new_str;

      int bidx;
      int eidx;
      int pos = 0;

      while (pos < str.length()) {
         bidx = str.indexOf("<", pos);

         // if "<" not found, return str
         if (bidx == -1) {
            return str;
         }

         // if ">" not found, return str
         eidx = str.indexOf(">", bidx);
         // Stops when no ">" follows the "<".
         if (eidx < bidx) {
            return str;
         }

         prop = str.substring(bidx+1, eidx).trim();
         // Unknown names are left in place and scanning continues after their ">".
         if (propMap.containsKey(prop)) {
            val = propMap.getProperty(prop);

            new_str = "";
            if (bidx > 0) {
               new_str = str.substring(0, bidx);
            }
            new_str += val;
            if (eidx < str.length()-1) {
               new_str += str.substring(eidx+1);
            }
            str = new_str;
            // Scanning resumes after the inserted value, so it is not expanded again. Example:
            // "<HOME>/cfg" with HOME=/u becomes "/u/cfg" and resumes at 2.
            pos = bidx + val.length();
         }
         else {
            // this property is not in the table
            pos = eidx+1;
         }
      }

      return str;
   }

} // end of class
