/*
 * STAND-IN for the CoABS grid's agent description entry: a service description with the agent's
 * languages and ontologies.
 */
package com.globalinfotek.coabsgrid.entry;

public class CoABSAgentDescription extends CoABSServiceDescription {
  private static final long serialVersionUID = 1L;
  public String[] acls;
  public String[] contentLanguages;
  public String[] ontologies;

  public CoABSAgentDescription() { }

  public CoABSAgentDescription(String name) { super(name); }
}
