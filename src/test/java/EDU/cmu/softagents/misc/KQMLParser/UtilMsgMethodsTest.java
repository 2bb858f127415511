package EDU.cmu.softagents.misc.KQMLParser;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.retsina.Communicator.ExternalMsg;
import EDU.cmu.softagents.retsina.Communicator.InternalMsg;
import org.junit.jupiter.api.Test;

/** Messages built, validated, answered and converted the way the Communicator handles them. */
class UtilMsgMethodsTest {

  /** What Communicator.stuffMsgWithConnectionInfo and Connection.setInternalFields add. */
  private static void stuff(InternalMsg m) {
    m.setField("client", "me");
    m.setField("server", "them");
    m.setField("localport", "4000");
    m.setField("connection-name", "me-them-4000");
  }

  /** The wire trip: external text with the end mark, parsed and validated at the other end. */
  private static InternalKQMLmessage overTheWire(InternalMsg m) {
    String token = m.convertToExternal().toString() + "\u0004";
    ExternalMsg in = new ExternalKQMLmessage().createExternalMsg(token);
    assertTrue(in.isValidMsg(), token);
    InternalKQMLmessage got = (InternalKQMLmessage) in.convertToInternal();
    stuff(got);
    assertTrue(got.isValidMsg(), got.toString());
    return got;
  }

  @Test
  void createValidateReplyConvert() {
    InternalKQMLmessage m = UtilMsgMethods.createInternKQMLMsg("tell", "me", "them", "(1 2)",
        "rw1", "", "lang", "onto");
    assertFalse(m.isValidMsg());
    stuff(m);
    assertTrue(m.isValidMsg());
    InternalKQMLmessage r = (InternalKQMLmessage) m.buildReplyMsg("reply", "(3)", "rw2");
    assertEquals("them", r.getField("sender"));
    assertEquals("me", r.getField("receiver"));
    assertEquals("rw1", r.getField("in-reply-to"));
    assertEquals("rw2", r.getField("reply-with"));
    assertEquals("(1 2)", m.getField("content"));
    assertEquals("me", m.getField("sender"));
    ExternalMsg e = r.convertToExternal();
    assertNull(e.getField("client"));
    assertNull(e.getField("connection-name"));
    assertEquals("(3)", e.getField("content"));
    assertEquals("onto", new ExternalKQMLmessage(e.toString()).getField("ontology"));
    assertEquals('\u0004', e.getEOT());
  }

  @Test
  void addNumbersAndCommPeerMessagesValidate() {
    InternalKQMLmessage ask = new InternalKQMLmessage();
    ask.setPerformative("ask-one");
    ask.setField("sender", "client");
    ask.setField("receiver", "server");
    ask.setField("reply-with", " ");
    ask.setField("in-reply-to", " ");
    ask.setField("content", "(1 2 3)");
    stuff(ask);
    InternalKQMLmessage got = overTheWire(ask);
    assertEquals("(1 2 3)", got.getField("content"));
    overTheWire(got.buildReplyMsg("Reply", "(Sum of (1 2 3) is 6)", "nothing"));

    InternalKQMLmessage peer = UtilMsgMethods.createInternKQMLMsg("peerA", "peerB", ":Hello foo");
    peer.setPerformative("tell");
    stuff(peer);
    assertEquals("tell", overTheWire(peer).getPerformative());
  }

  @Test
  void externalValidityNeedsSenderAndReceiver() {
    String ok = "(tell :sender a :receiver b :content c :reply-with :in-reply-to )";
    assertTrue(new ExternalKQMLmessage(ok).isValidMsg());
    assertFalse(new ExternalKQMLmessage(ok.replace(":receiver b", "")).isValidMsg());
    assertFalse(new ExternalKQMLmessage(ok.replace(":sender a", ":sender ")).isValidMsg());
  }
}
