package EDU.cmu.softagents.discovery.ssdp1_0;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.DiscoveryConstants;
import EDU.cmu.softagents.discovery.DiscoveryListener;
import EDU.cmu.softagents.discovery.DiscoveryProcessor;
import EDU.cmu.softagents.discovery.event.CacheExpirationEvent;
import EDU.cmu.softagents.discovery.event.DiscoveryEvent;
import EDU.cmu.softagents.discovery.event.MessageEvent;
import EDU.cmu.softagents.discovery.event.SearchResponseEvent;
import EDU.cmu.softagents.discovery.event.ServiceAliveEvent;
import EDU.cmu.softagents.discovery.event.ServiceByebyeEvent;
import EDU.cmu.softagents.discovery.exception.CannotResolveALException;
import EDU.cmu.softagents.discovery.util.Functions;
import EDU.cmu.softagents.discovery.util.MessageListener;
import EDU.cmu.softagents.discovery.util.Multicastor;
import EDU.cmu.softagents.discovery.util.ServiceInfo;
import EDU.cmu.softagents.discovery.util.Unicastor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/* this class contains methods for handling the SSDP protocol in a UPnP Device
 *
 * SSDP works by using UDP packets to send/receive HTTP-style request/response
 * messages with extra info in the headers.
 *
 * This class only implements the basic SSDP messages: search requests,
 * search responses, alive and byebye notifications.
 */
public class SSDP extends Thread implements MessageListener, Discovery,
        DiscoveryConstants {

    //-------- private static instance variables --------//

    private static String CRLF = "\r\n";
    /**
     * debugging level
     * 0 = no messages
     * 1 = some messages
     * 2 = message dumps too
     */
    public static int DEBUGLEVEL = 0;
    private static Multicastor mc_; // multicaster for multicast messages
    private static Unicastor uc_; // unicaster for unicast messages


    //-------- private instance variables --------//

    private String uniqueID_; // id string for this instance
    private String type_; // type of this SSDP client (ex. MediaServer, printer)
    private boolean keepCache_ = false; // keep caches of responses?
    private static Hashtable cachedServices_; // cached services - this allows for  searching w/out going to net

    private long expiration_ms_; // amount of time control point should keep alive notifications cached
    private long timeAliveLastSent_ = 0; // time at which alive multicast was last sent, for re-advertising

    private static boolean initialized_ = false;

    private boolean isService_; // is this a UPnP service?
    private Vector discoveryListeners_; // SSDP -> Client DiscoveryEvents

    private static DiscoveryProcessor discoveryProcessor_ = null; // Client SSDP -> DiscoveryProcessor

    private String AL_; // location url for this device (UPnP thing), like http://203.0.113.17:23444/desc.xml

    private Random random;

    // if set to false, SSDP does not rebroadcast alive notifications!!
    private boolean isAlive_ = true;

    //-------- constructors --------//
    /**
     * create a new SSDP Control Point
     * @param USN unique service name of this service, same as UUID in xml control point description file
     * @param type NT (notification type) of this control point (ie "urn:schemas-upnp-org:service:ContentDirectory:1")
     * @param keepCache should this control point cache service info?
     */
    public SSDP(String USN, String type, boolean keepCache, int debug)
            throws UnknownHostException, SocketException, IOException {

        // raise static DEBUGLEVEL if a higher level is requested
        if (debug > DEBUGLEVEL)
            DEBUGLEVEL = debug;

        this.uniqueID_ = USN;
        this.type_ = type;
        this.isService_ = false;

        // set flag about whether or not to keep service cache
        if (keepCache)
            this.keepCache_ = keepCache;

        if (!initialized_) {
            // do initialization for static class variables
            cachedServices_ = new Hashtable();
            mc_ = new Multicastor(MULTICAST_GROUP, MULTICAST_PORT);
            uc_ = new Unicastor();
            initialized_ = true;
        }

        // start listeners
        this.discoveryListeners_ = new Vector();

        if (DEBUGLEVEL >= 1)
            System.out.println("Adding Multicast Msg Listener for " + uniqueID_
                    + "/" + type_);
        mc_.addMessageListener(this);

        if (DEBUGLEVEL >= 1)
            System.out.println("Adding Unicast Msg Listener for " + uniqueID_
                    + "/" + type_);
        uc_.addMessageListener(this);
    }

    /** create a new SSDP service
     * @param USN unique service name of this service, same as UUID in xml service description file
     * @param type NT (notification type) of this service (ie "urn:schemas-upnp-org:service:ContentDirectory:1")
     * @param AL location URL of where service description lives (used for alive notifications)
     * @param keepCache should this control point cache service info?
     */
    public SSDP(String USN, String type, String AL, boolean keepCache, int debug)
            throws SocketException, UnknownHostException, IOException {
        this(USN, type, AL, keepCache, debug, EXPIRATION);
    }

    public SSDP(String USN, String type, String AL, boolean keepCache,
            int debug, long expiration) throws SocketException,
            UnknownHostException, IOException {

        this(USN, type, keepCache, debug);

        random = new Random();
        this.isService_ = true;
        this.AL_ = AL;
        this.expiration_ms_ = expiration;

        sendAliveNotification();

        // pretend that we sent now a more random time ago
        timeAliveLastSent_ -= (expiration / 2 * random.nextFloat());
    }

    /**
     * stop all the listening threads for this SSDP service
     */
    public void pleaseStop() {
        if (isService_) {
            try {
                isAlive_ = false; //stop sending out alive notifs

                sendByebyeNotification();
            } catch (IOException ioe) {
                System.err
                        .println("SSDP() could not send byebye notification!!");
            }
        }
        if (DEBUGLEVEL >= 1)
            System.out.println("Removing Multicast Msg Listener for "
                    + uniqueID_ + "/" + type_);
        if (mc_ != null)
            mc_.removeMessageListener(this);
        if (DEBUGLEVEL >= 1)
            System.out.println("Removing Unicast Msg Listener for " + uniqueID_
                    + "/" + type_);
        if (uc_ != null)
            uc_.removeMessageListener(this);
    }

    //-------- public methods --------//

    public void addDiscoveryListener(DiscoveryListener dl) {
        discoveryListeners_.addElement(dl);
    }

    public void addDiscoveryProcessor(DiscoveryListener dl) {
        if (discoveryProcessor_ == null)
            discoveryProcessor_ = new DiscoveryProcessor();
        discoveryProcessor_.addProcessor(dl);
    }

    /**
     * cause the control point to find all services that match the searchParameter
     */
    public void findServices(String searchParameter) throws IOException {
        multicastSearchRequest(searchParameter);
    }

    /**
     * number of services found so far
     */
    public int getNumberOfServicesFound() {
        if (!keepCache_)
            return -1;
        expireOldCacheEntires();
        return cachedServices_.size();
    }

    /**
     * returns an enumeration of ServiceInfo objects for all services found so far
     */
    public Enumeration getServicesFound() {
        if (!keepCache_)
            return null;
        expireOldCacheEntires();
        return cachedServices_.elements();
    }

    /**
     * returns number of services found so far w/ this type of service
     */
    public int getNumberOfServicesFound(String type) {
        int num = 0;
        if (!keepCache_)
            return -1;
        expireOldCacheEntires();
        Enumeration e = cachedServices_.elements();
        while (e.hasMoreElements()) {
            ServiceInfo si = (ServiceInfo) e.nextElement();
            if (si.getType().equals(type))
                num++;
        }
        return num;
    }

    /**
     * returns list of services found so far w/ this type of service
     */
    public Enumeration getServicesFound(String type) {
        Vector services = new Vector();
        if (!keepCache_)
            return null;
        expireOldCacheEntires();
        Enumeration e = cachedServices_.elements();
        while (e.hasMoreElements()) {
            ServiceInfo si = (ServiceInfo) e.nextElement();
            if (si.getType().equals(type))
                services.addElement(si);
        }
        return services.elements();
    }

    /**
     * returns an enumeration of USN Strings for all services found so far 
     */
    public Enumeration getNamesFound() {
        Vector services = new Vector();
        if (!keepCache_)
            return null;
        expireOldCacheEntires();
        Enumeration e = cachedServices_.elements();
        while (e.hasMoreElements()) {
            ServiceInfo si = (ServiceInfo) e.nextElement();
            if (si.getUSN() != null)
                services.addElement(si.getUSN());
        }
        return services.elements();
    }

    /**
     * returns an enumeration of USN Strings for all services found so far
     * with the given type (ST) parameter
     */
    public Enumeration getNamesFound(String type) {
        Vector services = new Vector();
        if (!keepCache_)
            return null;

        expireOldCacheEntires();
        Enumeration e = cachedServices_.elements();
        while (e.hasMoreElements()) {
            ServiceInfo si = (ServiceInfo) e.nextElement();
            if (!si.getType().equals(type))
                continue;
            if (si.getUSN() != null)
                services.addElement(si.getUSN());
        }
        return services.elements();
    }

    /**
     * removes a service from the cache based on its USN
     */
    public void removeServiceFromCache(String USN) {
        if ((!keepCache_) || (USN == null) || (USN.equals("")))
            return;
        cachedServices_.remove(USN);
    }

    /**
     * adds the given ServiceInfo to the cache
     */
    public void addServiceToCache(ServiceInfo si) {
        addToServices(si);
    }

    /**
     * adds the given ServiceInfo to the cache
     */
    public void addServiceToCache(String USN, String type, InetAddress host,
            int port, long expiration) {

        if ((USN == null) || (USN.trim().equals("")))
            return;
        if ((type == null) || (type.trim().equals("")))
            return;
        if ((host == null) || (port < 1) || (port > 65535))
            return;
        ServiceInfo si = new ServiceInfo(USN, type, host, port, expiration);
        addToServices(si);
    }

    /**
     * searches cache and returns service info matching USN if it's found
     * returns null if services isn't found or if USN is null
     */
    public ServiceInfo findServiceInCache(String USN) {
        if ((!keepCache_) || (USN == null))
            return null;
        return (ServiceInfo) cachedServices_.get(USN);
    }

    /**
     * clears cache
     */
    public void clearCache() {
        if (keepCache_)
            cachedServices_.clear();
    }

    /**
     * clears all cache entries of the given type 
     */
    public void clearCache(String type) {
        if ((keepCache_) && (type != null) && (!type.equals(""))) {
            synchronized (cachedServices_) {
                Enumeration e = cachedServices_.elements();
                while (e.hasMoreElements()) {
                    ServiceInfo si = (ServiceInfo) e.nextElement();
                    if (type.equals(si.getType())) {
                        if (DEBUGLEVEL >= 1)
                            System.out.println("removing " + si.getUSN()
                                    + " of type " + type);
                        cachedServices_.remove(si.getUSN());
                    }
                }
            }
        }
    }

    /**
     * returns an enumeration of all service types found so far
     */
    public Enumeration getTypesFound() {
        String serviceType;
        Vector list = new Vector();
        if (!keepCache_)
            return null;
        expireOldCacheEntires();
        Enumeration e = cachedServices_.elements();
        while (e.hasMoreElements()) {
            serviceType = ((ServiceInfo) e.nextElement()).getType();
            if (!list.contains(serviceType)) // don't add duplicates
                list.addElement(serviceType);
        }
        return list.elements();
    }

    /**
     * removes cache entries that are expired and sends out
     * a CacheExpirationEvent for each removed entry
     */
    private void expireOldCacheEntires() {
        long now = System.currentTimeMillis();
        if (!keepCache_)
            return;
        Enumeration e = cachedServices_.elements();
        while (e.hasMoreElements()) {
            ServiceInfo si = (ServiceInfo) e.nextElement();
            if (si.getExpiresTime() < now) {
                cachedServices_.remove(si.getUSN());
                sendEvent(new CacheExpirationEvent(this, si));
            }
        }
    }

    //-------- implement MessageListener --------//
    /**
     * how somebody send message info to this SSDP object
     */
    public void takeMessage(MessageEvent me) {

        if ((me == null) || (!me.isValid)) {
            if (DEBUGLEVEL >= 1)
                System.out.println("SSDP.takeMessage got a null or invalid MessageEvent");
            return;
        }
        HTTPMessage message = me.message;
        String AL = me.AL;
        String NTS = me.NTS;
        String USN = me.USN;
        String ST = me.ST;
        String S = me.S;
        String NT = me.NT;
        long EXPIRES = me.EXPIRES;
        String Host = me.Host;
        String header = me.header;

        if (DEBUGLEVEL > 0)
            System.out.println("\n******* SSDP.takeMessage(" + me.id + ")"
                    + " for " + uniqueID_ + "/" + type_ + " *******");

        try { // try/catch block hides exceptions

            // figure out what type of header is in the message
            if (header.equals("NOTIFY * HTTP/1.1")) {
                if (NTS.equals("ssdp:byebye")) {
                    if (!USN.equals(""))
                        byebye(message, USN);
                    else
                        didntUnderstand("Byebye got null USN header",
                                message.toString());
                    return;
                } else if (NTS.equals("ssdp:alive")) {
                    try {
                        alive(message, new ServiceInfo(USN, NT,
                                Functions.getALHost(AL), Functions.getALPort(AL),
                                ((EXPIRES >= 0) ? EXPIRES : EXPIRATION)));
                    } catch (CannotResolveALException crae) {
                        didntUnderstand("couldn't resolve AL header",
                                message.toString());
                    } catch (NullPointerException ne) {
                        didntUnderstand(
                                "Alive had null USN or NT header",
                                message.toString());
                    }
                    return;
                }
            } else if (header.equals("HTTP/1.1 200 OK")) {
                try {
                    searchResponse(message, S, new ServiceInfo(USN, NT,
                            Functions.getALHost(AL), Functions.getALPort(AL),
                            ((EXPIRES >= 0) ? EXPIRES : EXPIRATION)));
                } catch (CannotResolveALException crae) {
                    didntUnderstand("couldn't resolve AL header",
                            message.toString());
                } catch (NullPointerException ne) {
                    didntUnderstand(
                            "SearchResponse had null USN or NT header",
                            message.toString());
                }
                return;
            } else if (header.equals("M-SEARCH * HTTP/1.1")) {
                try {
                    String hostname = null;
                    int port = -1;
                    int colon = Host.indexOf(':');
                    if (colon > 0)
                        hostname = Host.substring(0, colon);
                    if (colon + 1 < Host.length())
                        port = Integer.parseInt(Host.substring(colon + 1));
                    if ((hostname == null) || (port <= 0) || (port > 65535)) {
                        didntUnderstand(
                                "bad host:port specified in Host: header",
                                message.toString());
                    } else {
                        searchRequest(message, S, MX,
                                InetAddress.getByName(hostname), port);
                    }
                } catch (UnknownHostException uhe) {
                    didntUnderstand("couldn't figure out host in Host: header",
                            message.toString());
                } catch (NumberFormatException nfe) {
                    didntUnderstand("couldn't figure out port in Host: header",
                            message.toString());
                }
                return;
            }

            // if we get here, we don't know this type of message...
            if (DEBUGLEVEL >= 1) {
                System.out
                        .println("SSDP.takeMessage for " + uniqueID_ + "/"
                                + type_ + " got an unknown header: '" + header
                                + "'");
            }
            if (DEBUGLEVEL >= 2)
                System.out.println(me.pMessage);
            didntUnderstand("didn't understand header", message.toString());

        } catch (Exception e) {
            System.out.println("got exception in SSDP.takeMessage for "
                    + uniqueID_ + "/" + type_ + " : " + e);
        }
    }

    //-------- private methods --------//
    /**
     * someone else has sent a search request; if it applies to us,
     * unicast our service info back to the host and port from the request.
     * The answer waits its random part of MX seconds on a thread of its own,
     * so that the receiver goes on taking the messages that follow.
     */
    private void searchRequest(HTTPMessage message, String S, int MX,
            InetAddress host, int port) {
        if (DEBUGLEVEL >= 1)
            System.out.println("SSDP: got search request");
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
        if (shouldSendSearchResponse(message)) {
            new Thread(() -> {
            try {
                Thread.sleep((long) (MX * 1000 * random.nextFloat()));
            } catch (InterruptedException ie) { /* ignore interruptions*/
            }
            try {
                sendSearchResponse(S, host, port);
            } catch (IOException e) {
                System.out
                        .println("SSDP.searchRequest couldn't send SearchResponse");
                e.printStackTrace();
            }
            }).start();
        } else {
            if (DEBUGLEVEL >= 1) {
                System.out.println("decided not appropriate to send response");
            }
        }
    }

    /**
     * handle a response to a search request
     */
    private void searchResponse(HTTPMessage message, String S, ServiceInfo si) {
        if (DEBUGLEVEL >= 1)
            System.out.println("SSDP: got search response");
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
        if (S.equals(uniqueID_)) { // make sure the unique ID matches
            addToServices(si);
            // send SearchResponse event to event listeners
            sendEvent(new SearchResponseEvent(this, si));
        }
    }

    /**
     * someone else has gone off-line permanently, record this
     */
    private void byebye(HTTPMessage message, String USN) {
        if (DEBUGLEVEL >= 1)
            System.out.println("SSDP got byebye multicast");
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
        removeServiceFromCache(USN);
        sendEvent(new ServiceByebyeEvent(this, USN));
    }

    /**
     * someone else has announced that it is on line, record this
     */
    private void alive(HTTPMessage message, ServiceInfo si) {
        if (DEBUGLEVEL >= 1)
            System.out.println("SSDP got alive multicast");
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
        addToServices(si);
        sendEvent(new ServiceAliveEvent(this, si));
    }

    /**
     * sends event to all listeners
     */
    private void sendEvent(DiscoveryEvent de) {
        DiscoveryListener dl;
        Enumeration e;

        // first send out events to all DiscoveryListeners
        e = discoveryListeners_.elements();
        while (e.hasMoreElements()) {
            dl = (DiscoveryListener) e.nextElement();
            if (dl != null)
                dl.discoveryUpdate(de);
            Thread.yield();
        }
        // then send out events to the DiscoveryProcessor
        if (discoveryProcessor_ != null)
            discoveryProcessor_.sendEvent(de);
    }

    /**
     * logs a message that couldn't be understood when debugging is on;
     * the message is otherwise ignored
     */
    private void didntUnderstand(String explanation, String message) {
        if (DEBUGLEVEL >= 1)
            System.out.println("SSDP didn't understand message; " + explanation);
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
    }

    /**
     * decide whether to send a response to the search request
     */
    private boolean shouldSendSearchResponse(HTTPMessage message) {
        if (!isService_) {
            if (DEBUGLEVEL >= 1)
                System.out
                        .println("SSDP.shouldSendSearchResponse(msg) found This is not a discovery service");
            return false;
        }

        // check to see if message is null
        String header = message.getRequestOrStatusLine();
        String S = message.getHeaderValue("S");
        String ST = message.getHeaderValue("ST");
        if ((header == null) || (S == null)) {
            if (DEBUGLEVEL >= 1)
                System.out
                        .println("SSDP.shouldSendSearchResponse(msg) found entire header or S value are null");
            return false;
        }

        // if the search request was generated by us, then don't send a response
        S = S.trim();
        if (S.equals(uniqueID_)) {
            if (DEBUGLEVEL >= 1)
                System.out
                        .println("SSDP.shouldSendSearchResponse(msg) found msg was our own search request");
            return false;
        }

        // proper header values ???
        header = header.trim();
        if ((!header.startsWith("M-SEARCH")) || (!header.endsWith("HTTP/1.1"))) {
            if (DEBUGLEVEL >= 1)
                System.out
                        .println("SSDP.shouldSendSearchResponse(msg) found improper header format in search request");
            return false;
        }

        // only respond if this is our type or wildcard
        String searchParam = (ST == null) ? null : ST.trim();
        if ((searchParam != null) && (!searchParam.equals("*"))
                && (!searchParam.equals("")) && (!searchParam.equals("null"))
                && (!searchParam.equals(type_))) {
            if (DEBUGLEVEL >= 1)
                System.out
                        .println("SSDP.shouldSendSearchResponse(msg) found request wasn't wildcard or for our type");
            return false;
        }

        return true;
    }
    
    private void addToServices(ServiceInfo si) {     
        if (si == null) {
            if (DEBUGLEVEL >= 1)
                System.err.println("SSDP.addToServices got null ServiceInfo object, ignoring");
            return;
        }
        if (!keepCache_) {
            if (DEBUGLEVEL >= 1)
                System.out.println("SSDP: caching not enabled, so "+si.getUSN()+" was not cached");
            return;
        }
        
        // make sure we don't get duplicates
        cachedServices_.remove(si.getUSN());
        
        cachedServices_.put(si.getUSN(), si);
        if (DEBUGLEVEL >= 1)
            System.out.println("SSDP: cached service "+si.getUSN());
    }

    /**
     * multicast a message asking any service if it matches this search request
     */
    private void multicastSearchRequest(String searchParameter)
            throws IOException {

        if (uc_ == null)
            return;

        String message = new String("M-SEARCH * HTTP/1.1" + CRLF + "S:" + " "
                + uniqueID_ + CRLF + "Host:" + " "
                + uc_.getInetAddress().getHostAddress() + ":" + uc_.getPort()
                + CRLF + "Man:" + " " + "ssdp:discover" + CRLF + "ST:" + " "
                + searchParameter + CRLF + "MX:" + " " + MX + CRLF + CRLF);

        if (DEBUGLEVEL >= 1)
            System.out
                    .println("SSDP: multicasting search request");
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
        if (mc_ != null)
            mc_.multicastMessage(message);
    }

    /** unicast back the search from this message */
    private void sendSearchResponse(String requestorID,
            InetAddress requestorHost, int requestorPort) throws IOException {

        String message = new String("HTTP/1.1 200 OK" + CRLF + "S:" + " "
                + requestorID + CRLF + "Ext:" + " " + "???" + CRLF
                + "Cache-Control: max-age = " + expiration_ms_ / 1000 + CRLF
                + "NT:" + " " + type_ + CRLF + "USN:" + " " + uniqueID_ + CRLF
                + "AL:" + " " + AL_ + CRLF + CRLF);

        if (DEBUGLEVEL >= 1)
            System.out.println("SSDP: unicasting search response");
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
        if (uc_ != null)
            uc_.unicastMessage(message, requestorHost, requestorPort);
    }

    /** multicast an alive notification */
    public void sendAliveNotification() throws IOException {

        if (!isService_)
            return;
        
        if (!isAlive_)
        	return;

        // if we haven't sent a notification for more than 3/4th of cache timeout, send again
        long now = System.currentTimeMillis();
        if ((now - timeAliveLastSent_) < expiration_ms_ * 0.75)
            return;
        timeAliveLastSent_ = now;

        if (uc_ == null)
            return;

        String message = new String("NOTIFY * HTTP/1.1" + CRLF + "Host:" + " "
                + MULTICAST_GROUP + ":" + MULTICAST_PORT + CRLF + "NTS:" + " "
                + "ssdp:alive" + CRLF + "NT:" + " " + type_ + CRLF + "USN:"
                + " " + uniqueID_ + CRLF + "AL:" + " " + AL_ + CRLF
                + "Cache-Control: max-age = " + expiration_ms_ / 1000 + CRLF
                + CRLF);

        if (DEBUGLEVEL >= 1)
            System.out.println("SSDP: multicasting alive notification");
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
        if (mc_ != null)
            mc_.multicastMessage(message);
    }

    /** multicast a byebye notification */
    private void sendByebyeNotification() throws IOException {

        if (!isService_)
            return;

        if (uc_ == null)
            return;

        String message = new String("NOTIFY * HTTP/1.1" + CRLF + "Host:" + " "
                + MULTICAST_GROUP + ":" + MULTICAST_PORT + CRLF + "NTS:" + " " + "ssdp:byebye"
                + CRLF + "NT:" + " " + type_ + CRLF + "USN:" + " " + uniqueID_
                + CRLF + CRLF);

        if (DEBUGLEVEL >= 1)
            System.out
                    .println("SSDP: multicasting byebye notification");
        if (DEBUGLEVEL >= 2)
            System.out.println(message);
        if (mc_ != null)
            mc_.multicastMessage(message);
    }

} // END OF CLASS
