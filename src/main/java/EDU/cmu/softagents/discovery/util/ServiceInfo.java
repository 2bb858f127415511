package EDU.cmu.softagents.discovery.util;

import EDU.cmu.softagents.discovery.DiscoveryConstants;

import java.net.InetAddress;
import java.net.MalformedURLException;

//
//   A serviceInfo contains a URL for a service, as well as its 
//   signiture, its creation time and an estimated 'time to live'
//
public class ServiceInfo {
   private String USN;                  //  (variation on) unique name
   private String type;                 //  protocol part of URL
   private InetAddress host;            //  host part of URL
   private int port;                    //  port part of URL
   private long createTime;             //  Java time in ms at creation
   /**
    * Equal to createTime + expiration.
    */
   private long expiresTime;            //  estimated Java time when no longer
                                        //  "fresh".  
   private int usnCode;                 //  arbitrary hashCode for searching

   public ServiceInfo(String USN, String type, InetAddress host, int port) throws NullPointerException {
      // The default lifetime is 15 * 60 * 1000 = 900000 ms.
      this(USN, type, host, port, DiscoveryConstants.EXPIRATION); // 15 min in ms
   }
   
   public ServiceInfo(String USN, String type, InetAddress host, int port, long expiration) 
      throws NullPointerException
   {
      if (USN == null) throw new NullPointerException();
      if (type == null) throw new NullPointerException();
      if (host == null) throw new NullPointerException();
      // USN and type are stored trimmed, and usnCode comes from the trimmed USN, so hashCode
      // matches equals.
      this.USN = USN.trim();
      this.type = type.trim();
      this.host = host; 
      this.port = port;
      createTime = System.currentTimeMillis();
      expiresTime = createTime + expiration;
      usnCode = this.USN.hashCode();
   }

   public ServiceInfo(String urlString)
      throws NullPointerException
   {
      this (urlString, DiscoveryConstants.EXPIRATION); // 15 min in ms
   }

   /**
    * Any parse or host lookup failure is reported as a NullPointerException carrying the offending
    * string.
    */
   public ServiceInfo(String urlString, long expiration)
      throws NullPointerException
   {
      if (urlString== null) throw new NullPointerException();
      EDU.cmu.softagents.util.URL url;
      InetAddress host;
      try {
         url = new EDU.cmu.softagents.util.URL(urlString);
         host = InetAddress.getByName(url.getHostName());
      } catch (Exception e) {
         throw new NullPointerException("ServiceInfo did not understand url: '" + urlString + "'");
      }
      String USN = url.getFile();
      String type = url.getProtocol();
      int port = url.getPort();

      if (USN == null) throw new NullPointerException();
      if (type == null) throw new NullPointerException();
      this.USN = USN.trim();
      this.type = type.trim();
      this.host = host; 
      this.port = port;
      createTime = System.currentTimeMillis();
      expiresTime = createTime + expiration;
      usnCode = this.USN.hashCode();
   }

   public String getUSN() {
      return USN;
   }

   public String getType() {
      return type;
   }

   public InetAddress getHost() {
      return host;
   }

   public int getPort() {
      return port;
   }

   public long getCreateTime() {
      return createTime;
   }

   public long getExpiresTime() {
      return expiresTime;
   }

   public String toString() {
      String hostname = host.getHostName();
      if (hostname == null || hostname.trim().equals(""))
         hostname = host.getHostAddress();
         return type + "://" + hostname + ":" + port + "/" + USN;
      }
      
      public EDU.cmu.softagents.util.URL toURL() throws MalformedURLException {
         String hostname = host.getHostName();
         if (hostname == null || hostname.trim().equals(""))
            hostname = host.getHostAddress();
         // Appends name, expires, created and type as query pairs, ending with '&'.
         return new EDU.cmu.softagents.util.URL(toString() + "?name=" + USN + "&expires=" + expiresTime + "&created=" + createTime + "&type=" + type + "&");
      }
      
      /**
       * This overloads equals(Object); the equals(Object) override below delegates to it.
       * Equality is by USN alone.
       */
      public boolean equals(ServiceInfo si) {
         if (si == null) return false;
         return (USN.equals(si.USN));
      }

      public boolean equals(Object o) {
         return (o instanceof ServiceInfo) && equals((ServiceInfo) o);
      }
      
      public int hashCode() {
         return usnCode;
      }
   }
