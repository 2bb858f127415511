/*
 * Checks how AgentNameServer processes cooperate. Peers named in an -ANSservers file, or in the
 * default ansservers file, receive pushed registrations, removals and hello renewals. A parent set
 * by an anshierarchy file or a "hierarchy" command receives lookups that miss locally. Pushes
 * arrive after the reply, so the await helper repeats a query until the expected answer shows up.
 * Every exchange uses the text protocol over raw Session sockets.
 */
package EDU.cmu.softagents.misc.ANS;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.ANS.Folder.Session;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** Servers as peers (registrations pushed) and as hierarchy partners (lookups referred up). */
class PartnersTest {

  /**
   * Sends the command up to 50 times, sleeping 100 ms before each retry, so it waits about five
   * seconds at most. The null start makes the first pass run. It returns the last answer even when
   * it never matched, so the caller's assertEquals shows what really came back.
   */
  static String await(Session s, String command, String expected) throws Exception {
    String answer = null;
    for (int i = 0; i < 50 && !expected.equals(answer); i++) {
      if (i > 0) Thread.sleep(100);
      answer = s.ask(command);
    }
    return answer;
  }

  @Test
  void peersPushRegistrationsAndRemovalsMadeWithoutSuffix() throws Exception {
    int pa = JavaProcess.freePort(), pb = JavaProcess.freePort(), pc = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      // B's file starts with a comment line, yet the "peers" answer below holds exactly one entry,
      // so that line must be skipped.
      f.write("a.servers", "ANSB ans-secondary.example " + pb + "\nANSA 127.0.0.1 " + pa + "\n");
      f.write("b.servers", "# peers of B\nANSA ans-primary.example " + pa + "\n");
      f.server("ANSA", pa, "-NoDiscovery", "-ANSservers", "a.servers");
      f.server("ANSB", pb, "-NoDiscovery", "-ANSservers", "b.servers");
      // ANSC reads the same peer file as ANSB but with -NoPush, so it answers "no" to "push" and
      // its own registrations stay with it.
      f.server("ANSC", pc, "-NoDiscovery", "-ANSservers", "b.servers", "-NoPush");
      try (Session a = new Session(pa); Session b = new Session(pb); Session c = new Session(pc)) {
        assertEquals("ans-primary.example:" + pa + "/ANSA", b.ask("peers"));
        // A name registered with an explicit :ANSA suffix stays local, while the unsuffixed p1 is
        // pushed and ANSB finds it even under its own suffix.
        assertEquals("success", a.ask("register p2:ANSA tcp://host-a.example:2"));
        assertEquals("success", a.ask("register p1 tcp://host-a.example:1"));
        assertEquals("tcp://host-a.example:1", await(b, "lookup p1:ANSB", "tcp://host-a.example:1"));
        assertEquals("sorry", b.ask("lookup p2:ANSB"), "a name:ANS registration stays where it is");
        assertEquals("success", b.ask("register q1 tcp://host-b.example:1"));
        assertEquals("tcp://host-b.example:1", await(a, "lookup q1", "tcp://host-b.example:1"));
        // Removal travels like registration: await waits until ANSB answers "sorry" for p1.
        assertEquals("success", a.ask("unregister p1"));
        assertEquals("sorry", await(b, "lookup p1", "sorry"));

        assertEquals("no", c.ask("push"));
        assertEquals("success", c.ask("register c1 tcp://host-b.example:3"));
        assertEquals("success", b.ask("register q2 tcp://host-b.example:2"));
        assertEquals("tcp://host-b.example:2", await(a, "lookup q2", "tcp://host-b.example:2"));
        assertEquals("sorry", a.ask("lookup c1"), "-NoPush keeps registrations to the server");
        // B holds only its own q1 and q2: p1 was removed, and q1, pushed to ANSA, did not come
        // back as a second copy.
        assertEquals("q1, q2", b.ask("list all"), "a pushed registration is not pushed back");
      }
    }
  }

  @Test
  void helloRenewsARegistrationAtThePeersToo() throws Exception {
    int pa = JavaProcess.freePort(), pb = JavaProcess.freePort();
    try (Folder f = new Folder()) {
      // Both servers read the default ansservers file, which names each of them, itself included.
      f.write("ansservers", "ANSA 127.0.0.1 " + pa + "\nANSB 127.0.0.1 " + pb + "\n");
      f.server("ANSA", pa, "-NoDiscovery", "-registrationTTL", "1");
      f.server("ANSB", pb, "-NoDiscovery", "-registrationTTL", "1");
      try (Session a = new Session(pa); Session b = new Session(pb)) {
        a.ask("register r1 tcp://host-a.example:1");
        assertEquals("tcp://host-a.example:1", await(b, "lookup r1", "tcp://host-a.example:1"));
        // Four hellos 400 ms apart span about 1.6 seconds, and the last lookup on ANSB passes only
        // if each hello also renewed the peer's copy.
        for (int i = 0; i < 4; i++) {
          Thread.sleep(400);
          assertEquals("hello", a.ask("hello r1"));
        }
        assertEquals("tcp://host-a.example:1", b.ask("lookup r1"), "the peer's copy was renewed");
      }
    }
  }

  @Test
  void lookupsMissedHereAreReferredUpTheHierarchyWithinTTL() throws Exception {
    int pl = JavaProcess.freePort(), pm = JavaProcess.freePort(), pr = JavaProcess.freePort();
    int pt = JavaProcess.freePort();
    try (Folder leaf = new Folder(); Folder others = new Folder()) {
      // Only the leaf folder has an anshierarchy file, so ANSM, ANSR and ANST start without
      // parents and get them from "hierarchy" commands.
      leaf.write("anshierarchy", "ANSM localhost " + pm + "\n");
      leaf.server("ANSL", pl, "-NoDiscovery");
      others.server("ANSM", pm, "-NoDiscovery");
      others.server("ANSR", pr, "-NoDiscovery");
      others.server("ANST", pt, "-NoDiscovery", "-TTL", "1");
      try (Session l = new Session(pl); Session m = new Session(pm); Session r = new Session(pr);
           Session t = new Session(pt)) {
        assertEquals("localhost:" + pm + "/ANSM", l.ask("hierarchy"));
        // The chain runs ANSL to ANSM to ANSR, and ANSR back to ANSL closes a loop, yet the lookup
        // from ANSL must still end with an answer.
        m.ask("hierarchy ANSR 127.0.0.1:" + pr);
        r.ask("hierarchy ANSL 127.0.0.1:" + pl);  // a loop back down
        t.ask("hierarchy ANSM 127.0.0.1:" + pm);
        r.ask("register deep tcp://host-b.example:7000");
        assertEquals("tcp://host-b.example:7000", l.ask("lookup deep"));
        // A suffixed name is looked up on the named server only, so no referral happens.
        assertEquals("sorry", l.ask("lookup deep:ANSL"), "name:ANS asks this server only");
        // ANST allows one referral, which reaches ANSM, where deep is not held.
        assertEquals("sorry", t.ask("lookup deep"), "-TTL 1 reaches ANSM but not ANSR");
        assertEquals("sorry", l.ask("lookup nowhere"));
        assertEquals("0", l.ask("count"), "a referred answer is not stored");
      }
    }
  }
}
