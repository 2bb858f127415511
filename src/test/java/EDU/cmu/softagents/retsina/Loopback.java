package EDU.cmu.softagents.retsina;

import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.Folder;

/**
 * An AgentNameServer on loopback, and a working folder whose ANSlistFile names it (the programs
 * that use the default ANS list read that file from their working folder).
 */
class Loopback extends Folder {
  final int ansPort;

  Loopback(int ansPort) throws Exception {
    this.ansPort = ansPort;
    write("ANSlistFile", "ANS localhost " + ansPort + "\n");
    server("ANS", ansPort, "-NoDiscovery", "-ANShost", "localhost");
  }

  /** Waits until the agent is registered with the ANS. */
  void waitRegistered(String agent) throws Exception {
    DirectCommunicationWithANS client = new DirectCommunicationWithANS("localhost", ansPort);
    long end = System.currentTimeMillis() + 20000;
    while (client.lookUp(agent) == null) {
      if (System.currentTimeMillis() > end) throw new AssertionError(agent + " never registered");
      Thread.sleep(100);
    }
  }
}
