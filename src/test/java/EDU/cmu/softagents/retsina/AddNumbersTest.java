/*
 * Runs AddNumbersServer and its three client programs as separate JVMs in a Loopback folder, whose
 * ANS every program finds through its ANSlistFile. The test types lines on each client's standard
 * input and reads the sums back from that client's output. The first test checks sums, an error
 * reply and a client stop. A CommPeer then stops the server, which must exit with status 0. The
 * second test closes each client's input and requires the client to end on its own.
 */
package EDU.cmu.softagents.retsina;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.retsina.Communicator.CommPeer;
import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** AddNumbersServer with its three clients, each a program typed at on standard input. */
class AddNumbersTest {

  /**
   * The newline ends the line, and the flush pushes it through the pipe now rather than when a
   * buffer fills.
   */
  static void type(Process p, String line) throws Exception {
    OutputStream in = p.getOutputStream();
    in.write((line + "\n").getBytes());
    in.flush();
  }

  @Test
  void serverAddsForEveryClientAndStops() throws Exception {
    try (Loopback lo = new Loopback(JavaProcess.freePort())) {
      Process server = lo.start("server", "AddNumbersServer", "Adder", "localhost");
      lo.waitFor("server", "Adder agent listening on port", 20000);

      Process c1 = lo.start("c1", "AddNumbersClient", "Adder", "Client1", "localhost");
      // The array has five slots so that index m matches the client number 1 to 4; slot 0 stays
      // unused.
      Process[] c2 = new Process[5];
      for (int m = 1; m <= 4; m++)
        c2[m] = lo.start("c2-" + m, "AddNumbersClient2", "Adder", "" + m, "Client2m" + m, "localhost");
      Process c3 = lo.start("c3", "AddNumbersClient3", "Adder", "0", "Client3", "localhost");

      type(c1, "1 2 3");
      // 1 + 2 + 3 = 6; the wait allows 20 seconds because the first request also opens the
      // connection.
      lo.waitFor("c1", "Sum of (1 2 3) is 6", 20000);
      type(c1, "1 two");
      // A token that is not an integer gets the error text back instead of a sum.
      lo.waitFor("c1", "ERROR: The list (1 two) is not a valid list of integer numbers.", 10000);
      type(c1, "stop");
      // Typing stop ends the client, which must happen within 10 seconds.
      assertTrue(c1.waitFor(10, TimeUnit.SECONDS));
      for (int m = 1; m <= 4; m++) type(c2[m], "4 " + m);
      type(c3, "7 8");
      // Client m was typed "4 m", so for m = 3 the expected line is "Sum of (4 3) is 7".
      for (int m = 1; m <= 4; m++) lo.waitFor("c2-" + m, "Sum of (4 " + m + ") is " + (4 + m), 20000);
      lo.waitFor("c3", "Sum of (7 8) is 15", 10000);

      CommPeer.DEBUG = false;
      CommPeer stopper = new CommPeer("Stopper", "localhost", Integer.valueOf(lo.ansPort));
      // The stop performative with an empty list as content is what makes the server exit, as its
      // final log line confirms.
      stopper.Send_Msg_To("Adder", "()", "stop");
      assertTrue(server.waitFor(15, TimeUnit.SECONDS), "server still running");
      assertEquals(0, server.exitValue());
      // The process has already ended, so its last output is complete and a short wait is enough.
      lo.waitFor("server", "Received \"Stop\" performative, server exiting.", 1000);
      // Stopper leaves the ANS before the Loopback closes it.
      stopper.ANS_Unregister();
    }
  }

  @Test
  void clientsExitWhenTheirInputEnds() throws Exception {
    try (Loopback lo = new Loopback(JavaProcess.freePort())) {
      lo.start("server", "AddNumbersServer", "Adder", "localhost");
      lo.waitFor("server", "Adder agent listening on port", 20000);
      // Each row is a client class followed by its arguments; the row is split into those two
      // parts when the process is started.
      String[][] clients = {{"AddNumbersClient", "Adder", "Eof1", "localhost"},
          {"AddNumbersClient2", "Adder", "1", "Eof2", "localhost"},
          {"AddNumbersClient3", "Adder", "0", "Eof3", "localhost"}};
      for (String[] c : clients) {
        // no output file: a client that spins at the end of its input prompts on every turn
        try (JavaProcess p = new JavaProcess(lo.dir, new File("/dev/null"), null, c[0],
                Arrays.copyOfRange(c, 1, c.length))) {
          // Closing standard input gives the client end of input, which is the only signal it
          // receives.
          p.process.getOutputStream().close();
          // Each client must exit within 20 seconds and with status 0.
          assertTrue(p.process.waitFor(20, TimeUnit.SECONDS), c[0] + " still running");
          assertEquals(0, p.process.exitValue());
        }
      }
    }
  }
}
