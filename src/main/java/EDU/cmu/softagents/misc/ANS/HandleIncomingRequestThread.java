package EDU.cmu.softagents.misc.ANS;

import EDU.cmu.softagents.util.Debug;
import EDU.cmu.softagents.util.TimedSocket;
import EDU.cmu.softagents.util.URL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Serves one connection to an AgentNameServer: one command a line, answered with one line
 * (status, help and startup answer with several), until "bye" or the end of the connection.
 *
 * An agent name may carry a suffix: "name:ANS" keeps the command on this server (no push, no
 * referral; a lookup or removal that names another server finds nothing here), "name@origin" marks
 * a command pushed or referred by the server origin. Registrations, renewals ("hello name") and
 * removals without a suffix are pushed to the peer servers as "name@thisANS" unless -NoPush.
 * A lookup that finds nothing here asks the hierarchy partners, as "lookup name@thisANS ttl",
 * each hop taking one off the -TTL.
 */
public class HandleIncomingRequestThread implements Runnable {
  private static final int CONNECT_TIMEOUT = 3000;  // ms to reach a partner server
  private static final int REPLY_TIMEOUT = 10000;   // ms for its answer
  /** Pushes go out one at a time, in the order they were made, so a peer sees them in order. */
  private static final ExecutorService pusher = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "ANS push");
    t.setDaemon(true);
    return t;
  });
  private static long trackedSecond = 0;  // -Track: the second being counted,
  private static int requestsInSecond = 0; // and the requests in it

  private Socket socket;
  private AgentNameServer ans;
  private PrintWriter out;

public HandleIncomingRequestThread(Socket socket, AgentNameServer ans) {
  this.socket = socket;
  this.ans = ans;
  if (ans.hasLocalCacheBackup())
    ((LocalCache)ans.getLocalCache()).backup = ans.getLocalCacheBackup();
}

public void run() {
  try {
    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    out = new PrintWriter(socket.getOutputStream(), true);
    String line;
    while (ans.isListening() && (line = in.readLine()) != null) {
      line = line.trim();
      if (line.length() == 0)
        continue;
      if (AgentNameServer.VERBOSE)
        System.out.println(ans.getANSname()+" < "+line);
      track();
      String reply = execute(line);
      answer(reply);
      if (line.split("\\s+")[0].equalsIgnoreCase("bye"))
        break;
    }
  } catch (IOException e) {
    Debug.printDebugMessage("Connection lost: "+e);
  } finally {
    try { socket.close(); } catch (IOException e) { }
  }
}

private void answer(String reply) {
  if (AgentNameServer.VERBOSE)
    System.out.println(ans.getANSname()+" > "+reply);
  out.println(reply);
}

private String execute(String line) {
  String[] words = line.split("\\s+");
  String command = words[0].toLowerCase();
  String[] args = new String[words.length-1];
  System.arraycopy(words, 1, args, 0, args.length);
  CacheInterface cache = ans.getLocalCache();
  if (command.equals("who"))
    return ans.getANSname();
  if (command.equals("version"))
    return AgentNameServer.ANSServerVersion;
  if (command.equals("push"))
    return AgentNameServer.PUSHinfoToPartners ? "yes" : "no";
  if (command.equals("hello")) {
    // an agent saying hello renews its registration, here and at the peers
    String[] name = splitName(args.length > 0 ? args[0] : "");
    Object value = cache.lookup(name[0]);
    if (value != null) {
      cache.add(name[0], value);
      if (name[1] == null)
        push("hello "+name[0]+"@"+ans.getANSname());
    }
    return "hello";
  }
  if (command.equals("ping"))
    return "pong";
  if (command.equals("register"))
    return register(line.split("\\s+", 3));
  if (command.equals("unregister"))
    return unregister(args);
  if (command.equals("lookup"))
    return lookup(args);
  if (command.equals("list")) {
    String wildcard = (args.length == 0 || args[0].equalsIgnoreCase("all")) ? "*" : args[0];
    return join(matching(wildcard));
  }
  if (command.equals("count"))
    return String.valueOf(cache.size());
  if (command.equals("peers"))
    return servers(ans.serversHash, command, args);
  if (command.equals("hierarchy"))
    return servers(ans.hierarchyHash, command, args);
  if (command.equals("rediscover")) {
    if (!AgentNameServer.ALLOWDISCOVERY || AgentNameServer.discovery == null)
      return "fail";
    AgentNameServer.discovery.rediscover();
    return "success";
  }
  if (command.equals("status"))
    return status();
  if (command.equals("help"))
    return help();
  if (command.equals("startup"))
    return AgentNameServer.getUsageInfo().trim();
  if (command.equals("shutdown") || command.equals("quit"))
    return shutdown(args);
  if (command.equals("bye"))
    return "bye";
  return "ERROR: unknown command '"+words[0]+"'; 'help' lists the commands";
}

/**
 * @param words "register", the name with any suffix, and the value (the rest of the line)
 */
private String register(String[] words) {
  if (words.length < 3)
    return "ERROR: usage: register <name>[:<ANS>|@<origin>] <value>";
  String[] name = splitName(words[1]);
  if (name[0].length() == 0)
    return "ERROR: usage: register <name>[:<ANS>|@<origin>] <value>";
  ans.getLocalCache().add(name[0], words[2]);
  if (ans.hasLocalCacheBackup())
    ans.getLocalCacheBackup().add(name[0], words[2]);
  if (name[1] == null)
    push("register "+name[0]+"@"+ans.getANSname()+" "+words[2]);
  return "success";
}

/**
 * "unregister name [value]", or "unregister wildcard [password]" to remove every name that
 * matches; a server started with -Password (or -NoQuit) wants its password for a wildcard.
 */
private String unregister(String[] args) {
  if (args.length == 0)
    return "ERROR: usage: unregister <name>[:<ANS>|@<origin>] | unregister <wildcard> [password]";
  String[] name = splitName(args[0]);
  if (namesOtherServer(name[1]))
    return "fail";
  Vector names = new Vector();
  if (name[0].indexOf('*') >= 0 || name[0].indexOf('?') >= 0) {
    if (!passwordGiven(args, 1))
      return "ERROR: wrong or missing password";
    names = matching(name[0]);
  } else {
    names.addElement(name[0]);
  }
  boolean removed = false;
  for (int i = 0; i < names.size(); i++) {
    String agent = (String)names.elementAt(i);
    if (ans.getLocalCache().remove(agent) != null) {
      removed = true;
      if (ans.hasLocalCacheBackup())
        ans.getLocalCacheBackup().remove(agent);
    }
    if (name[1] == null)
      push("unregister "+agent+"@"+ans.getANSname());
  }
  return removed ? "success" : "fail";
}

private String lookup(String[] args) {
  if (args.length == 0)
    return "ERROR: usage: lookup <name>[:<ANS>|@<origin> [ttl]]";
  String[] name = splitName(args[0]);
  if (namesOtherServer(name[1]))
    return "sorry";
  Object value = ans.getLocalCache().lookup(name[0]);
  if (value != null)
    return value.toString();
  int ttl = AgentNameServer.hierarchyTTL;
  if (name[1] != null) {
    // ":ANS" asks this server alone; "@origin" goes on only with the ttl it was given
    ttl = 0;
    if (name[1].startsWith("@") && args.length > 1) {
      try { ttl = Integer.parseInt(args[1]); } catch (NumberFormatException nfe) { }
    }
  }
  if (ttl > 0 && ans.hierarchyHash != null) {
    String origin = (name[1] != null) ? name[1].substring(1) : null;
    for (Enumeration e = ans.hierarchyHash.elements(); e.hasMoreElements(); ) {
      URL partner = (URL)e.nextElement();
      if (partner.getFile().equals(origin) || isSelf(partner))
        continue;
      String reply = ask(partner, "lookup "+name[0]+"@"+ans.getANSname()+" "+(ttl-1));
      if (reply != null && reply.length() > 0 && !reply.equalsIgnoreCase("sorry")
          && !reply.startsWith("ERROR"))
        return reply;
    }
  }
  return "sorry";
}

/**
 * "peers" lists, "peers name host:port" adds, "peers name" removes; the answer is the list as it
 * then stands. The same for "hierarchy".
 */
private String servers(ANSserversHash servers, String command, String[] args) {
  if (args.length == 2) {
    int colon = args[1].lastIndexOf(':');
    int port = 0;
    try { port = Integer.parseInt(args[1].substring(colon+1)); } catch (NumberFormatException nfe) { }
    if (colon < 1 || port < 1 || port > 65535)
      return "ERROR: usage: "+command+" [<name> [<host>:<port>]]";
    servers.put(args[0], args[1]);
  } else if (args.length == 1) {
    servers.remove(args[0]);
  } else if (args.length > 2) {
    return "ERROR: usage: "+command+" [<name> [<host>:<port>]]";
  }
  return servers.toString();
}

private String status() {
  CacheInterface cache = ans.getLocalCache();
  StringBuffer s = new StringBuffer();
  s.append("ANS Server "+ans.getANSname()+" v"+AgentNameServer.ANSServerVersion+" on "
           +ans.AgentNameServerHostName+" ("+ans.AgentNameServerAddress+") port "
           +ans.AgentNameServerPortNumber+"\n");
  s.append("Registrations: "+cache.size()+", expiring "
           +(AgentNameServer.DontExpireRegistrations ? "never"
             : "after "+AgentNameServer.registrationTTL+" seconds")+"\n");
  s.append("Peer servers: "+ans.serversHash.size()+" (file "+ans.ANSservers+"), pushing "
           +(AgentNameServer.PUSHinfoToPartners ? "on" : "off")+"\n");
  s.append("Hierarchy partners: "+ans.hierarchyHash.size()+" (file "+ans.ANShierarchy
           +"), lookup TTL "+AgentNameServer.hierarchyTTL+"\n");
  s.append("Backup to permanentCache: "+(ans.hasLocalCacheBackup() ? "on" : "off")+"\n");
  s.append("Discovery: "+(AgentNameServer.ALLOWDISCOVERY ? "on" : "off")+"\n");
  s.append("Remote quit: "+(AgentNameServer.ALLOW2QUIT ? "allowed" : "refused")
           +(AgentNameServer.serverPassword.equals("") ? "" : ", password set")+"\n");
  s.append("Verbose: "+(AgentNameServer.VERBOSE ? "on" : "off"));
  if (AgentNameServer.TRACK) {
    long seconds = (System.currentTimeMillis()-AgentNameServer.startTime)/1000;
    s.append("\nUp "+seconds+" seconds, "+AgentNameServer.counter+" requests, average "
             +(AgentNameServer.counter/Math.max(seconds, 1))+"/s, peak "
             +(int)AgentNameServer.maxrate+"/s");
  }
  return s.toString();
}

private static String help() {
  return "ANS commands (one a line):\n"
    +"who | version | push | hello [name] | ping | count | bye\n"
    +"register <name>[:<ANS>|@<origin>] <value>   e.g. register agent1 tcp://host:4000\n"
    +"unregister <name>[:<ANS>|@<origin>] | unregister <wildcard> [password]\n"
    +"lookup <name>[:<ANS>]                         answers the value or 'sorry'\n"
    +"list all | list <wildcard>                    wildcards use * and ?\n"
    +"peers | hierarchy [<name> [<host>:<port>]]    list, remove or add a partner server\n"
    +"rediscover | status | help | startup\n"
    +"shutdown [password] | quit [password]";
}

private String shutdown(String[] args) {
  if (!AgentNameServer.ALLOW2QUIT)
    return "ERROR: quit was disabled with -NoQuit";
  if (!passwordGiven(args, 0))
    return "ERROR: wrong or missing password";
  answer("shutting down");
  System.out.println("Shutting down ANS on request from "+socket.getInetAddress().getHostAddress());
  ans.stopANSListener();
  if (AgentNameServer.discovery != null)
    AgentNameServer.discovery.stopANSdiscovery();
  if (ans.hasLocalCacheBackup())
    ans.rebuildLocalCacheBackup();
  System.exit(0);
  return "shutting down";
}

private static boolean passwordGiven(String[] args, int at) {
  String password = AgentNameServer.serverPassword;
  return password.equals("") || (args.length > at && args[at].equals(password));
}

/**
 * @return the name, and the suffix with its ':' or '@' (null when there is none)
 */
private static String[] splitName(String word) {
  int colon = word.indexOf(':');
  int at = word.indexOf('@');
  int cut = (colon < 0) ? at : (at < 0) ? colon : Math.min(colon, at);
  if (cut < 0)
    return new String[] { word, null };
  return new String[] { word.substring(0, cut), word.substring(cut) };
}

/**
 * Whether the suffix is ":ANS" for another server than this one (what "who" answers).
 */
private boolean namesOtherServer(String suffix) {
  return suffix != null && suffix.startsWith(":") && !suffix.substring(1).equals(ans.getANSname());
}

/**
 * The registered names that match the wildcard ('*' any text, '?' one character), sorted.
 */
private Vector matching(String wildcard) {
  StringBuffer regex = new StringBuffer();
  for (int i = 0; i < wildcard.length(); i++) {
    char c = wildcard.charAt(i);
    if (c == '*')
      regex.append(".*");
    else if (c == '?')
      regex.append('.');
    else
      regex.append(Pattern.quote(String.valueOf(c)));
  }
  Pattern pattern = Pattern.compile(regex.toString());
  Vector names = new Vector();
  for (Enumeration e = ans.getLocalCache().listAll(); e.hasMoreElements(); ) {
    String name = (String)e.nextElement();
    if (pattern.matcher(name).matches())
      names.addElement(name);
  }
  Collections.sort(names);
  return names;
}

private static String join(Vector names) {
  StringBuffer list = new StringBuffer();
  for (int i = 0; i < names.size(); i++)
    list.append(i == 0 ? "" : ", ").append(names.elementAt(i));
  return list.toString();
}

private void push(final String command) {
  if (!AgentNameServer.PUSHinfoToPartners || ans.serversHash == null)
    return;
  for (Enumeration e = ans.serversHash.elements(); e.hasMoreElements(); ) {
    final URL peer = (URL)e.nextElement();
    if (!isSelf(peer))
      pusher.execute(() -> ask(peer, command));
  }
}

/**
 * Whether the server at this URL is this one: by name, or by port on an address of this machine.
 */
private boolean isSelf(URL server) {
  if (ans.getANSname().equals(server.getFile()))
    return true;
  if (server.getPort() != ans.AgentNameServerPortNumber)
    return false;
  try {
    InetAddress address = InetAddress.getByName(server.getHostName());
    return address.isLoopbackAddress() || address.isAnyLocalAddress()
      || NetworkInterface.getByInetAddress(address) != null;
  } catch (IOException e) {
    return false;
  }
}

/**
 * Sends one command to another server and returns its one-line answer, or null if it can't be
 * reached.
 */
private String ask(URL server, String command) {
  try (Socket s = TimedSocket.getSocket(server.getHostName(), server.getPort(), CONNECT_TIMEOUT)) {
    s.setSoTimeout(REPLY_TIMEOUT);
    PrintWriter pw = new PrintWriter(s.getOutputStream(), true);
    BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream()));
    pw.println(command);
    String reply = br.readLine();
    pw.println("bye");
    if (AgentNameServer.VERBOSE)
      System.out.println(ans.getANSname()+" -> "+server+": "+command+" : "+reply);
    return reply;
  } catch (IOException e) {
    Debug.printInfoMessage("Could not reach ANS "+server+": "+e);
    return null;
  }
}

private static synchronized void track() {
  if (!AgentNameServer.TRACK)
    return;
  AgentNameServer.counter++;
  long second = System.currentTimeMillis()/1000;
  if (second != trackedSecond) {
    trackedSecond = second;
    requestsInSecond = 0;
  }
  if (++requestsInSecond > AgentNameServer.maxrate)
    AgentNameServer.maxrate = requestsInSecond;
}

}
