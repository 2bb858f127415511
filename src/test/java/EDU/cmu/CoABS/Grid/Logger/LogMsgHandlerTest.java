/*
 * Tests the log handler directly, with no sockets or processes. report() pushes a raw LogMsg onto
 * the handler's incoming queue and takes the next message the handler publishes to the subscribed
 * handled queue, so each report is checked against the state the handler keeps for domains, agents
 * and users. state() reads that kept state the way a new subscriber is given it. The viewer test
 * instead drives a VisLogReceiver through its feed queue and checks what reaches a Captured
 * connection. One test runs two SecurityLevels checks against each other from two threads.
 */
package EDU.cmu.CoABS.Grid.Logger;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.util.GenericPublisher;
import EDU.cmu.softagents.util.GenericQueue;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The handler's report forms and the security filtering of a viewer's feed. */
class LogMsgHandlerTest {

  /** A viewer's connection that keeps what it is sent. */
  static class Captured implements Connection {
    /**
     * A Vector is synchronized, so the test thread can poll its size while the receiver adds what
     * it sends.
     */
    final List<String> sent = new Vector<>();
    /**
     * Null until logout is called; it then holds the reason text passed in.
     */
    String loggedOut;
    public void sendString(String msg) { sent.add(msg); }
    public void stop() { }
    public void logout(String message) { loggedOut = message; }
  }

  final GenericQueue incoming = new GenericQueue();
  /**
   * The handler has a publisher of its own, so its only subscriber is the handled queue added in
   * the constructor.
   */
  final LogMsgHandler handler = new LogMsgHandler(incoming, new GenericPublisher());
  final GenericQueue handled = new GenericQueue();

  /**
   * Subscribing before any test runs makes every message the handler publishes land in handled.
   */
  LogMsgHandlerTest() { handler.subscribe(handled); }

  /**
   * One raw report goes in and the next published message comes out, so each call returns the
   * result of the report it was given.
   */
  LogMsg report(String info) {
    incoming.addObject(new LogMsg("raw", info));
    return (LogMsg) handled.removeObject();
  }

  /** What a new subscriber is told first: the domains, then the agents. */
  List<Object> state() {
    // A fresh queue on each call means only the current state is counted.
    GenericQueue q = new GenericQueue();
    handler.queueDomainAndAgentMsgs(q);
    List<Object> all = new Vector<>();
    while (!q.isEmpty()) all.add(q.removeObject());
    return all;
  }

  @Test
  void reportsKeepDomainAndAgentState() {
    LogMsg m = report("(DEFINEDOMAIN :name \"US\" :description (description :community \"USA\"))");
    assertTrue(m.isDefineDomain());
    assertEquals("US", m.getDomainState().getName());
    assertEquals("description :community \"USA\"", m.getDomainState().getDescription());
    assertFalse(report("(DEFINEDOMAIN :name \"UK\")").isDefineDomain());   // no description

    LogMsg first = report("(AGENTDOMAINS :agent \"a1\" :domainsList ((:domain \"US\" :role r))" +
        " :defaultMsgSecurityList ((:domain \"US\" :level \"2\")))");
    assertTrue(first.isAgentDomains());
    assertNull(first.getOldAgentState());
    LogMsg second = report("(AGENTDOMAINS :agent \"a1\" :domainsList ((:domain \"UK\" :role r))" +
        " :defaultMsgSecurityList ((:domain \"UK\" :level \"2\")))");
    assertSame(first.getAgentState(), second.getOldAgentState());
    // UK was not defined because it had no description, so the state holds US and one entry for
    // a1, which makes 2; the second AGENTDOMAINS replaced a1 rather than adding a second entry.
    assertEquals(2, state().size());

    assertTrue(report("(REMOVEDOMAIN :name \"US\")").isRemoveDomain());
    LogMsg removed = report("(AGENTREMOVE :agent \"a1\")");
    assertTrue(removed.isAgentRemove());
    assertSame(second.getAgentState(), removed.getAgentState());
    // With US and a1 removed, nothing remains to tell a new subscriber.
    assertTrue(state().isEmpty());

    LogMsg unknown = report("(NOSUCHREPORT :name x)");
    // An unknown report still comes out of the handler, but with none of the kinds set.
    assertFalse(unknown.isDefineDomain() || unknown.isAgentDomains() || unknown.isCommReport());
  }

  @Test
  void usersLogInWithTheirOwnPasswordAndAreLoggedOutOnChange() {
    Captured conn = new Captured();
    String levels = "((:domain \"US\" :level \"3\"))";
    report("(CREATEUSER :username \"u\" :password \"pw\" :securityList " + levels + ")");
    // authenticateUser returns the user's security list text on success, and null on a wrong
    // password or an unknown user.
    assertNull(handler.authenticateUser(conn, "u", "bad"));
    assertNull(handler.authenticateUser(conn, "nobody", "pw"));
    assertEquals(levels, handler.authenticateUser(conn, "u", "pw"));
    // testadmin is accepted with any password.
    assertNotNull(handler.authenticateUser(new Captured(), "testadmin", "anything"));

    // Recreating u without a password changes only its levels: the connection that logged in is
    // sent a logout naming the change, the old password still works, and a login now returns the
    // new list.
    report("(CREATEUSER :username \"u\" :securityList ((:domain \"UK\" :level \"1\")))");
    assertTrue(conn.loggedOut.contains("security level has been changed"));
    assertNull(handler.authenticateUser(conn, "u", "bad"));
    assertEquals("((:domain \"UK\" :level \"1\"))", handler.authenticateUser(conn, "u", "pw"));
  }

  @Test
  void commReportTakesItsOwnOrTheSendersLevels() {
    // Sender s gets a default of level 4 in US, which is used below when a COMM carries no list of
    // its own.
    report("(AGENTDOMAINS :agent \"s\" :domainsList ((:domain \"US\" :role r))" +
        " :defaultMsgSecurityList ((:domain \"US\" :level \"4\")))");
    LogMsg own = report("(COMM :sender \"s\" :receiver \"r\" :msgSecurityList " +
        "((:domain \"UK\" :level \"1\")) :content (hi))");
    assertTrue(own.isCommReport());
    // The COMM's own list wins, giving level 1 in UK.
    assertEquals(1, own.getPerms().getLevel("UK"));
    assertEquals("(hi)", own.getCommContent());
    LogMsg fromSender = report("(COMM :sender \"s\" :receiver \"r\" :content (hi))");
    // With no :msgSecurityList the levels come from the sender's defaults, and the sender's
    // AgentState is attached to the message.
    assertEquals(4, fromSender.getPerms().getLevel("US"));
    assertEquals("s", fromSender.getSenderAgentState().getName());
  }

  @Test
  void twoLevelSetsCheckEachOtherAtOnce() throws Exception {
    SecurityLevels a = levels("A"), b = levels("B");
    Thread ab = new Thread(() -> { for (int i = 0; i < 20000; i++) a.checkAccess(b); });
    Thread ba = new Thread(() -> { for (int i = 0; i < 20000; i++) b.checkAccess(a); });
    // Daemon threads, so that if the two checks block each other the stuck threads do not keep the
    // test JVM alive.
    for (Thread t : new Thread[] {ab, ba}) { t.setDaemon(true); t.start(); }
    // Each join waits at most 10 seconds; a thread still alive afterwards means its loop never
    // finished.
    ab.join(10000);
    ba.join(10000);
    assertFalse(ab.isAlive() || ba.isAlive(), "the two checks are stuck on each other");
  }

  /** Levels in 50 domains named prefix0..prefix49. */
  static SecurityLevels levels(String prefix) {
    StringBuilder s = new StringBuilder("(");
    // For prefix "A" and i = 0 this appends (:domain "A0" :level "1"); all 50 entries are wrapped
    // in one outer pair of parentheses.
    for (int i = 0; i < 50; i++) s.append("(:domain \"").append(prefix).append(i).append("\" :level \"1\")");
    return new SecurityLevels(s.append(")").toString());
  }

  static LogMsg comm(String perms, AgentState receiver) {
    LogMsg m = new LogMsg("raw", "s", "r", null, null, "(hello)");
    m.setIsCommMsg(true);
    // Null perms leaves the message with no levels at all, a case the viewer must drop.
    if (perms != null) m.setPerms(new SecurityLevels(perms));
    // The receiver's state decides whether the receiver is visible to the viewer.
    m.setReceiverAgentState(receiver);
    return m;
  }

  @Test
  void viewerSeesOnlyWhatItsLevelsAllow() throws Exception {
    Captured conn = new Captured();
    GenericQueue feed = new GenericQueue();
    // This viewer holds level 2 in US and nothing else.
    VisLogReceiver viewer = new VisLogReceiver("v", feed, conn,
        new SecurityLevels("((:domain \"US\" :level \"2\"))"));
    AgentState inUS = new AgentState("r", "((:domain \"US\" :role boss))", "()");
    AgentState inUK = new AgentState("r", "((:domain \"UK\" :role boss))", "()");

    feed.addObject(new LogMsg(new DomainState("UK", "d")));              // not the viewer's domain
    feed.addObject(comm("((:domain \"US\" :level \"3\"))", inUS));        // level too high
    feed.addObject(comm("((:domain \"US\" :level \"1\"))", inUK));        // receiver not visible
    feed.addObject(comm(null, inUS));                                     // no levels at all
    feed.addObject(new LogMsg(inUS));
    feed.addObject(comm("((:domain \"US\" :level \"2\"))", inUS));
    // The four rejected messages are queued before the two accepted ones, so if any of them got
    // through, the first two sent would differ from the expected list.
    long end = System.currentTimeMillis() + 5000;
    while (conn.sent.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
    viewer.stop();

    // Visible names are rewritten with the domain as a prefix, US+r and US+s, and the original
    // name and the domain are added as fields.
    assertEquals(List.of(
        "(AGENTDOMAINS :agent \"US+r\" :originalAgent \"r\" :domain \"US\"" +
            " :domainsList ((:domain \"US\" :role \"boss\")))",
        "(COMM :sender \"US+s\" :receiver \"US+r\" :originalAgent \"s\" :domain \"US\" :content (hello))"),
        conn.sent);
  }
}
