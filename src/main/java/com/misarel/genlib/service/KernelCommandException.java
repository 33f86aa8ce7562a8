/*
 * Unchecked exception that kernel commands throw to reject a call with a message.
 */
package com.misarel.genlib.service;

public class KernelCommandException extends RuntimeException {

  public KernelCommandException() {}
  public KernelCommandException( String msg ) { super(msg); }

} /* KernelCommandException.java */
