/*
 * STAND-IN for the CoABS grid's agent registration helper: registers an agent (its AgentRep and a
 * CoABSAgentDescription with its name) in the lookup services, takes its incoming messages and
 * finds the grid logger, coabsgrid-log. While a logger is registered, each message handed to the
 * agent also reaches the logger, as one <comm> entry.
 */
package com.globalinfotek.coabsgrid;

import com.globalinfotek.coabsgrid.entry.CoABSAgentDescription;
import com.isx.coabsgrid.loggerclient.DefaultLogAgentRep;
import com.isx.coabsgrid.loggerclient.LogAgentRep;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;

public class AgentRegistrationHelper extends RegistrationHelper {
  static final String LOGGER_NAME = "coabsgrid-log";

  private final DefaultAgentRep agentRep;

  public AgentRegistrationHelper(String name) throws RemoteException {
    super(name);
    agentRep = new DefaultAgentRep(name);
    service = agentRep;
    attributes = new Entry[] { new CoABSAgentDescription(name) };
    agentRep.getMessageQueue().addMessageListener(this::copyToLogger);
  }

  /** Logs msg as sent by its sender to this agent; nothing while no logger is registered. */
  private void copyToLogger(Message msg) {
    LogAgentRep logger = getLogAgentRep();
    if (logger.getName().length() == 0) return;
    AgentRep sender = msg.getSenderAgentRep();
    try {
      logger.sendMessageToLog(msg.getRawText(),
        msg instanceof BasicMessage ? ((BasicMessage) msg).language : null,
        sender == null ? null : sender.getName(), name, null, null);
    } catch (IOException e) {
      System.err.println("AgentRegistrationHelper: message not logged: " + e);
    }
  }

  public AgentRep getAgentRep() { return agentRep; }

  public void addMessageListener(MessageListener l) {
    agentRep.getMessageQueue().addMessageListener(l);
  }

  public void removeMessage(Message msg) { agentRep.getMessageQueue().remove(msg); }

  /** The logger found in the lookup services; while there is none, a rep with a blank name. */
  public LogAgentRep getLogAgentRep() {
    Directory directory = getDirectory();
    if (directory != null) {
      ServiceTemplate t = new ServiceTemplate(null, new Class[] { LogAgentRep.class },
        new Entry[] { new CoABSAgentDescription(LOGGER_NAME) });
      try {
        for (ServiceItem item : directory.lookup(t)) {
          if (item.service != null) return (LogAgentRep) item.service;
        }
      } catch (RemoteException e) {
        System.err.println("AgentRegistrationHelper: logger lookup failed: " + e);
      }
    }
    return new DefaultLogAgentRep();
  }
}
