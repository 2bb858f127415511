/*
 * Sets up one Loopback ANS and three agents, shared across tests: Peer, Client, and a
 * RetsinaCommunicator registered with the same ANS. A daemon thread makes Peer answer every
 * request whose content is a number n with n tell replies on the connection the request came in
 * on. The tests send requests from Retsina or Client and follow where each reply lands: a Task
 * provision, a queue given to routeInputMsgs, a blocked sendMsgAndGetReply, or the agent's own
 * input.
 */
package EDU.cmu.softagents.retsina;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.misc.KQMLParser.ExternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;
import EDU.cmu.softagents.retsina.Communicator.Communicator;
import EDU.cmu.softagents.retsina.Communicator.CommunicatorException;
import EDU.cmu.softagents.retsina.Communicator.ConnectionDescriptor;
import EDU.cmu.softagents.retsina.Communicator.InputMsgObject;
import EDU.cmu.softagents.retsina.Communicator.InternalMsg;
import EDU.cmu.softagents.retsina.Communicator.RetsinaCommunicator;
import EDU.cmu.softagents.retsina.TaskStructures.InfoObject;
import EDU.cmu.softagents.retsina.TaskStructures.Provision;
import EDU.cmu.softagents.retsina.TaskStructures.Task;
import EDU.cmu.softagents.util.GenericQueue;
import java.time.Duration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/**
 * The reply routing: a reply reaches the Task provision, the routing queue or the waiting
 * sender whose reply-with it answers, and otherwise the agent's input queue. The peer answers a
 * request with content (n) by n replies.
 */
class RetsinaRoutingTest {
  static Loopback lo;
  static Communicator peer;
  static Communicator client;
  static RetsinaCommunicator retsina;

  /** Registers with the test's ANS instead of the default ANS list. */
  static class LoopbackRetsinaCommunicator extends RetsinaCommunicator {
    LoopbackRetsinaCommunicator(String name) throws CommunicatorException {
      super(name, "localhost", 0, new InternalKQMLmessage(), new ExternalKQMLmessage(), null);
    }

    @Override
    protected void registerWithANS() throws CommunicatorException {
      registerWithANS("localhost", lo.ansPort);
    }
  }

  /**
   * Builds a Communicator that registers under the given name with the test's ANS on localhost.
   */
  static Communicator communicator(String name) throws Exception {
    return new Communicator(name, "localhost", 0, new InternalKQMLmessage(),
        new ExternalKQMLmessage(), null, false, "localhost", lo.ansPort);
  }

  @BeforeAll
  static void start() throws Exception {
    lo = new Loopback(JavaProcess.freePort());
    peer = communicator("Peer");
    // Loops forever, taking each request, finding the connection it arrived on, and answering
    // there.
    Thread t = new Thread(() -> {
      while (true) {
        InputMsgObject imo = peer.waitOnGetNextInputMsg();
        InternalKQMLmessage m = (InternalKQMLmessage) imo.getMsg();
        ConnectionDescriptor cd = peer.lookupConnection(imo);
        // The parentheses are stripped, so "(3)" gives n = 3 and the replies "(reply 1)", "(reply
        // 2)" and "(reply 3)".
        int n = Integer.parseInt(m.getField("content").replaceAll("[()]", ""));
        for (int i = 1; i <= n; i++) peer.sendMsg(cd, m.buildReplyMsg("tell", "(reply " + i + ")"));
      }
    });
    // As a daemon, the endless loop does not keep the JVM alive after the tests.
    t.setDaemon(true);
    t.start();
    // Client and Retsina are created after Peer is already answering.
    client = communicator("Client");
    retsina = new LoopbackRetsinaCommunicator("Retsina");
  }

  @AfterAll
  static void stop() {
    lo.close();
  }

  /**
   * An ask-one to Peer whose content gives the number of replies wanted.
   */
  static InternalMsg request(String from, String content) {
    return UtilMsgMethods.createInternKQMLMsg("ask-one", from, "Peer", content);
  }

  /**
   * The provision's value is the reply message itself, so its content is read from it.
   */
  static String content(InfoObject info) {
    return ((InternalMsg) info.getValue()).getField("content");
  }

  @Test
  void sendMsgAndConnectProvisionDeliversTheReplyToTheTask() throws Exception {
    Provision answer = new Provision("answer");
    Task task = new Task("ask-peer", null, new Provision[] {answer});
    // With a count of 1, the single reply is delivered to the Task's answer provision; the wait
    // below allows 10 seconds.
    assertTrue(retsina.sendMsgAndConnectProvision(retsina.openConnection("Peer"),
        request("Retsina", "(1)"), task, answer));
    InfoObject info = task.waitForProvision(answer, 10000);
    assertNotNull(info);
    assertEquals("(reply 1)", content(info));
  }

  @Test
  void countedLinkClosesAfterItsRepliesAndZeroIsRefused() throws Exception {
    Provision answer = new Provision("answer");
    Task task = new Task("ask-peer", null, new Provision[] {answer});
    ConnectionDescriptor cd = retsina.openConnection("Peer");
    // A link count of 0 is refused, and the method returns false.
    assertFalse(retsina.queueMsgAndConnectProvision(cd, request("Retsina", "(1)"), task, answer, 0));
    // Peer sends three replies to a link of count 2: the first two go to the provision, and the
    // third falls through to Retsina's input queue.
    assertTrue(retsina.queueMsgAndConnectProvision(cd, request("Retsina", "(3)"), task, answer, 2));
    InputMsgObject third = assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> retsina.waitOnGetNextInputMsg());
    assertEquals("(reply 3)", third.getMsg().getField("content"));
    // By the time the third reply is in the input queue, the provision holds the second reply, the
    // later of the two it took.
    assertEquals("(reply 2)", content(task.waitForProvision(answer, 1000)));
  }

  @Test
  void repliesFindTheirRequesterOrTheAgentInput() throws Exception {
    ConnectionDescriptor cd = client.openConnection("Peer");
    // sendMsgAndGetReply blocks until Peer's single reply comes back and returns it.
    assertEquals("(reply 1)", client.sendMsgAndGetReply(cd, request("Client", "(1)")).getField("content"));

    GenericQueue queue = new GenericQueue();
    // The id returned for the queue is used as reply-with, so Peer's reply, which carries it as
    // in-reply-to, is routed to that queue.
    String id = client.routeInputMsgs(queue);
    InternalMsg m = request("Client", "(1)");
    m.setField("reply-with", id);
    assertTrue(client.sendMsg(cd, m));
    InputMsgObject routed = assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> (InputMsgObject) queue.removeObject());
    assertEquals("(reply 1)", routed.getMsg().getField("content"));

    assertTrue(client.unRouteInputMsgs(queue));
    // A queue can be unrouted only once; the second call returns false.
    assertFalse(client.unRouteInputMsgs(queue));
    // The same request, sent with the old id once the queue is unrouted, now lands in Client's
    // input for this connection, and the queue stays empty.
    assertTrue(client.sendMsg(cd, m));
    InternalMsg unrouted = assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> client.waitOnGetInputMsg(cd));
    assertEquals(id, unrouted.getField("in-reply-to"));
    assertTrue(queue.isEmpty());
  }
}
