/*
 * Starts an AgentNameServer on a free port and runs AgentScript processes that register with it by
 * name. ScriptB takes its steps from a script file: wait for a message, then send a reply. ScriptA
 * takes its steps from command-line options: send a ping, then wait. Each side's received message
 * is checked. The second test checks that a goto to an unknown label still lets the script exit
 * with status 0.
 */
package EDU.cmu.softagents.util.agent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testsupport.JavaProcess;

/** Two scripted agents, one sending and waiting, the other waiting and replying. */
class AgentScriptTest {

  @Test
  void oneScriptSendsTheOtherReplies(@TempDir Path dir) throws Exception {
    int port = JavaProcess.freePort();
    Path script = dir.resolve("reply.script");
    // Each command takes its argument from the next line: settargetname is followed by the target
    // name and send by the content. The line starting with # is a comment.
    Files.writeString(script, "# wait, then answer\nwaitforanymessage\nsettargetname\nScriptA\nsend\n(pong)\n");
    try (JavaProcess ans = new JavaProcess("EDU.cmu.softagents.misc.ANS.AgentNameServer",
            "-NoGUI", "-NoDiscovery", "-ANShost", "localhost", "-ANSport", "" + port)) {
      JavaProcess.waitForPort(port, 15000);
      String[] ansArgs = {"--anshost", "localhost", "--ansport", "" + port};
      try (JavaProcess b = new JavaProcess("EDU.cmu.softagents.util.AgentScript",
              concat(new String[] {"--myname", "ScriptB", "--file", script.toString()}, ansArgs))) {
        // A starts only after B has printed its start marker, so B is already running its script
        // when the ping goes out.
        b.waitFor("STARTING SCRIPT NOW", 20000);
        try (JavaProcess a = new JavaProcess("EDU.cmu.softagents.util.AgentScript",
                concat(new String[] {"--myname", "ScriptA"}, ansArgs,
                    new String[] {"--settargetname", "ScriptB", "--send", "(ping)", "--waitforanymessage"}))) {
          // A must receive B's reply, and B's logged message must show A as sender with the ping
          // content.
          assertTrue(got(a.waitFor("DONE WITH SCRIPT NOW", 20000)).contains(":content (pong)"));
          String gotB = got(b.waitFor("DONE WITH SCRIPT NOW", 10000));
          assertTrue(gotB.contains(":sender ScriptA") && gotB.contains(":content (ping)"), gotB);
        }
      }
    }
  }

  @Test
  void aGotoToAMissingLabelIsPassedOver() throws Exception {
    int port = JavaProcess.freePort();
    try (JavaProcess ans = new JavaProcess("EDU.cmu.softagents.misc.ANS.AgentNameServer",
            "-NoGUI", "-NoDiscovery", "-ANShost", "localhost", "-ANSport", "" + port)) {
      JavaProcess.waitForPort(port, 15000);
      // no output file: a script that spins on the goto logs each turn
      try (JavaProcess g = new JavaProcess(null, new File("/dev/null"), null, "EDU.cmu.softagents.util.AgentScript",
              "--myname", "ScriptG", "--anshost", "localhost", "--ansport", "" + port, "--goto", "nowhere")) {
        assertTrue(g.process.waitFor(20, TimeUnit.SECONDS), "the script never ended");
        assertEquals(0, g.process.exitValue());
      }
    }
  }

  /** The line the script prints for the message it waited for. */
  static String got(String out) {
    // Falls back to the whole output, so a failed contains check still shows everything the script
    // printed.
    return out.lines().filter(l -> l.startsWith("Got message=")).findFirst().orElse(out);
  }

  static String[] concat(String[]... parts) {
    // Flattens the arrays in argument order into one array of arguments.
    return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new);
  }
}
