/*
 * Checks SSDP parsing through two entry points. MessageEvent, built from a DatagramPacket, parses
 * on construction and sets isValid and the header fields. The static Parser is used directly for
 * the inputs it must reject. A Unicastor test sends one message over loopback between two
 * instances, and ServiceInfo is checked on how it splits a service URL.
 */
package EDU.cmu.softagents.discovery;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.discovery.event.MessageEvent;
import EDU.cmu.softagents.discovery.ssdp1_0.httpParser.ParseException;
import EDU.cmu.softagents.discovery.ssdp1_0.httpParser.Parser;
import EDU.cmu.softagents.discovery.util.ServiceInfo;
import EDU.cmu.softagents.discovery.util.Unicastor;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The SSDP messages as a receiver takes them from a datagram, and the service URLs. */
class SsdpMessageTest {

  /** A datagram as Castor receives it: the text, then the NUL padding of its 1024-byte buffer. */
  static MessageEvent received(String text) {
    // Copies text.length() bytes, which matches getBytes only for single-byte characters; a text
    // longer than 1024 bytes would make arraycopy throw.
    byte[] buf = new byte[1024];
    System.arraycopy(text.getBytes(), 0, buf, 0, text.length());
    // The whole 1024-byte buffer is passed, so the parser also sees the NULs after the message.
    return new MessageEvent(null, new DatagramPacket(buf, buf.length));
  }

  @Test
  void theThreeMessagesSsdpSendsAreParsed() {
    MessageEvent alive = received("NOTIFY * HTTP/1.1\r\nHost: 239.255.255.250:1900\r\n"
        + "NTS: ssdp:alive\r\nNT: retsina:AgentNameServer\r\nUSN: uuid:ANS1\r\n"
        + "AL: <ans-host.example:6677>\r\nCache-Control: max-age = 900\r\n\r\n");
    assertTrue(alive.isValid);
    assertEquals("NOTIFY * HTTP/1.1", alive.header);
    assertEquals("ssdp:alive", alive.NTS);
    assertEquals("uuid:ANS1", alive.USN);
    assertEquals("<ans-host.example:6677>", alive.AL);
    // max-age is in seconds and EXPIRES in milliseconds: 900 × 1000 = 900000.
    assertEquals(900000, alive.EXPIRES);

    MessageEvent search = received("M-SEARCH * HTTP/1.1\r\nS: uuid:c1\r\nHost: 127.0.0.1:4321\r\n"
        + "Man: ssdp:discover\r\nST: \r\nMX: 2\r\n\r\n");
    assertTrue(search.isValid);
    assertEquals("M-SEARCH * HTTP/1.1", search.header);
    assertEquals("127.0.0.1:4321", search.Host);
    // An empty ST value parses as the empty string.
    assertEquals("", search.ST);
    assertEquals(2, search.MX);

    MessageEvent response = received("HTTP/1.1 200 OK\r\nS: uuid:c1\r\nExt: ???\r\n"
        + "Cache-Control: max-age = 60\r\nNT: retsina:Agent\r\nUSN: uuid:a1\r\nAL: <h:1>\r\n\r\n");
    assertTrue(response.isValid);
    assertEquals("HTTP/1.1 200 OK", response.header);
    assertEquals("uuid:c1", response.S);
    // max-age = 60 gives 60 × 1000 = 60000.
    assertEquals(60000, response.EXPIRES);
  }

  @Test
  void anythingElseIsAParseException() throws Exception {
    String[] bad = {
      "hi",                                                   // what MulticastChannelSender sends
      "GET / HTTP/1.1\r\n\r\n",                               // another start line
      "NOTIFY * HTTP/1.0\r\n\r\n",
      "NOTIFY * HTTP/1.1\r\nNTS: ssdp:alive\r\n",             // no blank line
      "NOTIFY * HTTP/1.1\r\nNTS ssdp:alive\r\n\r\n",          // no colon
      "NOTIFY * HTTP/1.1\r\nN(T): x\r\n\r\n",                 // not a token
      "NOTIFY * HTTP/1.1\r\nNT: x\r\n\r\nmore\r\n",           // text after the blank line
      "",
    };
    for (String text : bad) {
      // Parser is static, so ReInit must point it at each new text before Input runs.
      Parser.ReInit(new StringReader(text));
      assertThrows(ParseException.class, Parser::Input, text);
      // The same text inside a datagram is marked invalid instead of throwing.
      assertFalse(received(text).isValid, text);
    }
  }

  @Test
  void eachUnicastorKeepsItsOwnListeners() throws Exception {
    BlockingQueue<MessageEvent> atFirst = new LinkedBlockingQueue<>(), atSecond = new LinkedBlockingQueue<>();
    Unicastor first = new Unicastor();
    // Each listener only collects events into its own queue.
    first.addMessageListener(atFirst::add);
    Unicastor second = new Unicastor();
    second.addMessageListener(atSecond::add);
    // Sent from the second instance to the first instance's port on loopback.
    second.unicastMessage("NOTIFY * HTTP/1.1\r\nNTS: ssdp:alive\r\nUSN: uuid:u1\r\n\r\n",
        InetAddress.getLoopbackAddress(), first.getPort());
    MessageEvent got = atFirst.poll(5, TimeUnit.SECONDS);
    assertNotNull(got, "the first Unicastor's listener got nothing");
    assertEquals("uuid:u1", got.USN);
    // Only the first instance's listener sees the message; the second instance's queue stays
    // empty.
    assertTrue(atSecond.isEmpty());
    first.pleaseStop();
    second.pleaseStop();
  }

  @Test
  void aServiceUrlGivesHostAndPortApart() {
    ServiceInfo si = new ServiceInfo("retsina:Agent://host-a.example:4000/agent1");
    assertEquals("127.0.0.1", si.getHost().getHostAddress());
    assertEquals(4000, si.getPort());
    assertEquals("agent1", si.getUSN());
    assertEquals("retsina:Agent", si.getType());
  }
}
