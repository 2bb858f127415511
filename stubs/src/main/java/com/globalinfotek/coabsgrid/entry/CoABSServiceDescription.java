/*
 * STAND-IN for the CoABS grid's service description entry (a Jini Entry: public object fields,
 * null fields match anything in a lookup).
 */
package com.globalinfotek.coabsgrid.entry;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;

public class CoABSServiceDescription implements Entry {
  private static final long serialVersionUID = 1L;
  public String name;
  public String description;
  public String architecture;
  public String displayIconURL;
  public String documentationURL;
  public String organization;
  public ServiceID serviceID;

  public CoABSServiceDescription() { }

  public CoABSServiceDescription(String name) { this.name = name; }

  public String toString() { return getClass().getName() + "[name=" + name + "]"; }
}
