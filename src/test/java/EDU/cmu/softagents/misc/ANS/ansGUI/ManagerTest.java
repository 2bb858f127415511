package EDU.cmu.softagents.misc.ANS.ansGUI;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.ANS.Folder;
import EDU.cmu.softagents.util.URL;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** The ANS manager window, driven through its own buttons against servers on loopback. */
class ManagerTest {

  @Test
  void managesAgentsAndPartnersOfRunningServers() throws Exception {
    int homePort = JavaProcess.freePort(), otherPort = JavaProcess.freePort();
    try (Folder dir = new Folder()) {
      dir.server("Home", homePort, "-NoDiscovery");
      Process other = dir.server("Other", otherPort, "-NoDiscovery");
      // As the server opens it (console mode): connected to its home server at once.
      Manager m = new Manager("Home", "localhost", homePort);
      ansGUIframe1 f = m.frame;
      assertEquals("Home", f.ServerName.getText());

      f.AgentName.setText("adder");
      f.AgentHostname.setText("localhost");
      f.AgentPort.setText("4000");
      f.AgentOptionsText.setText("kind=math");
      f.Register.doClick();
      assertEquals("success", f.ServerCommandResponseText.getText());
      f.NoPushPull.doClick();
      f.AgentName.setText("adder2");
      f.Register.doClick();
      assertEquals("register adder2:Home tcp://localhost:4000?kind=math", f.CommandToServer.getText());
      f.ListWildcardFilter.setText("add*");
      f.List.doClick();
      assertEquals(2, f.AgentList.getModel().getSize());
      f.AgentName.setText("adder");
      f.LookUp.doClick();
      assertEquals("4000", f.AgentPort.getText());
      assertEquals("kind=math", f.AgentOptionsText.getText());
      f.AgentName.setText("adder");
      f.Unregister.doClick();
      f.List.doClick();
      assertEquals(1, f.AgentList.getModel().getSize());

      f.NewServerName.setText("Other");
      f.NewServerHostname.setText("localhost");
      f.NewServerPort.setText("" + otherPort);
      f.AddPeer.doClick();
      f.AddHierarchy.doClick();
      f.GetHierarchy.doClick();
      assertEquals(1, f.Peers.getModel().getSize());
      assertEquals(1, f.Hierarchy.getModel().getSize());
      // Connect by a name that the peer list knows.
      f.NewServerHostname.setText("");
      f.NewServerPort.setText("");
      f.Connect.doClick();
      assertEquals("Other", f.ServerName.getText());
      assertEquals("" + otherPort, f.ServerPort.getText());
      // Shutting down another server brings the console back to its home server.
      f.Terminate.doClick();
      assertTrue(other.waitFor(10, TimeUnit.SECONDS), "Other still running");
      assertEquals("Home", f.ServerName.getText());
      f.ServerStatus.doClick();
      assertTrue(f.ServerCommandResponseText.getText().contains("Home"));

      // Exit closes the window only; restore opens a working one again.
      f.Exit.doClick();
      assertFalse(m.isAlive());
      m.restore();
      assertTrue(m.isAlive());
      assertTrue(m.frame.isShowing());
      assertEquals("Home", m.frame.ServerName.getText());
      m.frame.Exit.doClick();
    }
  }

  static String peerOnPort(ansGUIframe1 f, int port) {
    for (int i = 0; i < f.Peers.getModel().getSize(); i++)
      if (new URL((String) f.Peers.getModel().getElementAt(i)).getPort() == port)
        return (String) f.Peers.getModel().getElementAt(i);
    return null;
  }

  @Test
  void standaloneManagerFindsServersByDiscovery() throws Exception {
    Folder.assumeLoopbackOnly();  // the standalone manager searches by SSDP multicast
    int port = JavaProcess.freePort();
    try (Folder dir = new Folder()) {
      dir.server("Found", port);
      ansGUIframe1 f = new Manager().frame;
      try {
        String entry = peerOnPort(f, port);
        for (int i = 0; i < 10 && entry == null; i++) {
          f.ReDiscover.doClick();  // while disconnected: a search of its own
          entry = peerOnPort(f, port);
        }
        assertNotNull(entry, "not discovered");
        assertEquals("Found", new URL(entry).getQueryValue("name"));
        f.NewServerName.setText("Found");
        f.Connect.doClick();
        assertEquals("Found", f.ServerName.getText());
        f.ReDiscover.doClick();
        assertEquals("success", f.ServerCommandResponseText.getText());
        f.Disconnect.doClick();
        assertEquals("", f.ServerName.getText());
      } finally {
        f.dispose();  // not Exit: the standalone manager ends its JVM
      }
    }
  }
}
