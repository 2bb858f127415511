/*
 * Delivery walks a snapshot of the subscriber list, so a queue subscribed or unsubscribed during
 * addObject does not change that round.
 */
package EDU.cmu.softagents.util;

import java.util.Vector;

/**
 * Hands every object it is given to each subscribed GenericQueue.
 */
public class GenericPublisher
{
  private Vector subscribers = new Vector();

  public void subscribe(GenericQueue q) {
    // A queue subscribed twice is kept once, so it receives each object only once.
    if (!subscribers.contains(q))
      subscribers.addElement(q);
  }

  public void unsubscribe(GenericQueue q) {
    subscribers.removeElement(q);
  }

  public void addObject(Object obj) {
    Object queues[];
    synchronized (subscribers) {
      queues = subscribers.toArray();
    }
    for (int i = 0; i < queues.length; i++)
      ((GenericQueue)queues[i]).addObject(obj);
  }
}
