package stubs.agents;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.KQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;
import EDU.cmu.softagents.retsina.Communicator.CommPeer;
import EDU.cmu.softagents.util.RString;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Stand-in for the stock information service agent that rmi.CommPeerService and
 * rmi.Test.CommPeerRMITest talk to, an outside program that cannot be had here. A plain agent on
 * the toolkit's own CommPeer, registered at the ANS, that advertises itself to the matchmaker
 * (AMatchMatchmaker) and answers from a data file (stubs/data/stocks.txt: ticker|company
 * name|price|beta a line), read anew for every answer.
 * <ul>
 * <li>ask-one (objective :name "getInformation" :parameters (listof (pval "primary-keys" "(IBM)")))
 *     is answered with a tell holding (result :ticker "IBM" :company-name "..." :price p :beta b),
 *     or (listof (result ...) ...) for several keys; a sorry if a key or the objective is unknown.
 * <li>tell with the same objective starts a monitor: first a tell "(unmonitor :monitor-id ID)"
 *     whose reply-with is ID, then a result at once and again whenever the data for the keys
 *     change (the file is checked every second), each in reply to the monitor request.
 * <li>tell "unmonitor" in reply to ID stops that monitor.
 * </ul>
 * Start: java stubs.agents.StockInfoAgent [ansHost [ansPort [dataFile [agentName]]]]
 * (default localhost 13000 stubs/data/stocks.txt StockInfoAgent); start the matchmaker first.
 */
public class StockInfoAgent {

  static final String ADVERTISEMENT =
      "(advertisement :name \"getInformation\" :ontology \"stocks\" :queryLanguage \"gin v0.01\""
      + " :requiredFieldCategories (listof (category :name \"primary-keys\""
      + " :fields (listof (cfield \"ticker\" \"string\"))))"
      + " :outputOnlyFieldCategories (listof (category :name \"output\" :fields (listof"
      + " (cfield \"price\" \"real\") (cfield \"beta\" \"real\") (cfield \"company-name\" \"string\"))"
      + " :attributes (listof \"time-stamp\")))"
      + " :responseIncludesFieldCategories (listof \"primary-keys\" \"output\"))";

  private final CommPeer comm;
  private final String name;
  private final String dataFile;
  private final Hashtable monitors = new Hashtable();
  private final Timer timer = new Timer(true);
  private int monitorCount = 0;

  public StockInfoAgent(String name, String ansHost, int ansPort, String dataFile)
      throws IOException {
    CommPeer.DEBUG = false;
    this.name = name;
    this.dataFile = dataFile;
    comm = new CommPeer(name, ansHost, Integer.valueOf(ansPort));
  }

  /** Advertises to the matchmaker, then answers requests. */
  public void run() {
    comm.Send_Msg_To(Matchmaker.NAME, UtilMsgMethods.createInternKQMLMsg("tell", name,
        Matchmaker.NAME, "(tell :operation advertise :advertisement " + ADVERTISEMENT + ")",
        "", "", "simple-query", "matchmaker"));
    System.out.println(name + ": ready, advertised to " + Matchmaker.NAME);
    while (true) {
      InternalKQMLmessage msg = comm.waitForIKMConnection();
      if (msg == null)
        continue;
      String performative = msg.getPerformative();
      String content = msg.getField("content");
      if ("tell".equalsIgnoreCase(performative) && content != null
          && content.trim().equalsIgnoreCase("unmonitor")) {
        String id = msg.getField("in-reply-to");
        TimerTask monitor = id == null ? null : (TimerTask) monitors.remove(id);
        if (monitor != null)
          monitor.cancel();
        System.out.println(name + ": monitor " + id + (monitor != null ? " stopped" : " unknown"));
      } else if ("tell".equalsIgnoreCase(performative)) {
        startMonitor(msg);
      } else {
        String[] answer = answer(content);
        System.out.println(name + ": " + performative + " " + content + " -> " + answer[1]);
        reply(msg, answer[0], answer[1], null);
      }
    }
  }

  /** The performative and content answering an objective: tell and results, or sorry. */
  String[] answer(String objective) {
    KQMLmessage obj = new KQMLmessage(objective);
    if (!"objective".equalsIgnoreCase(obj.getValue("performative"))
        || !"getInformation".equals(RString.removeDoubleQuotes(obj.getValue("name"))))
      return new String[] {"sorry", "(sorry :comment \"only the getInformation objective\")"};
    Vector keys = Forms.primaryKeys(obj.getValue("parameters"));
    if (keys.isEmpty())
      return new String[] {"sorry", "(sorry :comment \"no primary-keys\")"};
    Hashtable data;
    try {
      data = readData();
    } catch (IOException e) {
      return new String[] {"sorry", "(sorry :comment " + Forms.quote("data: " + e) + ")"};
    }
    StringBuffer results = new StringBuffer();
    for (int i = 0; i < keys.size(); i++) {
      String ticker = (String) keys.elementAt(i);
      String[] row = (String[]) data.get(ticker.toUpperCase());
      if (row == null)
        return new String[] {"sorry", "(sorry :comment " + Forms.quote("no data for " + ticker) + ")"};
      results.append(i > 0 ? " " : "").append("(result :ticker ").append(Forms.quote(row[0]))
          .append(" :company-name ").append(Forms.quote(row[1]))
          .append(" :price ").append(row[2]).append(" :beta ").append(row[3]).append(")");
    }
    return new String[] {"tell",
        keys.size() == 1 ? results.toString() : "(listof " + results + ")"};
  }

  /** The data file: ticker to {ticker, company name, price, beta}. */
  private Hashtable readData() throws IOException {
    Hashtable data = new Hashtable();
    BufferedReader in = new BufferedReader(new FileReader(dataFile));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        String[] row = line.split("\\|");
        if (line.trim().startsWith("#") || row.length != 4)
          continue;
        for (int i = 0; i < 4; i++)
          row[i] = row[i].trim();
        data.put(row[0].toUpperCase(), row);
      }
    } finally {
      in.close();
    }
    return data;
  }

  /** Starts a monitor of the objective in msg, sending results in reply to msg. */
  private void startMonitor(final InternalKQMLmessage msg) {
    final String id = name + "-monitor-" + (++monitorCount) + "-" + System.currentTimeMillis();
    TimerTask monitor = new TimerTask() {
      private String last = null;

      public void run() {
        String[] result = answer(msg.getField("content"));
        if (result[1].equals(last))
          return;
        last = result[1];
        String content = result[1];
        if (content.startsWith("(result "))
          content = content.substring(0, content.length() - 1)
              + " :time-stamp " + System.currentTimeMillis() + ")";
        reply(msg, result[0], content, null);
        System.out.println(name + ": monitor " + id + " sent " + content);
      }
    };
    monitors.put(id, monitor);
    reply(msg, "tell", "(unmonitor :monitor-id " + id + ")", id);
    System.out.println(name + ": monitor " + id + " started for " + msg.getField("content"));
    timer.schedule(monitor, 0, 1000);
  }

  /** Sends a reply to msg on the connection it came on, in reply to its reply-with. */
  private void reply(InternalKQMLmessage msg, String performative, String content,
                     String replyWith) {
    InternalKQMLmessage reply = (InternalKQMLmessage) (replyWith == null
        ? msg.buildReplyMsg(performative, content)
        : msg.buildReplyMsg(performative, content, replyWith));
    if (reply != null)
      comm.Send_Msg_To(msg.getField("sender"), reply);
  }

  public static void main(String[] args) throws Exception {
    String ansHost = args.length > 0 ? args[0] : "localhost";
    int ansPort = args.length > 1 ? Integer.parseInt(args[1]) : 13000;
    String dataFile = args.length > 2 ? args[2] : "stubs/data/stocks.txt";
    String name = args.length > 3 ? args[3] : "StockInfoAgent";
    new StockInfoAgent(name, ansHost, ansPort, dataFile).run();
  }
}
