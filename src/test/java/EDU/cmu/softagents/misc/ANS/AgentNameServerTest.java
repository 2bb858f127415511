/*
 * Starts AgentNameServer processes in a Folder and talks to them through Session, which sends one
 * command line and reads its reply; askLines reads replies that span several lines. The tests
 * cover the commands and their error replies, the password and -NoQuit rules, and the expiry of
 * registrations. They also cover the permanentCache backup file that -UseBackup writes and reads,
 * and the console that reads commands from standard input. Every server runs with -NoDiscovery, so
 * only its socket is used.
 */
package EDU.cmu.softagents.misc.ANS;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.ANS.Folder.Session;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** The AgentNameServer's line protocol, its backup and its console. */
class AgentNameServerTest {

  @Test
  void answersEachCommandOverASocket() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      // -Verbose and -Track make the server print each request and reply; that output is checked
      // at the end.
      Process ans = f.server("ANS1", port, "-NoDiscovery", "-Verbose", "-Track");
      try (Session s = new Session(port)) {
        assertEquals("ANS1", s.ask("who"));
        assertEquals("2.8", s.ask("version"));
        assertEquals("yes", s.ask("push"));
        assertEquals("hello", s.ask("hello agentX"));
        assertEquals("pong", s.ask("ping"));
        assertEquals("success", s.ask("register alpha tcp://host-a.example:4000"));
        // A name may carry its server as ":ANS1" or "@ANS9", and the command word is not case
        // sensitive.
        assertEquals("success", s.ask("register beta:ANS1 tcp://host-b.example:4001?x=1"));
        assertEquals("success", s.ask("REGISTER gamma@ANS9 tcp://host-a.example:4002"));
        assertEquals("tcp://host-a.example:4000", s.ask("lookup alpha"));
        // The address is returned whole, query string included.
        assertEquals("tcp://host-b.example:4001?x=1", s.ask("lookup beta:ANS1"));
        assertEquals("sorry", s.ask("lookup delta"));
        // Qualified with another server's name, alpha is not found here even though alpha is
        // registered.
        assertEquals("sorry", s.ask("lookup alpha:ANS2"), "alpha:ANS2 is for the server ANS2");
        assertEquals("fail", s.ask("unregister alpha:ANS2"));
        // Names come back sorted and comma-separated, without their server suffix.
        assertEquals("alpha, beta, gamma", s.ask("list all"));
        // ????? matches names of exactly five characters, which gives alpha and gamma but not the
        // four-letter beta.
        assertEquals("alpha, gamma", s.ask("list ?????"));
        assertEquals("3", s.ask("count"));
        assertEquals("success", s.ask("unregister gamma"));
        assertEquals("fail", s.ask("unregister gamma"));
        assertEquals("", s.ask("peers"));
        // Adding a peer replies with the peer list in host:port/name form.
        assertEquals("127.0.0.1:6678/ANS2", s.ask("peers ANS2 127.0.0.1:6678"));
        // Given no address, the reply for ANS2 is empty.
        assertEquals("", s.ask("peers ANS2"));
        assertEquals("ans-host.example:6679/ANS3", s.ask("hierarchy ANS3 ans-host.example:6679"));
        // With no arguments, hierarchy returns the partner set just above.
        assertEquals("ans-host.example:6679/ANS3", s.ask("hierarchy"));
        assertEquals("fail", s.ask("rediscover"));  // -NoDiscovery
        String status = s.askLines("status");
        // Two registrations remain once gamma is gone; the 24 asks above plus status itself make
        // 25 requests.
        assertTrue(status.contains("ANS1 v2.8") && status.contains("Registrations: 2"), status);
        assertTrue(status.contains("Hierarchy partners: 1") && status.contains(" 25 requests"), status);
        assertTrue(s.askLines("help").contains("lookup <name>"));
        assertTrue(s.askLines("startup").contains("-NoQuit"));
        assertEquals("bye", s.ask("bye"));
        // After bye the server closes the connection, so the next read hits the end of the stream.
        assertNull(s.in.readLine(), "bye ends the connection");
      }
      try (Session s = new Session(port)) {
        // A new session is needed because bye closed the first one.
        assertEquals("shutting down", s.ask("shutdown"));
      }
      assertTrue(ans.waitFor(10, TimeUnit.SECONDS));
      // With -Verbose, each request is printed as "name < command" and its reply as "name >
      // reply".
      assertTrue(f.output("ANS1").contains("ANS1 < lookup alpha\nANS1 > tcp://host-a.example:4000\n"));
    }
  }

  @Test
  void malformedCommandsGetErrorReplies() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      f.server("ANS1", port, "-NoDiscovery");
      // Not opened in try-with-resources; it is closed explicitly after the last check.
      Session s = new Session(port);
      assertTrue(s.ask("frobnicate").startsWith("ERROR: unknown command"));
      assertTrue(s.ask("register alpha").startsWith("ERROR: usage: register"));
      // A name that is empty before the colon is rejected.
      assertTrue(s.ask("register :ANS1 tcp://h:1").startsWith("ERROR: usage: register"));
      assertTrue(s.ask("lookup").startsWith("ERROR: usage: lookup"));
      assertTrue(s.ask("unregister").startsWith("ERROR: usage: unregister"));
      // A peer address needs a host:port form.
      assertTrue(s.ask("peers ANS2 nohost").startsWith("ERROR: usage: peers"));
      // Port 70000 is past 65535, the highest TCP port.
      assertTrue(s.ask("hierarchy ANS2 h:70000").startsWith("ERROR: usage: hierarchy"));
      // None of the malformed register commands stored anything.
      assertEquals("0", s.ask("count"), "nothing was registered");
      s.close();
    }
  }

  @Test
  void passwordLocksQuitAndWildcardRemovalAndNoQuitRefusesQuit() throws Exception {
    int port = JavaProcess.freePort(), port2 = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      Process ans = f.server("ANS1", port, "-NoDiscovery", "-Password", "s3cret");
      try (Session s = new Session(port)) {
        s.ask("register a1 tcp://h:1");
        s.ask("register a2 tcp://h:2");
        s.ask("register b1 tcp://h:3");
        // Removing by wildcard needs the password as the last argument, and a wrong password is
        // refused the same way as a missing one.
        assertEquals("ERROR: wrong or missing password", s.ask("unregister a*"));
        assertEquals("ERROR: wrong or missing password", s.ask("unregister a* guess"));
        assertEquals("success", s.ask("unregister a1"), "a plain name needs no password");
        // a1 is already gone, so a? removes only a2, which leaves b1.
        assertEquals("success", s.ask("unregister a? s3cret"));
        assertEquals("b1", s.ask("list all"));
        assertEquals("ERROR: wrong or missing password", s.ask("quit"));
        // quit with the password replies before the server exits.
        assertEquals("shutting down", s.ask("quit s3cret"));
      }
      assertTrue(ans.waitFor(10, TimeUnit.SECONDS));

      Process locked = f.server("ANS2", port2, "-NoDiscovery", "-NoQuit", "-Password", "s3cret");
      try (Session s = new Session(port2)) {
        // -NoQuit refuses shutdown as well, even with the right password.
        assertEquals("ERROR: quit was disabled with -NoQuit", s.ask("shutdown s3cret"));
        assertEquals("ANS2", s.ask("who"));
      }
      assertTrue(locked.isAlive());
    }
  }

  @Test
  void registrationsExpireAfterRegistrationTTLUnlessNoExpire() throws Exception {
    int port = JavaProcess.freePort(), port2 = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      // A TTL of 1 together with -UseBackup, so the expiry also shows up in permanentCache.
      f.server("ANS1", port, "-NoDiscovery", "-registrationTTL", "1", "-UseBackup");
      f.server("ANS2", port2, "-NoDiscovery", "-registrationTTL", "1", "-NoExpire");
      try (Session s = new Session(port); Session s2 = new Session(port2)) {
        s.ask("register old tcp://h:1");
        s2.ask("register kept tcp://h:1");
        // old is about 0.7 s old when young is registered; after the second pause, old is about
        // 1.4 s old, past the one-second TTL, while young is only about 0.7 s old.
        Thread.sleep(700);
        s.ask("register young tcp://h:2");
        Thread.sleep(700);
        assertEquals("sorry", s.ask("lookup old"));
        assertEquals("tcp://h:2", s.ask("lookup young"));
        assertEquals("1", s.ask("count"));
        // -NoExpire keeps its entry past the same TTL.
        assertEquals("tcp://h:1", s2.ask("lookup kept"));
      }
      // Each change is appended as a line: the two adds, then the removal caused by expiry.
      assertEquals("add old tcp://h:1\nadd young tcp://h:2\nremove old\n",
          Files.readString(new File(f.dir, "permanentCache").toPath()), "a restart must not bring old back");
    }
  }

  @Test
  void useBackupKeepsRegistrationsOverARestart() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      Process first = f.server("ANS1", port, "-NoDiscovery", "-UseBackup");
      try (Session s = new Session(port)) {
        s.ask("register kept tcp://host-a.example:4000");
        s.ask("register gone tcp://host-a.example:4001");
        assertEquals("success", s.ask("unregister gone"));
      }
      first.destroyForcibly().waitFor();  // no chance to rewrite the backup on the way out
      // Same name and port as before, so the backup file in the folder is read again on this
      // start.
      f.server("ANS1", port, "-NoDiscovery", "-UseBackup");
      try (Session s = new Session(port)) {
        assertEquals("tcp://host-a.example:4000", s.ask("lookup kept"));
        assertEquals("sorry", s.ask("lookup gone"));
      }
      // Read after the restart, the file holds only the surviving registration; neither the add
      // line nor the remove line for gone is there.
      assertEquals("add kept tcp://host-a.example:4000\n",
          Files.readString(new File(f.dir, "permanentCache").toPath()));
    }
  }

  @Test
  void useBackupSkipsAnAddLineWithoutAValue() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      // The first line has no address; it must be skipped while the next line still loads.
      f.write("permanentCache", "add cut\nadd kept tcp://host-a.example:4000\n");
      f.server("ANS1", port, "-NoDiscovery", "-UseBackup");
      try (Session s = new Session(port)) {
        assertEquals("tcp://host-a.example:4000", s.ask("lookup kept"));
      }
    }
  }

  @Test
  void consoleSendsWhatIsTypedToItsServer() throws Exception {
    int port = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      // -Console makes the server read commands typed on its standard input.
      Process ans = f.server("ANSc", port, "-NoDiscovery", "-Console");
      f.waitFor("ANSc", "Starting ANS Server Command Console", 10000);
      OutputStream typed = ans.getOutputStream();
      typed.write("register c1 tcp://host-a.example:5000\nlookup c1\n".getBytes());
      typed.flush();
      // Console replies are printed as "name: > reply".
      f.waitFor("ANSc", "ANSc: > tcp://host-a.example:5000", 10000);
      typed.write("bye\n".getBytes());
      typed.flush();
      // bye is refused on the console, with a hint to type quit instead.
      f.waitFor("ANSc", "you must type 'quit'", 10000);
      typed.write("quit\n".getBytes());
      typed.flush();
      // quit typed on the console ends the process.
      assertTrue(ans.waitFor(10, TimeUnit.SECONDS));
    }
  }
}
