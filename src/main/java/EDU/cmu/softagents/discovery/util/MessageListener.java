package EDU.cmu.softagents.discovery.util;

import EDU.cmu.softagents.discovery.event.MessageEvent;

import java.util.EventListener;

public interface MessageListener extends EventListener {
   /**
    * Called on a Castor's receive thread while holding the Castor class lock, once per datagram.
    */
   void takeMessage(MessageEvent event);
}
