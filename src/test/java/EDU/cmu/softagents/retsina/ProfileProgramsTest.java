/*
 * Runs the profiling programs in this package as child JVMs. The first test starts the three
 * round-trip receivers in a Loopback folder, waits until two of them are registered with the ANS,
 * then starts the senders and checks the closing lines each one logs. The second test feeds
 * hprof_munge a small CPU TIME table on standard input and checks how it merges rows. It also runs
 * four standalone timers to completion and checks the last line each one prints.
 */
package EDU.cmu.softagents.retsina;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** The profile programs, the timers with their receivers on this machine. */
class ProfileProgramsTest {
  /**
   * The class names below are appended to this package prefix.
   */
  static final String P = "EDU.cmu.softagents.retsina.Communicator.profile.";

  @Test
  void roundTripTimersRunAgainstTheirReceivers() throws Exception {
    // The CommPeer timers name the ANS at ans-primary.example and ans-secondary.example:13069.
    try (Loopback lo = new Loopback(13069)) {
      // The raw receiver listens on 5432-5434 by the time the two agents have registered.
      lo.start("raw-receiver", P + "RTTRawSocketReceiver");
      lo.start("comm-receiver", P + "RTTCommunicatorReceiver");
      Process peerReceiver = lo.start("peer-receiver", P + "RTTCommPeerReceiver");
      // The senders look up these receivers by name, so they are started only once both names are
      // in the ANS.
      lo.waitRegistered("RTTCommunicatorReceiver");
      lo.waitRegistered("RTTCommPeerReceiver");

      Process raw = lo.start("raw-sender", P + "RTTRawSocketSender");
      Process comm = lo.start("comm-sender", P + "RTTCommunicatorSender");
      Process peer = lo.start("peer-sender", P + "RTTCommPeerSender");
      // The send-only program is not waited on here; its line is checked last with a timeout of
      // its own.
      lo.start("send-only", P + "RTTCommPeerSendOnly");
      // Each of the three round-trip senders must finish within 40 seconds.
      for (Process p : new Process[] {raw, comm, peer}) assertTrue(p.waitFor(40, TimeUnit.SECONDS));
      // These three senders have already ended, so their output is complete and the checks use no
      // wait time.
      lo.waitFor("raw-sender", "Doing InputStream/OutputStream run", 0);
      lo.waitFor("comm-sender", "RTTCommunicatorSender Exiting.", 0);
      lo.waitFor("comm-receiver", "RTTCommunicatorReceiver Exiting.", 10000);
      lo.waitFor("peer-sender", "elapsed round trip time to send 1000 messages", 0);
      // The CommPeer receiver must end within 10 seconds once its sender is done.
      assertTrue(peerReceiver.waitFor(10, TimeUnit.SECONDS), "the CommPeer receiver ends after its sender");
      lo.waitFor("send-only", "RTTCommPeerSendOnly elapsed time to send message", 10000);
    }
  }

  @Test
  void standaloneTimersAndHprofMunge() throws Exception {
    // Each row pairs a timer class with text its output must contain once it ends.
    String[][] runs = {{"testMessageCreation", "DEBUG: Exiting."},
        {"testCreateExternMsg", "DEBUG:Parsed msg  =(ask-one"},
        {"testEndsInEot", "DEBUG:testEndsInEot average time per message="},
        {"TestLocking", "DEBUG:TestLocking Number of times lock performed =100000"}};
    List<JavaProcess> started = new ArrayList<>();
    // hprof_munge is closed by its try-with-resources; the timers collected in started are closed
    // in finally.
    try (JavaProcess hprof = new JavaProcess(P + "hprof_munge")) {
      for (String[] r : runs) started.add(new JavaProcess(P + r[0]));
      // Closing the stream after the table gives hprof_munge end of input, so it can print its
      // summary and exit.
      try (OutputStream in = hprof.process.getOutputStream()) {
        // Three data rows: two for java.lang.Thread.sleep with self 20% and 10% and counts 1 and
        // 2, one for Foo.bar. Merged, sleep gives 30.0% and a count of 3.0, two rows remain, and
        // the total accum is 60.0, the last row's accum.
        in.write(("CPU TIME (ms) BEGIN (total = 100)\n"
            + "rank   self  accum   count trace method\n"
            + String.format("%4d %6s %6s %7d %6d %s%n", 1, "20.00%", "20.00%", 1, 300017, "java.lang.Thread.sleep")
            + String.format("%4d %6s %6s %7d %6d %s%n", 2, "30.00%", "50.00%", 4, 300018, "Foo.bar")
            + String.format("%4d %6s %6s %7d %6d %s%n", 3, "10.00%", "60.00%", 2, 300019, "java.lang.Thread.sleep")
            + "CPU TIME (ms) END\n").getBytes());
      }
      assertTrue(hprof.process.waitFor(20, TimeUnit.SECONDS));
      String out = hprof.output();
      assertTrue(out.contains("Digested 3 lines."), out);
      assertTrue(out.contains("30.0%    3.0        java.lang.Thread.sleep"), out);
      assertTrue(out.contains("Condensed to 2 lines, total accum = 60.0"), out);
      // Each timer must exit within 30 seconds before its expected line is looked for.
      for (int i = 0; i < runs.length; i++) {
        assertTrue(started.get(i).process.waitFor(30, TimeUnit.SECONDS));
        started.get(i).waitFor(runs[i][1], 2000);
      }
    } finally {
      // Runs even when an assertion fails, so no timer JVM outlives the test.
      started.forEach(JavaProcess::close);
    }
  }
}
