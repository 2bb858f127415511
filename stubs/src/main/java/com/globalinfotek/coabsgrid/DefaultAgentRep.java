/*
 * STAND-IN (CoABS grid): the AgentRep an agent registers. It travels by value to the lookup service
 * and to other agents, carrying the RMI stub of the owner's MessageQueue, so addMessage anywhere
 * lands in the owner's queue.
 */
package com.globalinfotek.coabsgrid;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class DefaultAgentRep extends DefaultServiceRep implements AgentRep {
  private static final long serialVersionUID = 1L;

  /** What an AgentRep delivers to, in this process or over RMI. */
  public interface Inbox extends Remote {
    void add(Message msg) throws RemoteException;
  }

  private final Inbox inbox;
  private final transient MessageQueue queue;

  public DefaultAgentRep(String name) throws RemoteException {
    super(name);
    queue = new MessageQueue();
    UnicastRemoteObject.exportObject(queue, 0);
    inbox = queue;
  }

  /** A rep that stands for no agent: messages to it fail. */
  protected DefaultAgentRep() {
    super("");
    queue = null;
    inbox = null;
  }

  /** The queue behind this rep; only in the process that made it. */
  public MessageQueue getMessageQueue() { return queue; }

  public void addMessage(Message msg) throws IOException {
    if (inbox == null) throw new IOException("no agent behind this AgentRep");
    inbox.add(msg);
  }
}
