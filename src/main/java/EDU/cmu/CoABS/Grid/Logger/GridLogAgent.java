/*
 * Runs a grid logging service: the constructor builds a DefaultLogAgentRep, listens on its message
 * queue and starts Jini discovery, and each discovered lookup registrar gets that rep registered
 * with an indefinitely renewed lease. Each message arriving on the queue is removed, its raw text
 * is split into entry elements, and each entry is parsed into a LogMsg in either a report form or
 * a comm form. The resulting LogMsg objects go onto the caller's GenericQueue for some other
 * handler to consume. Parse failures still yield a LogMsg carrying only the raw text, so no queued
 * message is dropped silently.
 */
package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.misc.KQMLParser.KQMLmessage;
import EDU.cmu.softagents.util.DebugLocal;
import EDU.cmu.softagents.util.GenericQueue;
import EDU.cmu.softagents.util.RString;

import com.globalinfotek.coabsgrid.Message;
import com.globalinfotek.coabsgrid.MessageListener;
import com.globalinfotek.coabsgrid.MessageQueue;
import com.globalinfotek.coabsgrid.entry.CoABSAgentDescription;
import com.isx.coabsgrid.loggerclient.DefaultLogAgentRep;
import com.isx.coabsgrid.loggerclient.LogAgentRep;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.rmi.RMISecurityManager;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscovery;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

public class GridLogAgent implements DiscoveryListener, LeaseListener, MessageListener {

  static final String XML_HEADER_STRING =
    "<?xml version=\"1.0\" ?><!DOCTYPE logmessage SYSTEM \"http://localhost:8080/logger/gridlogrequest.dtd\">";
  static final String XML_LOGMESSAGE_STARTSTRING = "<logmessage>";

  public static final String LOGGER_NAME = "coabsgrid-log";

  static final String SENDER_START_TAG = "<sender>";
  static final String SENDER_END_TAG = "</sender>";
  static final String RECIPIENT_START_TAG = "<recipient>";
  static final String RECIPIENT_END_TAG = "</recipient>";
  static final String MSG_START = "<msg>";
  static final String MSG_END = "</msg>";

  /**
   * Entry delimiters split one incoming message into several log records in messageAdded.
   */
  static final String XML_ENTRY_START = "<entry>";
  static final String XML_ENTRY_END = "</entry>";

  /**
   * Report tags are checked first in parseEntry; an entry holding a report element is never read
   * as a comm.
   */
  static final String XML_REPORT_START = "<report>";
  static final String XML_REPORT_END = "</report>";
  static final String XML_REPORT_AGENT_START = "<agent>";
  static final String XML_REPORT_AGENT_END = "</agent>";
  static final String XML_REPORT_DESC_START = "<desc>";
  static final String XML_REPORT_DESC_END = "</desc>";
  static final String XML_REPORT_INFO_START = "<info>";
  static final String XML_REPORT_INFO_END = "</info>";

  static final String XML_CDATA_START = "<![CDATA[";
  static final String XML_CDATA_END = "]]>";

  /**
   * Comm tags are parsed only when no report start tag is present in the entry.
   */
  static final String XML_COMM_START = "<comm>";
  static final String XML_COMM_END = "</comm>";
  static final String XML_COMM_SENDER_START = "<sender>";
  static final String XML_COMM_SENDER_END = "</sender>";
  static final String XML_COMM_RECIPIENT_START = "<recipient>";
  static final String XML_COMM_RECIPIENT_END = "</recipient>";
  static final String XML_COMM_LANGUAGE_START = "<language>";
  static final String XML_COMM_LANGUAGE_END = "</language>";
  static final String XML_COMM_MSGTYPE_START = "<msgtype>";
  static final String XML_COMM_MSGTYPE_END = "</msgtype>";
  static final String XML_COMM_MSG_START = "<msg>";
  static final String XML_COMM_MSG_END = "</msg>";

  private String loggerName = null;

  private String serviceIDFileName = "logger.serviceId";
  /**
   * Supplied by the caller; one LogMsg is added per entry parsed, including raw-only fallbacks.
   */
  private GenericQueue logMsgHandlerQ = null;
  private DebugLocal debug = null;
  private LogAgentRep logger = null;
  private DefaultLogAgentRep defaultLogger = null;
  /**
   * Queue owned by defaultLogger; this object is its listener and removes each message it handles.
   */
  private MessageQueue messageQueue = null;
  /**
   * Keeps every registration lease from discovered alive, reporting renewal failures to notify.
   */
  private LeaseRenewalManager leaseManager = new LeaseRenewalManager();
  private ServiceID myServiceID = null, serviceID = null;
  private CoABSAgentDescription thisAgentDesc = null;
  /**
   * Field initializers run before the constructor body, so this first holds a null element;
   * setAttributes replaces the array before discovery can use it.
   */
  private Entry[] attributes = { thisAgentDesc };

  private Server clientSockets = null;
  private FileOutputStream logfileFOS = null;
  private PrintStream logfile = null;

  private int count = 1;

  /**
   * Must run before lookup discovery starts, because discovered attaches this attributes array to
   * every registration.
   */
  private void setAttributes() {
    thisAgentDesc = new CoABSAgentDescription(loggerName);
    attributes = (new Entry[] { thisAgentDesc });
    thisAgentDesc.acls = new String[] {
      "RETSINA KQML"
    };
    thisAgentDesc.architecture = "CoABS GRID";
    thisAgentDesc.contentLanguages = new String[] { "KQML" };
    thisAgentDesc.description = "RETSINA Agent Log Forwarder Grid Logging Service";
    thisAgentDesc.displayIconURL =
      "http://research.example/images/logo.gif";
    thisAgentDesc.documentationURL = "http://research.example/";
    thisAgentDesc.name = loggerName;
    thisAgentDesc.ontologies = null;
    thisAgentDesc.organization = "Example Research Lab";
  }

  /**
   * Any failure building the log rep or the discovery object ends the process with exit status 1
   * rather than leaving a half-built agent.
   */
  public GridLogAgent(String loggerName, String serviceIdFileName, GenericQueue logQ) {
    this.loggerName = loggerName;
    this.logMsgHandlerQ = logQ;
    debug = new DebugLocal("GridLogAgent." + loggerName);
    setAttributes();
    LookupDiscovery lookupDiscovery = null;
    try {
      debug.debug("Creating logger name=" + loggerName);
      defaultLogger = new DefaultLogAgentRep(loggerName);
      messageQueue = defaultLogger.getMessageQueue();
      // Tell the defaultLogger to add me to its listeners
      messageQueue.addMessageListener(this);
      debug.debug(
        "done creating logger, name=" + defaultLogger.getName());
    } catch (Exception e) {
      debug.error("Exception constructing DefaultLogAgentRep, err=" + e);
      e.printStackTrace();
      System.exit(1);
    }
    // Installed before LookupDiscovery is created because Jini discovery needs a security manager
    // to download registrar proxies.
    System.setSecurityManager(new RMISecurityManager());
    try {
      lookupDiscovery = new LookupDiscovery(LookupDiscovery.ALL_GROUPS);
    } catch (Exception e) {
      debug.error("Exception constructing LookupDiscovery, err=" + e);
      e.printStackTrace();
      System.exit(1);
    }
    // Added last so discovered only runs once defaultLogger and attributes are both set.
    lookupDiscovery.addDiscoveryListener(this);
  }

  /**
   * Called by discovery, possibly several times; each call registers a new ServiceItem with every
   * registrar in the event.
   */
  public void discovered(DiscoveryEvent e) {
    ServiceRegistrar[] registrars = e.getRegistrars();
    ServiceRegistration reg = null;
    for (int i = 0; i < registrars.length; i++) {
      ServiceRegistrar currentRegistrar = registrars[i];
      ServiceItem item = null;
      reg = null;
      // A null ServiceID lets each registrar assign one, so separate registrars may give the
      // service different IDs.
      item = new ServiceItem(null, defaultLogger, attributes);
      try {
        reg = currentRegistrar.register(item, Long.MAX_VALUE);
      } catch (Exception ex) {
        debug.error("Exception registering service, err=" + ex);
        ex.printStackTrace();
        // A failed registration skips only that registrar; the loop goes on with the rest.
        continue;
      }
      // Failing to read the locator host is only logged; the registration still stands and its
      // lease is still renewed.
      try {
        debug.info(
          "Service registered at " + currentRegistrar.getLocator().getHost());
      } catch (Exception ex) {
        debug.error("Exception printing out registration info, err=" + ex);
        ex.printStackTrace();
      }
      leaseManager.renewUntil(reg.getLease(), Long.MAX_VALUE, this);
    }
  }

  public void discarded(DiscoveryEvent e) {
    debug.info("Discarded, evt= " + e.toString());
  }

  /**
   * Invoked by LeaseRenewalManager when a lease cannot be renewed; it only logs, so that registrar
   * keeps no entry for this service afterwards.
   */
  public void notify(LeaseRenewalEvent ev) {
    debug.info("Lease expired " + ev.toString());
  }

  /**
   * raw is the whole message text and entry is one entry body; every return carries raw, and only
   * a fully parsed record adds structured fields.
   */
  private LogMsg parseEntry(String raw, String entry) {
    // A null result means the report start tag is absent, which selects the comm branch.
    String report = RString.extractAfterTag(entry, 0, XML_REPORT_START);
    if (report != null) {
      // this entry appears to contain a <report> tag, so lets try using that.
      String agent = null;
      String desc = null;
      String info = null;

      // extract the report body
      report = RString.extractBeforeTag(report, 0, XML_REPORT_END);
      if (report == null) {
        // the matching terminator tag was not found.
        debug.error("Missing report end tag from log msg, dropping msg.");
        debug.error("raw msg=" + raw);
        debug.error("entry=" + entry);
        return (new LogMsg(raw, null));
      }
      // get the agent and the remove the CDATA stuff
      agent = RString.extractBetweenTags(report, 0, XML_REPORT_AGENT_START,
        XML_REPORT_AGENT_END);
      // Only a missing agent aborts a report; missing desc or info values are passed on through
      // extractFromCdata as they come.
      if (agent == null) {
        debug.error(
          "Missing report agent value from log msg, dropping msg.");
        debug.error("raw msg=" + raw);
        debug.error("entry=" + entry);
        return (new LogMsg(raw, null));
      }
      agent = RString.extractFromCdata(agent);
      // get the desc and then remove the CDATA stuff
      desc = RString.extractBetweenTags(report, 0, XML_REPORT_DESC_START,
        XML_REPORT_DESC_END);
      desc = RString.extractFromCdata(desc);
      // now for the info - and remove CDATA stuff
      info = RString.extractBetweenTags(report, 0, XML_REPORT_INFO_START,
        XML_REPORT_INFO_END);
      info = RString.extractFromCdata(info);
      // Agent names are matched case-insensitively; for a known kind only the info text goes into
      // the LogMsg.
      if (agent.equalsIgnoreCase(LogMsg.DEFINE_DOMAIN) ||
        agent.equalsIgnoreCase(LogMsg.REMOVE_DOMAIN) ||
        agent.equalsIgnoreCase(LogMsg.AGENT_DOMAINS) ||
        agent.equalsIgnoreCase(LogMsg.AGENT_REMOVE) ||
        agent.equalsIgnoreCase(LogMsg.CREATE_USER) ||
        agent.equalsIgnoreCase(LogMsg.COMM)) {

        return (new LogMsg(raw, info));
      } else {
        debug.error("Unknown report type='" + agent +
          "' for msg, creating simple raw msg.");
        return (new LogMsg(raw, null));
      }
    } else {
      String comm = RString.extractAfterTag(entry, 0, XML_COMM_START);
      String sender = null;
      String receiver = null;
      String language = null;
      String type = null;
      String msg = null;

      if (comm == null) {
        debug.error(
          "Couldn't find Report or Comm in entry, creating simple raw msg");
        debug.error("raw msg=" + raw);
        debug.error("entry=" + entry);
        return (new LogMsg(raw, null));
      }
      // extract the comm body
      comm = RString.extractBeforeTag(comm, 0, XML_COMM_END);
      if (comm == null) {
        // the matching terminator tag was not found.
        debug.error("Missing comm end tag from log msg, dropping msg.");
        debug.error("raw msg=" + raw);
        debug.error("entry=" + entry);
        return (new LogMsg(raw, null));
      }
      // get the sender and remove CDATA stuff
      sender = RString.extractBetweenTags(comm, 0, XML_COMM_SENDER_START,
        XML_COMM_SENDER_END);
      sender = RString.extractFromCdata(sender);
      // get the receiver and remove CDATA stuff
      receiver = RString.extractBetweenTags(comm, 0,
        XML_COMM_RECIPIENT_START, XML_COMM_RECIPIENT_END);
      receiver = RString.extractFromCdata(receiver);
      // get the language and remove CDATA stuff
      language = RString.extractBetweenTags(comm, 0,
        XML_COMM_LANGUAGE_START, XML_COMM_LANGUAGE_END);
      language = RString.extractFromCdata(language);
      // get the type and remove CDATA stuff
      type = RString.extractBetweenTags(comm, 0,
        XML_COMM_MSGTYPE_START, XML_COMM_MSGTYPE_END);
      type = RString.extractFromCdata(type);
      // get the msg and remove CDATA stuff
      msg = RString.extractBetweenTags(comm, 0, XML_COMM_MSG_START,
        XML_COMM_MSG_END);
      msg = RString.extractFromCdata(msg);
      // Absent sender or receiver becomes empty so the fallback and the final checks test one
      // condition.
      if (sender == null) {
        sender = "";
      }
      sender = sender.trim();
      if (receiver == null) {
        receiver = "";
      }
      receiver = receiver.trim();
      // look for any empty components
      if (sender.equals("") || receiver.equals("")) {
        // try to extract info from the msg if it's KQML
        KQMLmessage k = new KQMLmessage(msg);

        if (k != null) {
          if (sender.equals("")) {
            String tmpSender = k.getValue("sender");
            if (tmpSender == null) {
              tmpSender = "";
            }
            sender = tmpSender.trim();
          }
          if (receiver.equals("")) {
            String tmpReceiver = k.getValue("receiver");
            if (tmpReceiver == null) {
              tmpReceiver = "";
            }
            receiver = tmpReceiver.trim();
          }
        }
      }
      // Still empty after the fallback means the record cannot be attributed, so only the raw text
      // is queued.
      if (sender.equals("")) {
        debug.error(
          "No sender tag/value in msg.  Giving up on this message.");
        debug.error("raw msg=" + raw);
        debug.error("entry=" + entry);
        return (new LogMsg(raw, null));
      }
      if (receiver.equals("")) {
        debug.error(
          "No receiver tag/value in msg.  Giving up on this message.");
        debug.error("raw msg=" + raw);
        debug.error("entry=" + entry);
        return (new LogMsg(raw, null));
      } else {
        // we have sender, receiver and msg, so we good.
        return (new LogMsg(raw, sender, receiver, language, type, msg));
      }
    }

  }
  /**
   * Synchronized so listener callbacks process one message at a time and entries from different
   * messages are not interleaved on the handler queue.
   */
  public synchronized void messageAdded(Message msg) {
    debug.debug("Received msg=" + msg);
    // Removed immediately so handled messages do not accumulate in the rep's queue.
    messageQueue.remove(msg);
    String raw = msg.getRawText();
    String mText = raw;
    String entry = null;
    do {
      // look for an entry:
      mText = RString.extractAfterTag(mText, 0, XML_ENTRY_START);
      // if mText is null, then there is no entry tag in mText.
      if (mText == null) {
        // done forwarding entries, so return.
        return;
      }
      // remove anything after now that should be the terminating tag
      entry = RString.extractBeforeTag(mText, 0, XML_ENTRY_END);
      // An unterminated entry stops processing; entries already queued from this message stay
      // queued.
      if (entry == null) {
        // couldn't find the end tag.
        return;
      }

      // Each LogMsg gets the full raw message, not just its own entry text.
      LogMsg lMsg = parseEntry(raw, entry);
      logMsgHandlerQ.addObject(lMsg);
      // now see if there is another entry
      mText = RString.extractAfterTag(mText, 0, XML_ENTRY_END);
    } while (mText != null);
  }
}
