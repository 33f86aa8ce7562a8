/*
 * Subtype of KernelCommandException, so handlers of the base type catch it too.
 */
package com.misarel.genlib.service;

public class KernelCommandNotFoundException extends KernelCommandException {

  public KernelCommandNotFoundException() {}
  public KernelCommandNotFoundException( String msg ) { super(msg); }

} /* KernelCommandNotFoundException.java */
