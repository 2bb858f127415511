/*
 * Shared settings for SSDP-style discovery: the multicast group and port, hop limit, default cache
 * lifetime, default search wait and the service type strings agents look for.
 */
package EDU.cmu.softagents.discovery;

public interface DiscoveryConstants {
      public final int    MULTICAST_PORT       = 1900;
      public final String MULTICAST_GROUP      = "239.255.255.250";
      public final int    TTL                  = 3;
      /**
       * 15 * 60 * 1000 = 900000, so the value is in milliseconds.
       */
      public final long   EXPIRATION           = 15 * 60 * 1000; // 15 minutes
      public final int    MX                   = 2;
      public final String AGENT                = "retsina:Agent";
      public final String MATCHMAKER           = "retsina:matchmaker";
      public final String DHARMASERVER         = "retsina:dharmaServer";
      public final String ANS_SERVER           = "retsina:AgentNameServer";
      public final String DEMO_DISPLAY         = "retsina:DemoDisplay";
      public final String RECoMa_SERVER        = "retsina:RECoMaServer";
}
