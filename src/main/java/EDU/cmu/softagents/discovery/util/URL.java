/*
 * Splits a URL string into its parts: protocol (and its svcMajor/svcMinor halves at a ':'), user
 * info, host, port, a ';' suffix, path, file, filename, extension, reference, query, and a
 * key-value map of the query. The constructor peels each part off the front of urlString in turn,
 * so each step sees only what earlier steps left. Parts that are absent stay null, and port stays
 * -1. Apart from empty input, a malformed string is not rejected; it just yields partial fields.
 */
package EDU.cmu.softagents.discovery.util;

import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class URL {
   private boolean DEBUG = false;
   private String svcMajor = null;
   private String svcMinor = null;
   private String protocol = null;
   private String userid = null;
   private String password = null;
   private String userInfo = null;
   private String hostSpec = null;
   private String host = null;
   /**
    * Stays -1 when no port is given or its text is not a number.
    */
   private int port = -1;
   /**
    * Text after a ';' in the host part, e.g. "h:80;x" gives "x".
    */
   private String exception = null;
   private String path = null;
   private String file = null;
   private String filename = null;
   private String extension = null;
   private String reference = null;
   private String query = null;
   private Hashtable queryHash = new Hashtable();
   private String url = null;

   public URL(String urlString) throws MalformedURLException {
      // A null or whitespace-only string is the only input rejected.
      if (urlString == null || urlString.trim().equals("")) {
         throw new MalformedURLException("Empty URL String submitted to be parsed by URL");
      }
      int location;
      boolean noPath = false;
      boolean noQuery = false;
      url = urlString;

      location = urlString.indexOf("://");
      // Requiring location > 0 means a string starting with "://" has no protocol and keeps that
      // prefix. With no "://" at all, the whole string is read as host onward.
      if (location > 0) {
         protocol = urlString.substring(0,location);
         if (DEBUG) System.out.println("protocol = " + protocol);
         urlString = urlString.substring(location + 3);
         location = protocol.indexOf(":");
         if (location > 0) {
            svcMajor = protocol.substring(0,location);
            svcMinor = protocol.substring(location + 1);
            if (DEBUG) System.out.println("svcMajor = " + svcMajor);
            if (DEBUG) System.out.println("svcMinor = " + svcMinor);
         } else {
            svcMajor = protocol;
            if (DEBUG) System.out.println("svcMajor = " + svcMajor);
         }
      }

      // User info ends at the first '@', if it comes before any '/' or '?'.
      location = urlString.indexOf("@");
      int authEnd = urlString.length();
      // An '@' that comes after the first '/' or '?' belongs to the path or query, so "h/a@b" has
      // no user info.
      if (urlString.indexOf("/") >= 0) authEnd = urlString.indexOf("/");
      if (urlString.indexOf("?") >= 0 && urlString.indexOf("?") < authEnd) authEnd = urlString.indexOf("?");
      if (location >= 0 && location < authEnd) {
         userInfo = urlString.substring(0,location);
         if (DEBUG) System.out.println("userInfo = " + userInfo);
         urlString = urlString.substring(location + 1);
         location = userInfo.indexOf(":");
         if (location >= 0) {
            userid = userInfo.substring(0,location);
            password = userInfo.substring(location + 1);
            if (DEBUG) System.out.println("userid = " + userid);
            if (DEBUG) System.out.println("password = " + password);
         } else {
            userid = userInfo;
            if (DEBUG) System.out.println("userid = " + userid);
         }
      }
      
      location = urlString.indexOf("/");
      // Without a '/', the host part ends at a '?'. So "h?k=v" gives host "h" and query "k=v",
      // with no path fields. With neither, the whole rest is the host part and no query is read.
      if (location < 0) {
         noPath = true; 
         location = urlString.indexOf("?");
         if (location < 0) {
            noQuery = true;
            query = null;
         }
      }
      if (location < 0) {
         hostSpec = urlString;
         urlString = "";
      } else {
         hostSpec = urlString.substring(0,location);
         urlString = urlString.substring(location + 1);
      }
      if (DEBUG) System.out.println("hostSpec = " + hostSpec);
      
      location = hostSpec.indexOf(";");
      if (location >= 0) {
         exception = hostSpec.substring(location + 1);
         if (DEBUG) System.out.println("exception = " + exception);
         host = hostSpec.substring(0,location);
      } else {
         host = hostSpec;
      }
      
      location = host.indexOf(":");
      if (location>=0) {
         try {
            // "h:abc" or an empty "h:" makes parseInt throw, which leaves port at -1.
            port = Integer.parseInt(host.substring(location + 1));
         } catch (NumberFormatException nfe) {
            port = -1;
         }
         host = host.substring(0,location);
      }
      if (DEBUG) System.out.println("port = " + port);

      if (! noPath) {
         // The '#' is taken off before the '?'. So "f?k=v#r" keeps query "k=v", but "f#r?k=v"
         // makes the reference "r?k=v" with no query.
         location = urlString.indexOf("#");
         if (location >= 0 && urlString.length() > location) {
            reference = urlString.substring(location+1);
            urlString = urlString.substring(0,location);
            if (DEBUG) System.out.println("reference = " + reference);
         }
      
         location = urlString.indexOf("?");
         if (location >= 0) {
            file = urlString.substring(0,location);
            urlString = urlString.substring(location + 1);
         } else {
            file = urlString;
            urlString = "";
         }
         if (DEBUG) System.out.println("file = " + file);
      
         // The '/' after the host was already consumed, so "h/a/b/n.txt" leaves "a/b/n.txt" here,
         // giving path "a/b" and file "n.txt". A lone leading '/' leaves path null.
         location = file.lastIndexOf("/");
         if (location >= 0) {
            if (location > 0) path = file.substring(0,location);
            file = file.substring(location + 1);
         }
         if (DEBUG) System.out.println("path = " + path);
         
         // The split is at the first '.', so "a.tar.gz" gives filename "a" and extension "tar.gz".
         location = file.indexOf(".");
         if (location >= 0) {
            extension = file.substring(location + 1);
            filename = file.substring(0,location);
         } else {
            filename = file;
         }
         if (DEBUG) System.out.println("filename = " + filename);
         if (DEBUG) System.out.println("extension = " + extension);
      }

      if (! noQuery) {
         if (urlString != null) {
            query = urlString.trim(); 
            if (DEBUG) System.out.println("query = " + query);
            // A whitespace-only query becomes null, which also skips the map.
            if (query.equals("")) query = null;
            if (query != null) {
               StringTokenizer st1 = new StringTokenizer(query,"&");
               while (st1.hasMoreTokens()) {
                  StringTokenizer st2 = new StringTokenizer(st1.nextToken(),"=");
                  // StringTokenizer drops empty tokens, so "k=" and "=v" yield one token and
                  // "k=v=w" yields three. Only a well-formed pair is stored. A repeated key keeps
                  // the value from its last occurrence.
                  if (st2.countTokens() == 2) {
                     String key = st2.nextToken();
                     String val = st2.nextToken();
                     if (DEBUG) System.out.println("key = " + key + " val = " + val);
                     if (key != null && val != null) {
                        key = key.trim();
                        val = val.trim();
                        if (! key.equals("")) queryHash.put(key,val);
                     }
                  }
               }
            }
         }
      }
   }

   public String getSvcMajor() { return svcMajor; }
   public String getSvcMinor() { return svcMinor; }
   public String getProtocol() { return protocol; }
   public String getUserid() { return userid; }
   public String getPassword() { return password; }
   public String getUserInfo() { return userInfo; }
   public String getHost() { return host; }
   public int getPort() { return port; }
   public String getException() { return exception; }
   public String getPath() { return path; }
   public String getFilename() { return filename; }
   public String getExtension() { return extension; }
   public String getFile() { return file; }
   public String getRef() { return reference; }
   public String getQuery() { return query; }
   /**
    * Looks up a trimmed, case-sensitive key from the query map; the result is null when the key is
    * absent or no query was parsed.
    */
   public String getQuery(String key) { return (String)queryHash.get(key); }

   /**
    * Returns the string as given, untrimmed, not rebuilt from the parsed parts.
    */
   public String toString() { return url; }
}
