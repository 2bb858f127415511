/*
 * Joins the discovery multicast group and prints the text of each datagram received there. The
 * constructor never returns: messages arrive through takeMessage on the Multicastor's receive
 * thread while the constructor idles.
 */
package EDU.cmu.softagents.discovery.util;

import EDU.cmu.softagents.discovery.DiscoveryConstants;
import EDU.cmu.softagents.discovery.event.MessageEvent;

import java.io.IOException;

public class MulticastChannelObserver implements MessageListener {
   private Multicastor mc;
   public static void main (String args[]) {
      new MulticastChannelObserver();
   }
   public MulticastChannelObserver() {
      try {
         mc = new Multicastor(DiscoveryConstants.MULTICAST_GROUP, DiscoveryConstants.MULTICAST_PORT);
         mc.addMessageListener(this);
         // The receive thread is a daemon, so this loop is what keeps the program running; it
         // prints a 'z' about once a second.
         while (true) {
            try {
               System.out.print("z");
               System.out.flush();
               Thread.sleep(1000);
            } catch (InterruptedException ie) {
            }
         }
      } catch (IOException ioe) {
         // Reached only if the group cannot be resolved or joined.
         System.err.println("Fatal error, multicastor() threw exception");
      }
   }
   public void takeMessage(MessageEvent me) {
      // getData returns the whole 1024-byte buffer, so the text is limited to the offset and
      // length of the datagram.
      System.out.println(new String(me.packet.getData(), me.packet.getOffset(), me.packet.getLength()));
   }
}
