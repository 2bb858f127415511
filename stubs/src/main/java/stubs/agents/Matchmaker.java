package stubs.agents;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.KQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.CommPeer;
import EDU.cmu.softagents.util.RString;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the matchmaker agent AMatchMatchmaker, an outside program that cannot be had here.
 * A plain agent on the toolkit's own CommPeer, registered at the ANS under that name. It keeps the
 * advertisements agents send it and answers the matchmaker queries of rmi.CommPeerService:
 * <ul>
 * <li>(tell :operation advertise :advertisement (advertisement :name ... :ontology ...)) stores the
 *     sender's advertisement (a later one replaces it); :operation unadvertise drops it.
 * <li>(tell :operation getAgent :advertisement (advertisement ...)), sent as ask-all, is answered
 *     with a tell whose content lists the matching agents, "(agentA agentB)", or a sorry with "()".
 *     An advertisement matches when it holds every field of the asked one whose value is a word or
 *     a string, with the same value; fields whose value is a list are not compared.
 * <li>(tell :operation shutdown) unregisters from the ANS and ends the program.
 * </ul>
 * Start: java stubs.agents.Matchmaker [ansHost [ansPort]]   (default localhost 13000)
 */
public class Matchmaker {

  public static final String NAME = "AMatchMatchmaker";

  private final CommPeer comm;

  /** Agent name to its advertisement, in the order they came. */
  private final Map adverts = new LinkedHashMap();

  public Matchmaker(String ansHost, int ansPort) throws java.io.IOException {
    CommPeer.DEBUG = false;
    comm = new CommPeer(NAME, ansHost, Integer.valueOf(ansPort));
  }

  /** Answers messages until told to shut down. */
  public void run() {
    System.out.println(NAME + ": ready, registered at the ANS");
    while (true) {
      InternalKQMLmessage msg = comm.waitForIKMConnection();
      if (msg == null)
        continue;
      String sender = msg.getField("sender");
      KQMLmessage content = new KQMLmessage(msg.getField("content"));
      String operation = RString.removeDoubleQuotes(content.getValue("operation"));
      if ("advertise".equalsIgnoreCase(operation)) {
        adverts.put(sender, new KQMLmessage(content.getValue("advertisement")));
        System.out.println(NAME + ": advertisement from " + sender);
      } else if ("unadvertise".equalsIgnoreCase(operation)) {
        adverts.remove(sender);
        System.out.println(NAME + ": advertisement of " + sender + " dropped");
      } else if ("getAgent".equalsIgnoreCase(operation)) {
        String agents = match(new KQMLmessage(content.getValue("advertisement")));
        System.out.println(NAME + ": " + sender + " asked, matched (" + agents + ")");
        reply(msg, agents.length() > 0 ? "tell" : "sorry", "(" + agents + ")");
      } else if ("shutdown".equalsIgnoreCase(operation)) {
        System.out.println(NAME + ": shutdown asked by " + sender);
        comm.ANS_Unregister();
        System.out.println(NAME + ": shut down");
        System.exit(0);
      } else {
        System.out.println(NAME + ": unknown operation in " + msg.getField("content"));
        reply(msg, "sorry", "(unknown-operation " + operation + ")");
      }
    }
  }

  /** The names of the advertised agents that match the asked advertisement, space separated. */
  String match(KQMLmessage asked) {
    StringBuffer names = new StringBuffer();
    for (Iterator it = adverts.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      if (matches((KQMLmessage) e.getValue(), asked))
        names.append(names.length() > 0 ? " " : "").append(e.getKey());
    }
    return names.toString();
  }

  private static boolean matches(KQMLmessage advert, KQMLmessage asked) {
    for (Enumeration f = asked.getFieldNames(); f.hasMoreElements();) {
      String field = (String) f.nextElement();
      String want = asked.getValue(field);
      if (field.equals("performative") || want == null || want.startsWith("("))
        continue;
      String have = RString.removeDoubleQuotes(advert.getValue(field));
      if (!RString.removeDoubleQuotes(want).equals(have))
        return false;
    }
    return true;
  }

  /** Sends the reply on the connection the message came on, in reply to its reply-with. */
  private void reply(InternalKQMLmessage msg, String performative, String content) {
    InternalKQMLmessage reply = (InternalKQMLmessage) msg.buildReplyMsg(performative, content);
    if (reply != null)
      comm.Send_Msg_To(msg.getField("sender"), reply);
  }

  public static void main(String[] args) throws Exception {
    String ansHost = args.length > 0 ? args[0] : "localhost";
    int ansPort = args.length > 1 ? Integer.parseInt(args[1]) : 13000;
    new Matchmaker(ansHost, ansPort).run();
  }
}
