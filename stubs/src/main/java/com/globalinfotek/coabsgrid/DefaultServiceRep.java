/*
 * STAND-IN for the CoABS grid's default service representation: a named service.
 */
package com.globalinfotek.coabsgrid;

public class DefaultServiceRep implements ServiceRep {
  private static final long serialVersionUID = 1L;
  private final String name;

  public DefaultServiceRep(String name) { this.name = name; }

  public String getName() { return name; }

  public String toString() { return getClass().getName() + "[" + name + "]"; }
}
