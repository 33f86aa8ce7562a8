/*
 * Subtype of KernelCommandException, so code catching the base type also catches permission
 * rejections.
 */
package com.misarel.genlib.service;

public class KernelCommandPermissionException extends KernelCommandException {

  public KernelCommandPermissionException() {}
  public KernelCommandPermissionException( String msg ) { super(msg); }

} /* KernelCommandPermissionException.java */
