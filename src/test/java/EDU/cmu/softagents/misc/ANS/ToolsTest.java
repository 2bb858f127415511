/*
 * Runs the package's command-line tools as separate JVMs in a Folder and checks their printed
 * output. The results are cross-checked with raw Session queries to the running servers. Some
 * tools take a host and port as arguments; the others read the ANSlistFile in the working folder.
 */
package EDU.cmu.softagents.misc.ANS;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.ANS.Folder.Session;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** The command-line tools, each run as its own program against running servers. */
class ToolsTest {

  /**
   * Fails when the program is still running after 20 seconds, putting the output so far into the
   * message. Otherwise it returns the whole output file.
   */
  static String run(Folder f, String name, String mainClass, String... args) throws Exception {
    Process p = f.start(name, mainClass, args);
    assertTrue(p.waitFor(20, TimeUnit.SECONDS), name + " still running:\n" + f.output(name));
    return f.output(name);
  }

  @Test
  void toolsGivenAHostAndPortRegisterLookUpCountAndUnregister() throws Exception {
    int port = JavaProcess.freePort();
    String p = "" + port;
    try (Folder f = new Folder()) {
      f.server("ANSA", port, "-NoDiscovery");
      Session s = new Session(port);
      // The first argument is a count: five registrations make the server's count read "5". With
      // "20.5" the lookup tool reports 20 successes.
      assertTrue(run(f, "register", "register", "5", "ans-server.example", p)
          .contains("Valid Registrations = 5"));
      assertEquals("5", s.ask("count"));
      assertTrue(run(f, "lookup", "lookup", "20.5", "host-b.example", p).contains("Successes: 20"));
      assertTrue(run(f, "count", "count", "1.0", "host-b.example", p).contains("\n5\n"));
      assertTrue(run(f, "unregister", "unregister", "2", "ans-server.example", p)
          .contains("Valid UnRegisters   = 2"));
      // After two of the five are removed, unregisterAllOn clears the rest, naming ANStestClient4
      // among them, and the count drops to 0.
      assertTrue(run(f, "unregisterAllOn", "unregisterAllOn", "localhost", p)
          .contains("Unregistered ANStestClient4"));
      assertEquals("0", s.ask("count"));
    }
  }

  @Test
  void toolsOnTheDefaultANSlistFileOfTwoServers() throws Exception {
    Folder.assumeLoopbackOnly();  // the default ANS list also starts SSDP discovery
    int pa = JavaProcess.freePort(), pb = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      f.server("ANSA", pa, "-NoDiscovery");
      f.server("ANSB", pb, "-NoDiscovery");
      Session a = new Session(pa), b = new Session(pb);
      // The list file is written before any tool runs, because each tool reads it from the working
      // folder when it starts.
      f.write("ANSlistFile", "ANSA ans-primary.example " + pa + "\nANSB ans-secondary.example " + pb + "\n");
      String once = run(f, "ANStest5once", "ANStest5once");
      assertTrue(once.contains("Valid Registrations = 100") && once.contains("Valid UnRegisters   = 100"), once);
      String all = run(f, "ANStest5all", "ANStest5all");
      assertTrue(all.contains("Valid Registrations = 100") && all.contains("ANS count after: 0"), all);
      assertEquals("0", b.ask("count"));

      run(f, "register", "register", "3", "ans-primary.example", "" + pa);
      // ANSA now has ANStestClient0 to 2 and ANSB has 1 and 2. Only ANStestClient0 remains
      // afterwards, so each removal tool must clear its name from both servers.
      b.ask("register ANStestClient1 tcp://host-a.example:1234");
      b.ask("register ANStestClient2 tcp://host-a.example:1234");
      String listed = run(f, "lookupall", "lookupall");
      assertTrue(listed.contains("entry 3 of 3\t ANStestClient2 \tat\ttcp://"), listed);
      run(f, "unregisterOnAll", "unregisterOnAll", "ANStestClient1");
      run(f, "unregisterall", "unregisterall", "ANStestClient2");
      assertEquals("ANStestClient0", a.ask("list all"));
      assertEquals("", b.ask("list all"));

      // ANStest6a runs in rounds without ending, so it is started rather than run, and waitFor
      // blocks on its output instead.
      f.start("ANStest6a", "ANStest6a");
      String rounds = f.waitFor("ANStest6a", "register ANStest6a1", 15000);
      assertTrue(rounds.contains("Checking if ANStest6a0 exists: \ntrue"), rounds);
      assertTrue(rounds.contains("List of registerd Agents = \n[ANStest6a0, ANStestClient0]"), rounds);
      f.waitFor("ANStest6a", "unRegister ANStest6a1\n Return Value = success", 10000);
    }
  }

  @Test
  void addrTestsPrintHowNamesResolve() throws Exception {
    try (Folder f = new Folder()) {
      String out = run(f, "addrTest", "addrTest");
      // This expectation needs the test machine to resolve host-b.example to 127.0.0.1.
      assertTrue(out.contains("getAllByName( host-b.example )\n\ntoString           = host-b.example/127.0.0.1"), out);
      assertTrue(out.contains("getHostAddress     = 255.255.255.255"), out);
      out = run(f, "dAddrTest", "EDU.cmu.softagents.discovery.test.addrTest");
      assertTrue(out.contains("getAllByName(\"localhost\")\n\ntoString           = localhost/127.0.0.1"), out);
    }
  }
}
