/*
 * STAND-IN for the CoABS grid's message queue: an agent's incoming messages. Other processes add
 * to it over java.rmi (it is the remote inbox behind the agent's AgentRep); each added message is
 * kept until removed and handed to the listeners, one at a time, on the queue's own thread.
 */
package com.globalinfotek.coabsgrid;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageQueue implements DefaultAgentRep.Inbox {

  private final List<Message> messages = new Vector<>();
  private final List<MessageListener> listeners = new Vector<>();
  private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "MessageQueue");
    t.setDaemon(true);
    return t;
  });

  public void add(Message msg) {
    messages.add(msg);
    dispatcher.execute(() -> {
      for (Object l : listeners.toArray()) ((MessageListener) l).messageAdded(msg);
    });
  }

  public void addMessageListener(MessageListener l) { listeners.add(l); }

  public void remove(Message msg) { messages.remove(msg); }
}
