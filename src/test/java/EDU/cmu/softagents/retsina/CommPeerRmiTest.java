/*
 * Shares one fixture across its tests: a Loopback ANS, an RMI registry created in this JVM, and
 * two CommPeer agents, Other and Logger. Each test starts RegCommPeerFactory as a child JVM and
 * waits for it to bind in the registry. It then gets a remote CommPeerRMI through CommPeerGet,
 * exchanges messages with Other, and releases it with closeCommPeerRMI. With a config file naming
 * Logger, the factory's agent reports to Logger: birth first, then each message it sends and
 * receives, then death after the close.
 */
package EDU.cmu.softagents.retsina;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.CommPeer;
import EDU.cmu.softagents.retsina.Communicator.rmi.CommPeerGet;
import EDU.cmu.softagents.retsina.Communicator.rmi.CommPeerRMI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.time.Duration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testsupport.JavaProcess;

/**
 * RegCommPeerFactory in the JDK's RMI registry on this machine, a CommPeerRMI got with
 * CommPeerGet, and the logging agents that the factory's config file names.
 */
class CommPeerRmiTest {
  static Loopback lo;
  static Registry registry;
  static CommPeer other;
  static CommPeer logger;

  @BeforeAll
  static void start() throws Exception {
    CommPeer.DEBUG = false;
    lo = new Loopback(JavaProcess.freePort());
    // createRegistry is retried every 100 ms, about 5 seconds in all, while the port is still
    // taken; the 51st failure is rethrown.
    for (int i = 0; registry == null; i++) {
      try {
        registry = LocateRegistry.createRegistry(1099);
      } catch (ExportException e) {
        if (i == 50) throw e; // another test's registry may still be ending
        Thread.sleep(100);
      }
    }
    // Both peers are built after the ANS is up, since they register with it.
    other = new CommPeer("Other", "localhost", Integer.valueOf(lo.ansPort));
    logger = new CommPeer("Logger", "localhost", Integer.valueOf(lo.ansPort));
  }

  @AfterAll
  static void stop() throws Exception {
    // A forced unexport frees port 1099 even if calls are in progress, so a later registry can
    // bind it.
    UnicastRemoteObject.unexportObject(registry, true);
    lo.close();
  }

  /**
   * Waits up to 15 seconds for the factory's bind message before the lookup. If the lookup gives
   * null, the factory's output becomes the failure text.
   */
  static CommPeerRMI commPeer(JavaProcess factory, String name) throws Exception {
    factory.waitFor("Registered CommPeerFactory with local registry.", 15000);
    CommPeerRMI cp = CommPeerGet.getCommPeer("rmi://localhost/CommPeerFactory", name, "localhost", Integer.valueOf(lo.ansPort));
    assertNotNull(cp, factory.output());
    return cp;
  }

  @Test
  void commPeerFromTheFactorySendsAndReceives() throws Exception {
    try (JavaProcess factory = new JavaProcess("EDU.cmu.softagents.retsina.Communicator.rmi.RegCommPeerFactory")) {
      CommPeerRMI cp = commPeer(factory, "RmiAgent");
      assertTimeoutPreemptively(Duration.ofSeconds(15), () -> {
        // The remote interface takes receiver, performative and content, and Other receives
        // exactly that performative and content.
        cp.Send_Msg_To("Other", "tell", "(hi other)");
        InternalKQMLmessage got = (InternalKQMLmessage) other.Wait_For_Message_From("RmiAgent");
        assertEquals("tell", got.getPerformative());
        assertEquals("(hi other)", got.getField("content"));
        other.Send_Msg_To("RmiAgent", "(hi rmi)");
        assertEquals("(hi rmi)", cp.Wait_Content_Message_From("Other"));
      });
      CommPeerGet.closeCommPeerRMI(cp);
    }
  }

  @Test
  void loggingAgentsFromTheConfigFileLogWhatIsSentAndReceived(@TempDir Path dir) throws Exception {
    Path cfg = dir.resolve("logging.cfg");
    // The file mixes a comment line and an empty line with the one agent name.
    Files.writeString(cfg, "# logging agents, one a line\n\nLogger\n");
    try (JavaProcess factory = new JavaProcess("EDU.cmu.softagents.retsina.Communicator.rmi.RegCommPeerFactory", cfg.toString())) {
      CommPeerRMI cp = commPeer(factory, "LoggedAgent");
      assertTimeoutPreemptively(Duration.ofSeconds(15), () -> {
        // The birth notice is the first thing Logger gets from the new agent, before any message
        // is sent.
        assertEquals("(birth (AgentInformation :agentType dodeca :agent-label LoggedAgent ))",
            logger.Wait_Content_Message_From("LoggedAgent"));
        // A message sent straight to Logger arrives as plain content, not as a log entry, as the
        // next assertions show.
        cp.Send_Msg_To("Logger", "tell", "(not logged)");
        cp.Send_Msg_To("Other", "tell", "(hi other)");
        other.Wait_For_Message_From("LoggedAgent");
        other.Send_Msg_To("LoggedAgent", "(hi logged)");
        cp.Wait_Content_Message_From("Other");
        // Logger's mailbox from LoggedAgent holds the direct message, then the sent entry, then
        // the received entry, in that order.
        assertEquals("(not logged)", logger.Wait_Content_Message_From("LoggedAgent"));
        String sent = logger.Wait_Content_Message_From("LoggedAgent");
        assertTrue(sent.startsWith("(sent (tell ") && sent.contains(":content (hi other)"), sent);
        String received = logger.Wait_Content_Message_From("LoggedAgent");
        // The reply from Other was sent with the two-argument Send_Msg_To, and the log shows it as
        // an ask-one.
        assertTrue(received.startsWith("(received (ask-one ") && received.contains(":content (hi logged)"), received);
      });
      CommPeerGet.closeCommPeerRMI(cp);
      // Death is reported only after the agent is closed through CommPeerGet.
      assertEquals("(death)", logger.Wait_Content_Message_From("LoggedAgent"));
    }
  }
}
