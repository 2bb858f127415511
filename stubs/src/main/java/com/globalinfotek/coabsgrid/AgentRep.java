/*
 * STAND-IN for the CoABS grid's agent representation: a service that takes messages.
 */
package com.globalinfotek.coabsgrid;

import java.io.IOException;

public interface AgentRep extends ServiceRep {
  /** Delivers msg into the agent's MessageQueue, across processes over RMI. */
  void addMessage(Message msg) throws IOException;
}
