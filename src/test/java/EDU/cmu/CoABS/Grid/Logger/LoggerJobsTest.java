/*
 * Runs the logger's programs end to end. Each test builds a new Grid of separate JVMs and starts
 * client programs in it as further processes. It then checks their printed output, the logger's
 * logger/logFile.txt, or what a Grid.Viewer reads from the logger's socket. Closing the grid
 * through try-with-resources stops every process it started, so the tests share no running state.
 */
package EDU.cmu.CoABS.Grid.Logger;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.Location;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** The logger's programs on a grid of their own, as the README starts them. */
class LoggerJobsTest {
  static final String CLIENT = "EDU.cmu.CoABS.Grid.Logger.RalfClient";

  /**
   * Starts a program in the grid and requires it to end within 60 seconds with exit code 0; on
   * failure, the program's printed output becomes the assertion message.
   */
  static void runToEnd(Grid grid, String name, String main, String... args) throws Exception {
    Process p = grid.start(name, null, main, args);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS), name + " still running");
    assertEquals(0, p.exitValue(), grid.read(name + ".out"));
  }

  @Test
  void ralfJiniRegistersWithTheAns() throws Exception {
    try (Grid grid = new Grid()) {
      // The logger registers under this name, and its port must be the one passed to it with -p.
      Location at = new DirectCommunicationWithANS("localhost", grid.ansPort)
          .lookUp("RETSINAcoabsgrid-log");
      assertEquals(grid.loggerPort, at.getPort());
    }
  }

  @Test
  void jiniLoggerTestLogsTwoMessages() throws Exception {
    try (Grid grid = new Grid()) {
      grid.start("jini", Grid.POLICY, "EDU.cmu.CoABS.Grid.Logger.JiniLoggerTest",
          "--unicastURL", "jini://localhost:" + grid.lookupPort);
      // This printed line comes from the lookup run; the two waits that follow check that the
      // logger wrote both parts of the messages to its log file.
      grid.waitFor("jini", "Returned 1 matches.", 15000);
      grid.waitForFile("logger/logFile.txt", "HI MOM!", 10000);
      grid.waitForFile("logger/logFile.txt", "<recipient><![CDATA[brutus]]>", 10000);
    }
  }

  @Test
  void viewerGetsOnlyTheFeedOfItsDomains() throws Exception {
    try (Grid grid = new Grid()) {
      // Users, domains and agents must exist before any viewer logs in, so setup runs to its end
      // first.
      runToEnd(grid, "setup", CLIENT, "--scenarioOneCreateUsers",
          "--scenarioOneCreateDomainsAndAgentsFast");
      try (Grid.Viewer wrong = new Grid.Viewer(grid.loggerPort, "Gaocommander", "nopass")) {
        // A wrong password gets a failed LOGIN reply.
        assertTrue(wrong.readUntil("(LOGIN :result failed", 5000).contains("(LOGIN :result failed"));
      }
      try (Grid.Viewer viewer = new Grid.Viewer(grid.loggerPort, "Gaocommander", "password")) {
        viewer.readUntil("(LOGIN :result success)", 5000);
        // Started without waiting: removing those agents and the commander changes the logged-in
        // user's levels, so the logger ends the session with a LOGOUT, which is where the read
        // below stops.
        grid.start("change", null, CLIENT, "--scenarioOneremoveGaoAgentsFromJTF",
            "--scenarioOneRemoveGaoCommanderFromJTF");
        String feed = viewer.readUntil("(LOGOUT :reason (Your security level has been changed.", 25000);
        // The feed must hold the domain's definition, agents renamed with their domain prefix, and
        // the removal, and it must hold no US domain or agent at all.
        assertTrue(feed.contains("(DEFINEDOMAIN :name \"Gao|HQ\" :description (description"), feed);
        assertTrue(feed.contains("(AGENTDOMAINS :agent \"Gao+Gao army\" :originalAgent \"Gao army\" " +
            ":domain \"Gao\" :domainsList ((:domain \"Gao\" :role \"foo\"))"), feed);
        assertTrue(feed.contains("(AGENTREMOVE :agent \"Joint Task Force+Gao army HQ\""), feed);
        assertTrue(feed.contains("(LOGOUT"), feed);
        assertFalse(feed.contains(":name \"US\""), feed);
        assertFalse(feed.contains("\"US+US army\""), feed);
        assertFalse(feed.contains("\"US|HQ+US army HQ\""), feed);
      }
    }
  }

  @Test
  void testCoaxDomainsReachesTargetAndLog() throws Exception {
    try (Grid grid = new Grid()) {
      // The target keeps running and prints each message it gets, so it is started and waited for
      // before the sender runs.
      grid.start("target", null, CLIENT, "--myName", "RalfTarget", "--waitForMessages");
      grid.waitFor("target", "Waiting for messages", 20000);
      runToEnd(grid, "coax", CLIENT, "--testcoaxdomains");
      // The coax client's message reached the target, and the log holds the domain changes and the
      // message record.
      grid.waitFor("target", "from=RalfClient language=KQML text=foobarbaz", 5000);
      String log = grid.waitForFile("logger/logFile.txt", "(REMOVEDOMAIN :name \"JFMC HQ\")", 5000);
      assertTrue(log.contains("(DEFINEDOMAIN :name \"JFMC HQ|Task Force COC\""), log);
      grid.waitForFile("logger/logFile.txt", "<recipient><![CDATA[RalfTarget]]></recipient>" +
          "<language><![CDATA[KQML]]></language><msg><![CDATA[foobarbaz]]></msg>", 5000);
    }
  }

  /** RalfClient's --scenarioTwoRun without its pauses. */
  static class ScenarioTwoWithoutPauses {
    public static void main(String[] args) throws Exception {
      // An anonymous subclass with sleepFor as a no-op, so every pause in the scenario returns at
      // once.
      new RalfClient("RalfClient", "RalfClient.serviceID", false) {
        public void sleepFor(long millis) {}
      }.scenarioTwoRun();
      // Ends the JVM even if other threads are still running, so runToEnd sees it finish with code
      // 0.
      System.exit(0);
    }
  }

  @Test
  void scenarioTwoRunReachesItsLastStep() throws Exception {
    try (Grid grid = new Grid()) {
      // getName gives the nested class's binary name, which the new JVM can load as its main
      // class.
      runToEnd(grid, "two", ScenarioTwoWithoutPauses.class.getName());
      String log = grid.waitForFile("logger/logFile.txt", "REMOVEDOMAIN", 5000);
      assertTrue(log.contains("(AGENTREMOVE :agent"), log);
    }
  }

  @Test
  void scenarioThreeCreatesItsUsers() throws Exception {
    try (Grid grid = new Grid()) {
      runToEnd(grid, "three", CLIENT, "--scenarioThreeUsers");
      try (Grid.Viewer viewer = new Grid.Viewer(grid.loggerPort, "Gaocommander", "password")) {
        String got = viewer.readUntil("(LOGIN :result", 5000);
        // A user created by scenario three can log in with its password.
        assertTrue(got.contains("(LOGIN :result success)"), got);
      }
    }
  }

  @Test
  void loggerBugTestCaseInterleavesReportsAndMessages() throws Exception {
    try (Grid grid = new Grid()) {
      grid.start("target", null, CLIENT, "--myName", "TargetAgent", "--waitForMessages");
      grid.waitFor("target", "Waiting for messages", 20000);
      // The program must reach its last message to the target and its last report in the log, and
      // its first report must be there as well.
      runToEnd(grid, "bug", "EDU.cmu.CoABS.Grid.Logger.LoggerBugTestCase");
      grid.waitFor("target", "text=This is the fourth message.", 5000);
      String log = grid.waitForFile("logger/logFile.txt", "This is the eighth report.", 5000);
      assertTrue(log.contains("This is the first report."), log);
    }
  }

  @Test
  void securityLevelsSelfTest() throws Exception {
    // Runs the main method of SecurityLevels by itself, without a grid.
    try (JavaProcess p = new JavaProcess("EDU.cmu.CoABS.Grid.Logger.SecurityLevels")) {
      assertTrue(p.process.waitFor(20, TimeUnit.SECONDS));
      assertEquals(0, p.process.exitValue());
      String out = p.output();
      // split yields one more piece than there are occurrences, so 7 occurrences give 8 pieces;
      // this holds only while the phrase is not the very last text, because split drops trailing
      // empty pieces.
      assertEquals(7, out.split("Trying to parse").length - 1, out);
      assertFalse(out.contains("Exception"), out);
    }
  }
}
