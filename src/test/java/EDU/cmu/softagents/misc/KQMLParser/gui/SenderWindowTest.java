/*
 * Drives two KQMLMessageSenderGUI windows end to end against child processes started in a Folder:
 * an ANS on a free port, named by an ANSlistFile, and an AddNumbersServer registered as Adder.
 * Every button press goes through click, which runs the window's own handler on the AWT event
 * thread. The windows register and listen, then send an ask-one to the Adder and a tell to each
 * other. The test reads the received-message areas, unregisters one window, and changes font
 * preferences. System.out and System.err are saved first and restored at the end, because each
 * window takes them over.
 */
package EDU.cmu.softagents.misc.KQMLParser;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.Folder;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/**
 * KQMLMessageSenderGUI windows, driven through their own button handler, talking to
 * AddNumbersServer and to each other through an ANS on loopback.
 */
class SenderWindowTest {

  /**
   * The event carries the given button as its source and an empty command string. invokeAndWait
   * blocks until the handler returns, so the next step sees what the click did.
   */
  static void click(KQMLMessageSenderGUI w, Object button) throws Exception {
    EventQueue.invokeAndWait(() -> w.ctrl_sp.actionPerformed(
        new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
  }

  /**
   * Polls every 100 ms for up to 15 seconds and fails with the area's whole text, so a miss shows
   * what did arrive.
   */
  static void waitForText(java.awt.TextArea area, String text) throws Exception {
    long end = System.currentTimeMillis() + 15000;
    // A newline followed by ten spaces is removed, so "abc\n          def" is searched as
    // "abcdef".
    while (!area.getText().replaceAll("\n {10}", "").contains(text)) {  // joins wrapped lines
      if (System.currentTimeMillis() > end) fail("no \"" + text + "\" in:\n" + area.getText());
      Thread.sleep(100);
    }
  }

  /** A window as main opens it, registered under name and listening. */
  static KQMLMessageSenderGUI window(String name, int ansPort) throws Exception {
    KQMLMessageSenderGUI w = new KQMLMessageSenderGUI("localhost");
    // addNotify creates the native peer before the frame is shown, so the layout can compute a
    // real preferred size for setSize.
    w.addNotify();
    Dimension d = w.getLayout().preferredLayoutSize(w);
    w.setSize(d.width, d.height);
    w.setVisible(true);
    w.kms_sp.name_tf.setText(name);
    w.kms_sp.host_tf.setText("localhost");
    // Each window gets its own free port to listen on; the ANS port goes into the separate server
    // panel below.
    w.kms_sp.port_tf.setText("" + JavaProcess.freePort());
    w.serv_sp.port_tf.setText("" + ansPort);
    // Register comes before receive, so the window's name is in the ANS before it starts
    // listening.
    click(w, w.kms_sp.register);
    click(w, w.kms_sp.receive);
    return w;
  }

  /**
   * Fills the performative, receiver and content fields and presses send; content is typed without
   * parentheses, as "1 2 3".
   */
  static void send(KQMLMessageSenderGUI w, String performative, String receiver, String content)
      throws Exception {
    w.kqml_sp.performative_c.tf.setText(performative);
    w.kqml_sp.receiver_tf.setText(receiver);
    w.kqml_sp.content_ta.setText(content);
    click(w, w.kqml_sp.send);
  }

  @Test
  void sendsToAddNumbersServerAndToASecondWindow() throws Exception {
    Folder.assumeLoopbackOnly();  // AddNumbersServer's default ANS list also starts SSDP discovery
    int ansPort = JavaProcess.freePort();
    PrintStream out = System.out, err = System.err;  // each window takes them over
    try (Folder dir = new Folder()) {
      // The single line names the ANS by host and port; the child processes read this file from
      // the folder's working directory.
      dir.write("ANSlistFile", "ANS localhost " + ansPort + "\n");
      dir.server("ANS", ansPort, "-NoDiscovery");
      dir.start("adder", "AddNumbersServer", "Adder", "localhost");
      // The windows are opened only after the Adder reports it is listening, so the first ask-one
      // has a receiver.
      dir.waitFor("adder", "Adder agent listening on port", 20000);
      KQMLMessageSenderGUI a = window("SenderA", ansPort), b = window("SenderB", ansPort);

      send(a, "ask-one", "Adder", "1 2 3");
      waitForText(a.rmesg_sp.core, "Sum of (1 2 3) is 6");
      send(a, "tell", "SenderB", "hello from A");
      // The receiving window shows the whole tell, with the sender filled in and the typed content
      // wrapped in parentheses.
      waitForText(b.rmesg_sp.core, "(tell :sender SenderA :receiver SenderB :content (hello from A)");

      click(b, b.kms_sp.unregister);
      // After the unregister click, a fresh ANS client no longer finds SenderB.
      assertNull(new DirectCommunicationWithANS("localhost", ansPort).lookUp("SenderB"));

      // Font preferences: a bigger size reaches the content area and grows the window.
      int height = a.getHeight();
      // The dialog is built for window a, and its OK press is fed to its own handler on the event
      // thread like the other buttons.
      KQMLMessageSenderGUI.PreferencesDialog pd = new KQMLMessageSenderGUI.PreferencesDialog(a);
      pd.size.setText("18");
      EventQueue.invokeAndWait(() -> pd.actionPerformed(
          new ActionEvent(pd.ok, ActionEvent.ACTION_PERFORMED, "")));
      assertEquals(18, a.kqml_sp.content_ta.getFont().getSize());
      // The new font size of 18 reaches the content area, and the window is taller than before the
      // change.
      assertTrue(a.getHeight() > height);
      a.dispose();
      b.dispose();
    } finally {
      // Restoring in finally keeps later tests printing to the real streams even when an assertion
      // fails.
      System.setOut(out);
      System.setErr(err);
    }
  }
}
