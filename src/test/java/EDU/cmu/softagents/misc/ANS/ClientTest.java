/*
 * Starts real AgentNameServer processes in a temporary Folder and drives the
 * DirectCommunicationWithANS client against them. Answers are checked through the client and also
 * through raw Session sockets to each server. The tests cover a list file of two servers, failover
 * after the first server is killed, processOnAll mode reaching every listed server, a list line
 * with a non-numeric port, and the host-and-port constructor. Each test picks free ports first,
 * and closing the Folder ends its servers.
 */
package EDU.cmu.softagents.misc.ANS;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.Location;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.misc.ANS.Folder.Session;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** DirectCommunicationWithANS, the agents' client, with a list of two servers or one given. */
class ClientTest {

  @Test
  void clientUsesAnANSlistFileOfTwoServersAndMovesOnWhenOneStops() throws Exception {
    // Ports are picked before the servers start, and server() blocks until each port accepts
    // connections, so the client can connect at once.
    int pa = JavaProcess.freePort(), pb = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      Process a = f.server("ANSA", pa, "-NoDiscovery");
      f.server("ANSB", pb, "-NoDiscovery");
      // Each line is name, host, port; because ANSA is listed first, the client settles on it, as
      // the next assertion expects.
      f.write("twoANS", "ANSA ans-primary.example " + pa + "\nANSB ans-secondary.example " + pb + "\n");
      DirectCommunicationWithANS client =
          new DirectCommunicationWithANS(new File(f.dir, "twoANS").getPath());
      assertEquals("ANSA", client.getANSname());
      // register returns an object whose get() yields the server's reply text.
      assertEquals("success", client.register("agent1", "host-a.example", 4000).get());
      Location at = client.lookUp("agent1");
      assertEquals("tcp", at.getProtocol());
      assertEquals(4000, at.getPort());
      assertTrue(client.exists("agent1"));
      assertFalse(client.exists("nobody"));
      assertEquals(List.of("agent1"), client.listAll());
      // The count comes back as the server's reply string, not as a number.
      assertEquals("1", client.count());

      // With processOnAll on, a registration goes to every listed server: ANSB's own copy is read
      // back over a raw socket, and listAll names each copy with its server suffix.
      client.setProcessOnAll(true);
      assertEquals("success", client.register("agent2", "host-b.example", 4001).get());
      try (Session b = new Session(pb)) {
        assertEquals("tcp://host-b.example:4001", b.ask("lookup agent2"));
      }
      assertTrue(client.listAll().containsAll(List.of("agent2:ANSA", "agent2:ANSB")));

      // Waiting for the killed process to exit makes sure the next request fails on ANSA, so the
      // client must move to ANSB and report it as its current server.
      a.destroyForcibly().waitFor();
      client.setProcessOnAll(false);
      assertEquals(4001, client.lookUp("agent2").getPort(), "answered by ANSB");
      assertEquals("ANSB", client.getANSname());
      assertEquals("success", client.putEntry("note", "plain text").get());
      assertEquals("plain text", client.getEntry("note"));
      assertEquals("success", client.delEntry("note").get());
      // After delEntry, unregistering the same name answers "fail" and getEntry gives null.
      assertEquals("fail", client.unRegister("note").get());
      assertNull(client.getEntry("note"));
    }
  }

  @Test
  void registerOnAllReachesEveryServerAfterALookUpFoundOnTheSecond() throws Exception {
    int pa = JavaProcess.freePort(), pb = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      f.server("ANSA", pa, "-NoDiscovery");
      f.server("ANSB", pb, "-NoDiscovery");
      f.write("twoANS", "ANSA localhost " + pa + "\nANSB localhost " + pb + "\n");
      // onB exists only on ANSB, so the lookUp below succeeds only on the second server; register
      // must still reach both servers, not only the one that answered last.
      try (Session b = new Session(pb)) {
        b.ask("register onB tcp://host-b.example:4001");
      }
      DirectCommunicationWithANS client =
          new DirectCommunicationWithANS(new File(f.dir, "twoANS").getPath());
      client.setProcessOnAll(true);
      assertEquals(4001, client.lookUp("onB").getPort());
      client.register("agent3", "host-a.example", 4003);
      try (Session a = new Session(pa); Session b = new Session(pb)) {
        assertEquals("tcp://host-a.example:4003", a.ask("lookup agent3"));
        assertEquals("tcp://host-a.example:4003", b.ask("lookup agent3"));
      }
    }
  }

  @Test
  void anANSlistFileLineWithABadPortIsSkipped() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      f.server("ANS1", port, "-NoDiscovery");
      // The first line's port field is not a number, so that line must be skipped and ANS1 used.
      f.write("listANS", "ANS0 localhost port\nANS1 localhost " + port + "\n");
      DirectCommunicationWithANS client =
          new DirectCommunicationWithANS(new File(f.dir, "listANS").getPath());
      assertEquals("ANS1", client.getANSname());
    }
  }

  @Test
  void clientTalksToTheServerGivenByHostAndPort() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      f.server("ANS1", port, "-NoDiscovery");
      DirectCommunicationWithANS client = new DirectCommunicationWithANS("ans-host.example", port);
      assertEquals("ANS1", client.getANSname());
      assertEquals("success", client.register("agent1", "host-a.example", 4000).get());
      assertEquals(4000, client.lookUp("agent1").getPort());
      assertEquals("success", client.unRegister("agent1").get());
      // An unknown name gives null from lookUp rather than an exception.
      assertNull(client.lookUp("agent1"));
      // Nothing listens on a fresh free port, so the constructor itself fails instead of returning
      // a client.
      assertThrows(NoANSfoundException.class,
          () -> new DirectCommunicationWithANS("ans-host.example", JavaProcess.freePort()));
    }
  }
}
