/*
 * Shutdown-hook thread that closes a FileObjectTable reached through a soft reference, so the hook
 * alone does not keep the table reachable.
 */
package com.misarel.genlib.record;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class FileObjectTableThread extends Thread
{

  public volatile Reference fileTable;

  public FileObjectTableThread(FileObjectTable table)
  {
    fileTable=new SoftReference(table);
  }

  public void run()
  {
    // The table's close() sets this to null before starting the thread, so that run ends without
    // closing anything.
    if(fileTable!=null) {
      FileObjectTable table=(FileObjectTable)fileTable.get();
      if(table!=null) table.close();
    }
  }
}
