/*
 * Finds a logging service through one Jini lookup service reached by unicast, and sends it two
 * test log messages. main reads the command-line options, installs a security manager, builds the
 * tester and calls go, which runs discovery before testLogger. testLogger reads registrar[0], so
 * it depends on unicastDiscovery having filled that slot first. Without a unicast URL the run ends
 * at multicastDiscovery. Most failures end the process with status 1, but an empty lookup result
 * only logs and returns.
 */
package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.util.Debug;
import EDU.cmu.softagents.util.DebugLocal;

import com.globalinfotek.coabsgrid.DefaultServiceRep;
import com.globalinfotek.coabsgrid.entry.CoABSAgentDescription;
import com.isx.coabsgrid.loggerclient.LogAgentRep;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;

/**
 * Command-line check: finds a LogAgentRep through one unicast registrar and sends it two log
 * messages.
 */
public class JiniLoggerTest {
  DebugLocal debug = null;
  private String myName = null;

  private String unicastURL = null;
  private LookupLocator lookupLocator = null;

  /**
   * Only index 0 is ever filled, by unicastDiscovery.
   */
  private ServiceRegistrar registrar[] = new ServiceRegistrar[100];
  private int numRegistrars = 0;

  /**
   * Set in testLogger to the first lookup match; it stays null if the lookup finds nothing.
   */
  private LogAgentRep logger = null;
  /**
   * Passed to the logger with the first test message.
   */
  private DefaultServiceRep serviceRep = null;

  /**
   * Only stores the arguments and builds serviceRep; no network contact happens until go is
   * called.
   */
  public JiniLoggerTest(String myName, String unicastURL) {
    debug = new DebugLocal("JiniLoggerTest");
    this.myName = myName;
    this.unicastURL = unicastURL;
    try {
      serviceRep = new DefaultServiceRep(myName);
    } catch (Exception e) {
      Debug.error("Exception creating DefaultServiceRep, e=" + e);
      System.exit(1);
    }
  }

  /**
   * Any failure exits the process; numRegistrars becomes 1 only on success.
   */
  private void unicastDiscovery() {
    // we're doing unicast, not multicast
    try {
      // A malformed URL exits here, before any network contact.
      lookupLocator = new LookupLocator(unicastURL);
    } catch (MalformedURLException e) {
      Debug.error(
        "Exception during unicast (" +
        unicastURL +
        ") discovery, exception=" +
        e);
      System.exit(1);
    }
    try {
      // Contacts the host named in the URL and downloads the registrar proxy. An I/O or
      // class-loading failure exits, so testLogger never sees an empty slot 0.
      registrar[0] = lookupLocator.getRegistrar();
    } catch (IOException e) {
      Debug.error(
        "IOException during registrar lookup, exception=" + e);
      System.exit(1);
    } catch (ClassNotFoundException e) {
      Debug.error(
        "ClassNotFoundException during registrar lookup, exception=" + e);
      System.exit(1);
    }
    numRegistrars = 1;
  }

  /**
   * Always exits with status 1, so go never reaches testLogger when no unicast URL was given.
   */
  private void multicastDiscovery() {
    Debug.error("Multicast discovery is not yet implemented.");
    System.exit(1);
  }

  /**
   * Lists declared methods only, not inherited ones. Every parameter and exception is followed by
   * ", ", so a method printed as "foo(int, java.lang.String, );" took two parameters.
   */
  public void dumpClassInfo(String indent, Object o) {
    Class myClass = o.getClass();
    String myClassName = myClass.getName();
    int myClassMods = myClass.getModifiers();

    System.out.println(
      indent +
      "----------------------------------------------------------------------");
    System.out.print(indent + "CLASS: " + Modifier.toString(myClassMods));
    System.out.println(" " + myClassName);

    // getInterfaces gives only the interfaces this class names itself, not those of its
    // superclasses.
    Class[] myInterfaces = myClass.getInterfaces();
    for (int i = 0; i < myInterfaces.length; i++) {
      System.out.println(
        indent +
        "        implements " +
        Modifier.toString(myInterfaces[i].getModifiers()) +
        " " +
        myInterfaces[i].getName());
    }

    System.out.println(indent + "METHODS:");
    Method[] myMethods = myClass.getDeclaredMethods();
    for (int i = 0; i < myMethods.length; i++) {
      System.out.print(
        indent +
        "\t" +
        Modifier.toString(myMethods[i].getModifiers()) +
        " ");
      System.out.print(myMethods[i].getReturnType().getName() + " ");
      System.out.print(myMethods[i].getName() + "(");

      Class params[] = myMethods[i].getParameterTypes();
      for (int j = 0; j < params.length; j++) {
        System.out.print(params[j].getName() + ", ");
      }
      System.out.print(")");
      Class ex[] = myMethods[i].getExceptionTypes();
      // The throws clause is printed only when the method declares at least one exception.
      if (ex.length > 0) {
        System.out.print(" throws ");
        for (int j = 0; j < ex.length; j++) {
          System.out.print(ex[j].getName() + ", ");
        }
      }
      System.out.println(";");
    }
    System.out.println(
      indent +
      "----------------------------------------------------------------------");
  }

  private void testLogger() {
    ServiceMatches matches = null;
    ServiceTemplate template = null;
    // Jini treats null Entry fields as wildcards, so only the service type and the name
    // "coabsgrid-log" must match.
    Class[] classes = { LogAgentRep.class };
    CoABSAgentDescription desc = new CoABSAgentDescription();

    desc.name = GridLogAgent.LOGGER_NAME;
    desc.acls = null;
    desc.architecture = null;
    desc.contentLanguages = null;
    desc.description = null;
    desc.displayIconURL = null;
    desc.documentationURL = null;
    desc.ontologies = null;
    desc.organization = null;
    Entry[] attrSet1 = { desc };
    // A null service ID matches any ID, so a service must match both the LogAgentRep type and the
    // description attribute.
    template = new ServiceTemplate(null, classes, attrSet1);
    try {
      // Returns at most 100 items, while totalMatches may count more.
      matches = registrar[0].lookup(template, 100);
    } catch (RemoteException e) {
      Debug.error(
        "RemoteException looking up services, e=" + e);
      System.exit(1);
    }
    // Unlike a remote failure, no match only logs and returns without exiting, so main still goes
    // on to its sleep.
    if (matches == null) {
      Debug.error("matches returned is null.");
      return;
    } else if (matches.totalMatches <= 0) {
      Debug.error(
        "matches returned 0 totalMatches.");
      return;
    }
    System.out.println(
      "Returned " + matches.totalMatches + " matches.");

    // Only the first match is used; any other matches are ignored.
    logger = (LogAgentRep)matches.items[0].service;
    try {
      // Two overloads are used: the first passes serviceRep, the second only strings. A failure in
      // either exits, so the second message is never sent if the first fails.
      logger.sendMessageToLog("HI MOM!", "French", serviceRep);
    } catch (Exception e) {
      Debug.error(
        "Exception sending log message, e=" + e);
      System.exit(1);
    }
    try {
      logger.sendMessageToLog(
        "Testing the logger",
        "french",
        "popeye",
        "brutus",
        "tell",
        "wehateverrrrr....");
    } catch (Exception e) {
      Debug.error(
        "Exception sending log message, e=" + e);
      System.exit(1);
    }
  }

  public void go() {
    // The path depends only on whether --unicastURL was given.
    if (unicastURL != null) {
      unicastDiscovery();
    } else {
      multicastDiscovery();
    }
    testLogger();
  }

  public static void main(String[] argv) {
    String unicastURL = null;
    String myName = "JiniLoggerTest";

    boolean htmlOutput = false;
    boolean agentsOnly = false;
    boolean servicesOnly = false;
    boolean printServiceAttributes = false;

    for (int i = 0; i < argv.length; i++) {
      // A value option is consumed only if another argument follows it. A trailing "--myname"
      // falls through to the unknown-argument exit.
      if (argv[i].equals("--unicastURL") && (i + 1) < argv.length) {
        unicastURL = argv[++i];
      } else if (argv[i].equals("--myname") && (i + 1) < argv.length) {
        myName = argv[++i];
      } else if (argv[i].equals("--htmlOutput")) {
        htmlOutput = true;
      } else if (argv[i].equals("--agentsOnly")) {
        agentsOnly = true;
      } else if (argv[i].equals("--servicesOnly")) {
        servicesOnly = true;
      } else if (argv[i].equals("--printServiceAttributes")) {
        printServiceAttributes = true;
      } else {
        // An unknown or incomplete option exits before the security manager is set or any lookup
        // starts.
        Debug.error(
          "Unknown argument[" + i + "]=" + argv[i]);
        System.exit(1);
      }
    }
    // Set before any lookup, so the registrar proxy fetched by unicastDiscovery loads under a
    // security manager.
    System.setSecurityManager(new RMISecurityManager());

    JiniLoggerTest test = null;

    test = new JiniLoggerTest(myName, unicastURL);
    // Runs on the main thread, so discovery and both sends finish or exit before the sleep begins.
    test.go();

    Debug.info("Sleeping for five minutes prior to exit.");
    // An exception while sleeping is only logged, and main still returns after it.
    try {
      // 5 * 60 * 1000 = 300000 ms before main returns.
      Thread.currentThread().sleep(5 * 60 * 1000);
    } catch (Exception e) {
      Debug.error("Exception sleeping while waiting for reply msg. ");
      Debug.error("Exception=" + e);
    }
    Debug.info("Main exiting.");
  }
}
