/*
 * Delivers queued DiscoveryEvents to registered DiscoveryListeners on one background daemon
 * thread. sendEvent appends to the queue, and the thread takes events in arrival order and passes
 * each to every listener. Any listener whose handler throws is dropped.
 */
package EDU.cmu.softagents.discovery;

import EDU.cmu.softagents.discovery.event.DiscoveryEvent;

import java.util.Enumeration;
import java.util.Vector;

public class DiscoveryProcessor implements Runnable {
  private static Vector discoveryProcessors_ = null;
  private static Vector discoveryEvents_     = null;
  private static boolean      isAlive      = false;
  private static Thread processorThread;

  public DiscoveryProcessor() { 

    // The fields are static, so every instance shares one queue, listener list and thread. Only a
    // construction made while isAlive is false creates them; later instances reuse them.
    if(isAlive) {
      return;
    }    

    discoveryProcessors_ = new Vector();
    discoveryEvents_     = new Vector();

    processorThread = new Thread(this);
    int priority = processorThread.getPriority();
    // One below the creator's priority: 5 becomes 4, while 1, the lowest legal value, stays 1.
    priority = (priority > 1)?(priority - 1):priority;
    processorThread.setPriority(priority);
    processorThread.setDaemon(true);
    processorThread.start();
    isAlive = true;
  }

  public void run() {
    while(!Thread.currentThread().isInterrupted()) {
      if(discoveryEvents_.isEmpty()) {
	try {
	  Thread.sleep(500);
	} catch(InterruptedException ie) {
	  Thread.currentThread().interrupt();
	}
	continue;
      }

      if(discoveryEvents_.size() > 0) {
	DiscoveryEvent de;
	DiscoveryListener dl;
	synchronized (discoveryEvents_) {
	  de = (DiscoveryEvent)discoveryEvents_.elementAt(0);
	  discoveryEvents_.removeElementAt(0);
	}

	if (de != null ) {
	  // Works on a clone so that removing a failing listener, or a concurrent addProcessor, cannot
	  // disturb this enumeration.
	  for(Enumeration e = ((Vector)discoveryProcessors_.clone()).elements() ; e.hasMoreElements() ;) {
	    dl = (DiscoveryListener)e.nextElement();
	    if(dl != null) {
	      try {	      
	       dl.discoveryUpdate(de);
	      }
	      catch (Exception e2) {
		System.err.println("DiscoveryProcessor had a problem with a client discovery event handler, " +
				   "it will be removed.");
		e2.printStackTrace();
		discoveryProcessors_.removeElement(dl);
	      }
	    }
	    // Waits 100 ms after each listener, so one event sent to three listeners takes at least
	    // 300 ms.
	    try {
	      Thread.sleep(100);  
	    }
	    catch (InterruptedException ie) {
	      Thread.currentThread().interrupt();
	    }
	  }
	}
      }
    }
    isAlive = false;
  }

  public void sendEvent(DiscoveryEvent de) {
    discoveryEvents_.addElement(de);
  }

  public void addProcessor(DiscoveryListener dl) {
    discoveryProcessors_.addElement(dl);
  }

}
