/*
 * Sends the text "hi" to the discovery multicast group, over and over, until sending throws.
 */
package EDU.cmu.softagents.discovery.util;

import EDU.cmu.softagents.discovery.DiscoveryConstants;

import java.io.IOException;
import java.net.UnknownHostException;

public class MulticastChannelSender {
   private Multicastor mc;
   public static void main (String args[]) {
      new MulticastChannelSender();
   }
   public MulticastChannelSender() {
      try {
         mc = new Multicastor(DiscoveryConstants.MULTICAST_GROUP, DiscoveryConstants.MULTICAST_PORT);
         // This program only sends, so it asks the inherited receive loop to stop.
         mc.pleaseStop();
         while (true) {
            // There is no pause between sends. A failed send first makes Castor rebuild its
            // socket, and only a failed rebuild ends the loop.
            mc.multicastMessage("hi");
         }
      } catch (UnknownHostException uhe) {
         System.out.println("MulticastChannelSender() got error1");
         uhe.printStackTrace();
      } catch (IOException ioe) {
         System.out.println("MulticastChannelSender() got error2");
         ioe.printStackTrace();
      }
   }
}
