/*
 * Builds and parses the strings the discovery code passes around: a USN from a name plus the
 * millisecond clock, and an AL of the form <host:port>. Both parsers read the text between the
 * first '<' and the first '>', trim it, and split it at the first ':'. They turn null or misshapen
 * input, and an unresolvable host, into CannotResolveALException.
 */
package EDU.cmu.softagents.discovery.util;

import EDU.cmu.softagents.discovery.exception.CannotResolveALException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class Functions {
   //
   //   Functions class method(s)
   //
   public static String createUSN(String name) {
      // The clock value is appended with no separator, so name "a" at 1000 ms gives "uuid:a1000".
      // The same name twice in one millisecond gives the same USN.
      Date d = new Date();
      return new String("uuid:" + name + d.getTime());
   }

   public static String createAL(InetAddress host, int port) {
      return new String("<" + host.getHostName() + ":" + port + ">"); 
   }

   public static InetAddress getALHost (String AL)
   throws CannotResolveALException {
      try {
         String address = AL.substring(AL.indexOf("<") + 1, AL.indexOf(">"));
         address = address.trim();
         String host = address.substring(0, address.indexOf(':'));
         return InetAddress.getByName(host);
      } catch (UnknownHostException uhe) {
         throw new CannotResolveALException(AL);
      } catch (NullPointerException npe) {
         throw new CannotResolveALException(AL);
      } catch (StringIndexOutOfBoundsException sioobe) {
         throw new CannotResolveALException(AL);
      }
   }

   public static int getALPort (String AL)
   throws CannotResolveALException {
      try {
         String address = AL.substring(AL.indexOf("<") + 1, AL.indexOf(">"));
         address = address.trim();
         // For "<h:80>" this is "80". Without a ':' the index is 0, so the whole address is parsed
         // as a number and normally fails.
         String port = address.substring(address.indexOf(':')+1, 
                                         address.length());
         return Integer.parseInt(port);
      } catch (NumberFormatException nfe) {
         throw new CannotResolveALException(AL);         
      } catch (NullPointerException npe) {
         throw new CannotResolveALException(AL);
      } catch (StringIndexOutOfBoundsException sioobe) {
         throw new CannotResolveALException(AL);
      }
   }
}
