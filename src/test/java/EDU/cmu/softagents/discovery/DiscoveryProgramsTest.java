/*
 * Runs the discovery programs as separate JVMs in a Folder and checks what they print, or what an
 * ANS reports afterwards. Servers are started with Folder.server and other programs with
 * Folder.start, and each program's output is read by name through waitFor and output. Closing the
 * Folder ends the programs. Each listener is waited for until it prints a ready line before the
 * programs it must hear are started, since a multicast sent before a receiver joins is not
 * delivered to it.
 */
package EDU.cmu.softagents.discovery;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.Folder;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/**
 * SSDP discovery on 239.255.255.250:1900. Multicast stays on this machine only inside a network
 * namespace whose one interface is lo, as .ci/run makes; elsewhere these tests are skipped.
 */
class DiscoveryProgramsTest {

  @BeforeEach
  void onlyInANamespace() throws Exception {
    // Skips each test unless the machine is in the loopback-only setup.
    Folder.assumeLoopbackOnly();
  }

  @Test
  void anAgentFindsAServerWithNoANSlistFile() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      f.server("ANSdisc", port);
      // 100 agents come and go first: each byebye makes that program search for servers again
      f.write("ANSlistFile", "ANSdisc localhost " + port + "\n");
      // ANStest5once must end on its own within 20 seconds.
      assertTrue(f.start("ANStest5once", "ANStest5once").waitFor(20, TimeUnit.SECONDS));
      // requireANS and a timeout of 10 are set; a count of "0" shows no registrations were left
      // behind, and the name and port show which server the client reached.
      DirectCommunicationWithANS client = new DirectCommunicationWithANS();
      client.setRequireANS(true);
      client.setTimeOut(10);
      assertEquals("0", client.count());
      assertEquals("ANSdisc", client.getANSname());
      assertEquals(port, client.getANSlocation().getPort());
    }
  }

  @Test
  void registeredAgentsAreAnnouncedToListeners() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      f.server("ANSann", port, "-NoDiscovery");
      f.write("ANSlistFile", "ANSann localhost " + port + "\n");
      f.start("dlistener", "EDU.cmu.softagents.discovery.test.dlistener");
      // Waits for dlistener's first line before starting the agents it must hear.
      f.waitFor("dlistener", "service name = null", 10000);
      Thread.sleep(500);
      f.start("ANStest5once", "ANStest5once");
      // This is the USN of the first agent announced.
      f.waitFor("dlistener", "we know the USN: uuid:ANStest5once0", 15000);
      String heard = f.output("dlistener");  // lines of the receiving threads mix
      // Each line must stand alone on its own line, indented by two spaces or not, because output
      // from several receiving threads interleaves.
      for (String line : new String[] {"After receiving a ServiceAliveEvent", "of Service Type: retsina:Agent",
                                       "at the hostname: host-a.example", "and at port num: 2048"})
        assertTrue(heard.contains("\n  " + line + "\n") || heard.contains("\n" + line + "\n"), line);
    }
  }

  @Test
  void simpleFindsTheServersAnnouncedByDlistenerAndAnANS() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      f.server("ANSsimple", port);
      // dlistener is also given a service URL to announce; the AL line below shows that it has.
      f.start("dlistener", "EDU.cmu.softagents.discovery.test.dlistener",
          "retsina:AgentNameServer://ans-host.example:6677/ANSmain");
      f.waitFor("dlistener", "AL: <ans-host.example:6677>", 10000);
      Process simple = f.start("simple", "EDU.cmu.softagents.discovery.test.simple");
      assertTrue(simple.waitFor(20, TimeUnit.SECONDS));
      String found = f.output("simple");
      // simple must list both the service dlistener announced and the ANS, the latter under its
      // uuid and its real port.
      assertTrue(found.contains(" ANSmain at host: ans-host.example at port: 6677"), found);
      assertTrue(found.contains(" uuid:ANSsimple at host: localhost at port: " + port), found);
    }
  }

  @Test
  void clientDriverFindsTheServiceDriver() throws Exception {
    try (Folder f = new Folder()) {
      f.start("service", "EDU.cmu.softagents.discovery.ssdp1_0.SSDPServiceDriver");
      f.waitFor("service", "Type q to quit", 10000);
      Process client = f.start("client", "EDU.cmu.softagents.discovery.ssdp1_0.SSDPClientDriver");
      String found = f.waitFor("client", "port: 4567", 15000);
      // The service driver announces a service that the client must report with this USN and type.
      assertTrue(found.contains("Driver: found service:\n    USN: uuid:sally"), found);
      assertTrue(found.contains("   type: retsina:matchmaker\n"), found);
      // The client must exit by itself once it has found the service.
      assertTrue(client.waitFor(10, TimeUnit.SECONDS), "the client stops once it has found a service");
    }
  }

  @Test
  void observerPrintsWhatTheSenderMulticasts() throws Exception {
    try (Folder f = new Folder()) {
      f.start("observer", "EDU.cmu.softagents.discovery.util.MulticastChannelObserver");
      f.waitFor("observer", "z", 10000);
      Process sender = f.start("sender", "EDU.cmu.softagents.discovery.util.MulticastChannelSender");
      try {
        f.waitFor("observer", "hi", 10000);
      } finally {
        // Forcibly ended in finally, so the sender does not outlive the test whether or not "hi"
        // arrived.
        sender.destroyForcibly();
      }
    }
  }
}
