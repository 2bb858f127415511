/*
 * Covers two layers. Two tests run CommPeer agents registered with a Loopback ANS and check that
 * messages and replies reach the right mailbox and survive a closed connection. The other tests
 * use a bare Mailbox: blocking waits, requests that lock a sender for one requester, filing under
 * an explicit key, and refiling when the key field changes. Every peer test runs inside a
 * 15-second preemptive timeout, so a lost message fails the test instead of hanging it. Each peer
 * test unregisters its peers before the ANS closes.
 */
package EDU.cmu.softagents.retsina;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.CommPeer;
import EDU.cmu.softagents.retsina.Communicator.InternalMsg;
import EDU.cmu.softagents.retsina.Communicator.Mailbox;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** CommPeer agents talking through their mailboxes, and the Mailbox rules. */
class CommPeerMailboxTest {

  /**
   * Only the performative, sender and content are set: enough for a Mailbox, which files by sender
   * until setKey changes the field, but not for sending.
   */
  static InternalKQMLmessage msg(String sender, String content) {
    InternalKQMLmessage m = new InternalKQMLmessage();
    m.setPerformative("tell");
    m.setField("sender", sender);
    m.setField("content", content);
    return m;
  }

  @Test
  void twoPeersExchangeMessagesAndReplies() throws Exception {
    // DEBUG is a static switch, so it is set before any peer is built.
    CommPeer.DEBUG = false;
    try (Loopback lo = new Loopback(JavaProcess.freePort())) {
      CommPeer a = new CommPeer("PeerA", "localhost", Integer.valueOf(lo.ansPort));
      CommPeer b = new CommPeer("PeerB", "localhost", Integer.valueOf(lo.ansPort));
      CommPeer c = new CommPeer("PeerC", "localhost", Integer.valueOf(lo.ansPort));
      // The block runs on another thread and is abandoned after 15 seconds.
      assertTimeoutPreemptively(Duration.ofSeconds(15), () -> {
        // PeerB's input is polled until PeerC's message has arrived, which makes sure it sits
        // ahead of PeerA's.
        c.Send_Msg_To("PeerB", "(from c)");
        while (b.getCommunicator().showNextInputMsg() == null) Thread.sleep(20);
        a.Send_Msg_To("PeerB", "(hello b)");
        // PeerC's message comes first; it is kept in the mailbox while PeerA's is looked for.
        assertEquals("(hello b)", b.Wait_Content_Message_From("PeerA"));
        // PeerC's message, passed over while PeerA's was waited for, is still in the mailbox
        // afterwards.
        assertEquals("(from c)", b.getMailbox().getContentMessageFrom("PeerC"));

        b.Send_Msg_To("PeerA", "(hi a)");
        assertEquals("(hi a)", a.Wait_Content_Message_From("PeerB"));

        // A reply on the connection the request came in on is the sender's reply.
        a.Send_Msg_To("PeerB", "(ping)");
        // waitForConnection reports PeerA, the peer whose request just came in, and the pong that
        // follows then counts as the reply PeerA is waiting for.
        assertEquals("PeerA", b.waitForConnection());
        b.Send_Msg_To("PeerA", "(pong)");
        assertEquals("(pong)", a.Get_Reply_From("PeerB"));
      });
      for (CommPeer p : new CommPeer[] {a, b, c}) p.ANS_Unregister();
    }
  }

  @Test
  void aPeerSendsAgainAfterClosingItsConnection() throws Exception {
    CommPeer.DEBUG = false;
    try (Loopback lo = new Loopback(JavaProcess.freePort())) {
      CommPeer a = new CommPeer("PeerA", "localhost", Integer.valueOf(lo.ansPort));
      CommPeer b = new CommPeer("PeerB", "localhost", Integer.valueOf(lo.ansPort));
      assertTimeoutPreemptively(Duration.ofSeconds(15), () -> {
        a.Send_Msg_To("PeerB", "(first)");
        assertEquals("(first)", b.Wait_Content_Message_From("PeerA"));
        // After PeerA closes its side, the next Send_Msg_To to PeerB must still arrive, so a send
        // works without a connection already open.
        a.closeConnection("PeerB");
        a.Send_Msg_To("PeerB", "(again)");
        assertEquals("(again)", b.Wait_Content_Message_From("PeerA"));
      });
      for (CommPeer p : new CommPeer[] {a, b}) p.ANS_Unregister();
    }
  }

  @Test
  void waitersWakeWhenTheirMessageIsPut() throws Exception {
    Mailbox box = new Mailbox();
    // This thread blocks in waitMessageFrom until something from x is put.
    CompletableFuture<InternalMsg> waiting = CompletableFuture.supplyAsync(() -> box.waitMessageFrom("x"));
    Object requester = new Object();
    // The first request for y finds nothing and returns null, and it leaves y held for this
    // requester object.
    assertNull(box.requestMessageFrom("y", requester, false));
    // A second requester for the same sender is refused with an exception that names the first
    // requester.
    Mailbox.LockedMessageException locked = assertThrows(Mailbox.LockedMessageException.class,
        () -> box.requestMessageFrom("y", new Object(), false));
    assertTrue(locked.isLockingObject(requester));
    // This thread sleeps on the requester's monitor. Its own wait ends after 10 seconds, but the
    // get below allows only 5, so only a notify from putMessage lets it pass.
    CompletableFuture<Void> requesterWoken = CompletableFuture.runAsync(() -> {
      synchronized (requester) {
        try {
          requester.wait(10000);
        } catch (InterruptedException e) {
        }
      }
    });
    // The pause gives both waiting threads time to block before any message is put.
    Thread.sleep(200);
    box.putMessage(msg("y", "(to y)"));
    box.putMessage(msg("x", "(to x)"));
    assertEquals("(to x)", waiting.get(5, TimeUnit.SECONDS).getField("content"));
    requesterWoken.get(5, TimeUnit.SECONDS);
    assertTrue(requesterWoken.isDone());
    // Waking the requester does not take the message; it stays until it is read.
    assertEquals("(to y)", box.getContentMessageFrom("y"));
    assertNull(box.requestMessageFrom("y", new Object(), false), "the served request let go of y");
  }

  @Test
  void getMessageTakesAMessageFiledUnderAnotherKey() {
    Mailbox box = new Mailbox();
    // The message is filed under the explicit key z even though its sender is a.
    box.putMessageFrom("z", msg("a", "(filed as z)"));
    assertEquals("(filed as z)", box.getContentMessage());
    // getMessage took the only message, so nothing is left under z.
    assertNull(box.getMessageFrom("z"));
  }

  @Test
  void changingTheKeyRefilesMessagesInArrivalOrder() {
    Mailbox box = new Mailbox();
    box.putMessage(msg("a", "(one)"));
    box.putMessage(msg("b", "(two)"));
    box.putMessage(msg("a", "(one)"));
    // Taking b's message leaves two messages, both from a with content "(one)".
    box.getMessageFrom("b");
    box.setKey("content");
    // After setKey("content") the remaining messages are filed by content, so the sender a no
    // longer finds them.
    assertNull(box.getMessageFrom("a"));
    assertEquals("a", box.getMessageFrom("(one)").getField("sender"));
    assertEquals("a", box.getMessage().getField("sender"));
    // Two messages were left, and one was taken by key and one by getMessage, so the mailbox is
    // now empty.
    assertNull(box.getMessage());
  }
}
