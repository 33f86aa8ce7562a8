package com.misarel.genlib.au;

/**
 * Receives the status messages of a long-running step, such as the FTP
 * client's commands, for showing to the user.
 */
public interface FeedbackInterface {

   public void setStatus(String status);
}
