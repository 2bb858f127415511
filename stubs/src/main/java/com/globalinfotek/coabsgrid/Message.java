/*
 * STAND-IN for the CoABS grid's message (outside code that no registry serves): a message that one
 * grid agent hands to another's AgentRep.
 */
package com.globalinfotek.coabsgrid;

import java.io.Serializable;

public interface Message extends Serializable {
  String getRawText();
  /** The AgentRep of the agent that sent this message, or null. */
  AgentRep getSenderAgentRep();
}
