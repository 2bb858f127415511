package EDU.cmu.softagents.misc.ANS;

import EDU.cmu.softagents.util.Debug;
import EDU.cmu.softagents.util.URL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Agent Name Servers known by name: the peers (ansservers file and discovery) or the hierarchy
 * partners (anshierarchy file). Each is kept as the URL "host:port/name".
 *
 * The file holds one server a line, "name host port", as in a client's ANSlistFile; blank lines
 * and lines starting with '#' are skipped.
 */
public class ANSserversHash {
  private Hashtable servers = new Hashtable();

public ANSserversHash() {
}

public ANSserversHash(String fileName) {
  if (fileName == null || !new File(fileName).isFile())
    return;
  try {
    BufferedReader in = new BufferedReader(new FileReader(fileName));
    String line;
    while ((line = in.readLine()) != null) {
      StringTokenizer st = new StringTokenizer(line);
      if (st.countTokens() == 0 || line.trim().startsWith("#"))
        continue;
      if (st.countTokens() == 3)
        put(st.nextToken(), st.nextToken()+":"+st.nextToken());
      else
        Debug.printInfoMessage("Skipping '"+line+"' in "+fileName+": want 'name host port'");
    }
    in.close();
  } catch (IOException e) {
    Debug.printExceptionMessage(e);
  }
}

/**
 * @param hostPort "host:port"
 */
public synchronized void put(String name, String hostPort) {
  servers.put(name, new URL(hostPort.trim()+"/"+name));
}

public synchronized URL get(String name) {
  return (URL)servers.get(name);
}

public synchronized URL remove(String name) {
  return (URL)servers.remove(name);
}

public synchronized boolean containsKey(String name) {
  return servers.containsKey(name);
}

public synchronized int size() {
  return servers.size();
}

/**
 * The servers' URLs, as a snapshot.
 */
public synchronized Enumeration elements() {
  return new Vector(servers.values()).elements();
}

/**
 * "host:port/name, host:port/name", the form the peers and hierarchy commands answer with.
 */
public synchronized String toString() {
  StringBuffer list = new StringBuffer();
  for (Enumeration e = servers.elements(); e.hasMoreElements(); ) {
    if (list.length() > 0)
      list.append(", ");
    list.append(e.nextElement().toString());
  }
  return list.toString();
}

}
