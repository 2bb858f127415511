package EDU.cmu.softagents.discovery.util;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.event.MessageEvent;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

//
//      Castor receives datagrams, holds a reference for each Listener that 
//      was upset by the arrival of a new datagram on the socket that the
//      Castor is listening to, and makes sure that all Listeners are notified.
//
public abstract class Castor implements Runnable {
   protected static String CLASSNAME = "Castor"; 
   /**
    * Applied to every multicast socket, both when first opened and when rebuilt after an error.
    */
   protected static int multicastTTL = 3;
   private boolean debug_;
   private Hashtable listeners_;
   private volatile boolean isListening_; 
   private int activeListenerCount = 0;

   private volatile DatagramSocket socket_;  //  may be Unicast or Multicast
   private Thread me_;                       //  identity as a running thread

   private InetAddress aGroup_;              //  only used by multicast socket
   private int port_;                        //  port to listen on
   private boolean isMulticast_ = false;

   public Castor(boolean debug) throws SocketException {
      // port_ stays 0 here, so a socket rebuilt by recoverFromSocketError binds to any free port,
      // not necessarily the one first used.
      socket_ = new DatagramSocket();        //  unicast, on any free port
      init(debug);
   }

   public Castor(int port, boolean debug) throws SocketException {
      //
      //   class constructor initialization
      //
      port_ = port;
      socket_ = new DatagramSocket(port_);   //  Unicast socket OK, needn't be multicast
      init(debug);
   }

   public Castor(String group, int port, boolean debug) 
   throws IOException,UnknownHostException {
      aGroup_ = InetAddress.getByName(group);
      port_ = port;
      socket_ = new MulticastSocket(port_); 
      ((MulticastSocket)socket_).setTimeToLive(multicastTTL);
      ((MulticastSocket)socket_).joinGroup(aGroup_);
      isMulticast_ = true;
      init(debug);
   }
   /**
    * The receive thread is a daemon, so a running Castor does not keep the JVM alive.
    */
   private void init(boolean debug) {
      // each Castor has its own listener table.
      listeners_ = new Hashtable();
      debug_ = debug;
      me_ = new Thread(this);
      me_.setDaemon(true);
      // cleared before the thread starts, since run() sets it as it begins listening
      isListening_ = false;
      me_.start();
   }
   //
   //   to deliver messages
   //
   public void unicastMessage(String message, InetAddress host, int port) 
   throws IOException {
      // Encoded with the platform default charset.
      byte buf[] = message.getBytes();
      DatagramPacket packet = new DatagramPacket(buf, buf.length, 
                                                 host, port);
      send(packet);
   }

   /**
    * On failure the socket is rebuilt and this packet is not resent; an IOException escapes only
    * if the rebuild fails.
    */
   protected void send(DatagramPacket packet) throws IOException {
      try {
         socket_.send(packet);
      } catch (IOException ioe) {
         if (debug_) {
            System.out.println(CLASSNAME + ".run() got IOException " +
                               "sending message to socket");
            ioe.printStackTrace();
         }
         recoverFromSocketError();
      }
   }

   //
   //   to recieve messages
   //
   public void addMessageListener(MessageListener listener) {
      // The listener is both key and value, so adding the same listener twice keeps one entry.
      listeners_.put(listener, listener); 
      activeListenerCount = listeners_.size();
   }

   public void removeMessageListener(MessageListener ml) {
      listeners_.remove(ml);
      activeListenerCount = listeners_.size();
      // Removing the last listener ends the receive loop, which then closes the socket.
      if (activeListenerCount < 1) pleaseStop();
   }

   public InetAddress getInetAddress() {
      InetAddress iAddr = socket_.getLocalAddress(); // might get "0.0.0.0" or "::"
      if (iAddr.isAnyLocalAddress()) {
         try { 
            iAddr = InetAddress.getLocalHost(); 
         } catch (UnknownHostException uhe) {
            //          we returned for what it's worth
         }
      }
      return iAddr;
   }

   public int getPort() {
      return socket_.getLocalPort();
   }

   /**
    * The loop sees the flag within one 500 ms receive timeout, then closes the socket.
    */
   public void pleaseStop() {
      //
      //   asynchronous type Thread termination => loop in run()
      //
      isListening_ = false;
   }

   public void run() {
      isListening_ = true;
      DatagramPacket packet;
      try {
         // The 500 ms timeout lets the loop recheck isListening_ and send alive notifications
         // about twice a second while idle.
         socket_.setSoTimeout(500);
      } catch (SocketException se) {
         if (debug_) System.out.println(CLASSNAME + 
                                ".run(): error setting timeout " + se);
      }
      if (debug_) System.out.println(CLASSNAME + ".run(): is listening");
      // Only the Castor's own thread runs the loop; run() called on any other thread skips
      // straight to closing the socket.
      while (Thread.currentThread() == me_ && isListening_) {
         try {
            boolean readStillPending = true;
            // A fresh buffer per datagram keeps earlier events' data from being overwritten;
            // datagrams over 1024 bytes are truncated.
            byte buf[] = new byte[1024];
            packet = new DatagramPacket(buf, buf.length);
            while (isListening_ && readStillPending) {
               try {
                  socket_.receive(packet);
                  readStillPending = false;
               } catch (InterruptedIOException iioe) {
                  //  timeout reached; check for Discovery, then loop around
                  checkListenersForAliveRefresh();
               } catch (IOException ioe) {
                  if (debug_) {
                     System.out.println(CLASSNAME + ".run() got IOException " +
                                        "reading from socket");
                     ioe.printStackTrace();
                  }
                  // After a rebuild the inner loop retries receive on the new socket; a failed
                  // rebuild throws to the outer catch.
                  recoverFromSocketError();
               }
            }
            if (readStillPending) continue;
            //
            //   a notification is fresh meat for listeners
            //
            if (debug_) {
               System.out.println(CLASSNAME + ".run() got packet " +
                                  "with data: " + new String(packet.getData(), 0,
                                                             packet.getLength()));
            }
            sendMessageToListeners(listeners_, new MessageEvent(this, packet));
         } catch (IOException ioe) {
            // Logged even without debug; the loop waits one receive timeout, then keeps running.
            System.out.println(CLASSNAME + ".run() got IOException");
            ioe.printStackTrace();
            try { Thread.sleep(500); } catch (InterruptedException ie) { }
         }
      }
      socket_.close();
   }

   //
   //    shared method to synchronize deliveries to all listeners
   //
   private synchronized static void sendMessageToListeners(Hashtable listeners,
                                                           MessageEvent me) {
      Object obj;
      Enumeration e = listeners.elements();
      while (e.hasMoreElements()) {
         obj = e.nextElement();
         if (obj instanceof MessageListener) {
            MessageListener ml = (MessageListener)obj;
            ml.takeMessage(me);
         }
      }
   }
   /**
    * Runs on each receive timeout; only listeners that are also Discovery objects send alive
    * notifications. An IOException here reaches the outer catch in run(), skipping delivery.
    */
   private void checkListenersForAliveRefresh()
   throws IOException {
      Object obj;
      Enumeration e = listeners_.elements();
      while (e.hasMoreElements()) {
         obj = e.nextElement();
         if (obj instanceof Discovery) {
            Discovery d = (Discovery)obj;
            d.sendAliveNotification();
         }
      }
   }

   /**
    * Reuses port_ and, for multicast, rejoins aGroup_ with the same TTL. Any failure is rethrown
    * as IOException.
    */
   private synchronized void recoverFromSocketError()
   throws IOException {
      System.out.println("Castor resetting & reinitializing discovery socket");
      try {
         // The old socket is closed first so its port can be rebound; if the rebuild fails,
         // socket_ keeps the closed socket.
         socket_.close();
         DatagramSocket s;
         if (isMulticast_) {
            s = new MulticastSocket(port_); 
            ((MulticastSocket)s).setTimeToLive(multicastTTL);
            ((MulticastSocket)s).joinGroup(aGroup_);
         } else {
            s = new DatagramSocket(port_);
         }
         s.setSoTimeout(500);
         socket_ = s;
      } catch (Exception e) {
         throw new IOException("Castor had IOException on socket and " +
                               "couldn't reinitialize.");
      }      
      System.out.println("Castor successfully reinitialized its socket.");
   }
}
