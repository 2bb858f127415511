package stubs.agents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.rmi.CommPeerGet;
import EDU.cmu.softagents.retsina.Communicator.rmi.CommPeerRMI;
import EDU.cmu.softagents.retsina.Communicator.rmi.CommPeerService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import testsupport.JavaProcess;

/**
 * The CommPeerService jobs as a user runs them: an ANS on port 13000 and the RMI registry on 1099
 * (the ports CommPeerRMITest and matchmakershutdown name), RegCommPeerFactory, the matchmaker and
 * the stock information agent, each its own JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MatchmakerJobsTest {

  static final String FACTORY = "rmi://commpeer-host.example/CommPeerFactory";
  static final List<JavaProcess> procs = new ArrayList<>();
  static Process registry;
  static JavaProcess matchmaker, stock;
  static File data;

  @BeforeAll
  static void start() throws Exception {
    data = File.createTempFile("stocks", ".txt");
    Files.copy(Paths.get("stubs/data/stocks.txt"), data.toPath(),
        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    procs.add(new JavaProcess("EDU.cmu.softagents.misc.ANS.AgentNameServer",
        "-NoGUI", "-NoDiscovery", "-ANSport", "13000"));
    registry = new ProcessBuilder(System.getProperty("java.home") + "/bin/rmiregistry",
        "-J-cp", "-J" + System.getProperty("java.class.path")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    JavaProcess.waitForPort(13000, 10000);
    JavaProcess.waitForPort(1099, 10000);
    JavaProcess factory =
        new JavaProcess("EDU.cmu.softagents.retsina.Communicator.rmi.RegCommPeerFactory");
    procs.add(factory);
    matchmaker = new JavaProcess("stubs.agents.Matchmaker", "localhost", "13000");
    procs.add(matchmaker);
    matchmaker.waitFor("ready", 10000);
    stock = new JavaProcess("stubs.agents.StockInfoAgent", "localhost", "13000", data.getPath());
    procs.add(stock);
    matchmaker.waitFor("advertisement from StockInfoAgent", 10000);
    factory.waitFor("Registered CommPeerFactory", 10000);
  }

  @AfterAll
  static void stop() {
    procs.forEach(JavaProcess::close);
    if (registry != null)
      registry.destroyForcibly();
    data.delete();
  }

  static CommPeerService service(CommPeerRMI cp) {
    return new CommPeerService(cp, "AMatchMatchmaker",
        "(tell :operation getAgent :advertisement (advertisement :name \"getInformation\""
        + " :ontology \"stocks\"))", "stocks", "simple-query",
        new String[] {"(objective :name \"getInformation\" :parameters (listof (pval"
        + " \"primary-keys\" \"(", ")\")))"}, 2);
  }

  @Test
  @Order(1)
  void commPeerRMITestPrintsIbm() throws Exception {
    try (JavaProcess test =
             new JavaProcess("EDU.cmu.softagents.retsina.Communicator.rmi.Test.CommPeerRMITest")) {
      assertTrue(test.process.waitFor(20, TimeUnit.SECONDS));
      String out = test.output();
      assertTrue(out.contains("companyName=\"International Business Machines Corp.\"\n"
          + "price=112.25\nbeta=1.05"), out);
    }
  }

  @Test
  @Order(2)
  void queryServiceSecondSymbol() {
    CommPeerRMI cp = CommPeerGet.getCommPeer(FACTORY, "agentsQueryTest",
        "commpeer-host.example", 13000);
    try {
      InternalKQMLmessage reply = new InternalKQMLmessage();
      assertTimeoutPreemptively(Duration.ofSeconds(10),
          () -> service(cp).queryService(reply, "MSFT"));
      assertEquals("\"Microsoft Corp.\"", reply.getValue("company-name"));
      assertEquals("86.75", reply.getValue("price"));
      assertEquals("1.21", reply.getValue("beta"));
    } finally {
      CommPeerGet.closeCommPeerRMI(cp);
    }
  }

  @Test
  @Order(3)
  void monitorUntilUnmonitored() throws Exception {
    CommPeerRMI cp = CommPeerGet.getCommPeer(FACTORY, "agentsMonitorTest",
        "commpeer-host.example", 13000);
    try {
      CommPeerService service = service(cp);
      assertTrue(service.startMonitor(new String[] {"SUNW"}, 1));
      String first = assertTimeoutPreemptively(Duration.ofSeconds(10),
          service::waitForMonitorResult);
      assertTrue(first.contains(":price 43.50"), first);
      setPrice("43.50", "44.00");
      String changed = assertTimeoutPreemptively(Duration.ofSeconds(10),
          service::waitForMonitorResult);
      assertTrue(changed.contains(":price 44.00"), changed);
      service.unMonitor();
      stock.waitFor(" stopped", 10000);
      setPrice("44.00", "45.00");
      Thread.sleep(2500);
      assertFalse(stock.output().contains(":price 45.00"), stock.output());
    } finally {
      CommPeerGet.closeCommPeerRMI(cp);
    }
  }

  static void setPrice(String from, String to) throws Exception {
    String text = new String(Files.readAllBytes(data.toPath()));
    Files.write(data.toPath(), text.replace("|" + from + "|", "|" + to + "|").getBytes());
  }

  @Test
  @Order(4)
  void matchmakershutdownEndsTheMatchmaker() throws Exception {
    try (JavaProcess shutdown =
             new JavaProcess("EDU.cmu.softagents.retsina.Communicator.profile.matchmakershutdown")) {
      assertTrue(matchmaker.process.waitFor(15, TimeUnit.SECONDS), matchmaker.output());
      assertTrue(matchmaker.output().contains("shutdown asked by matchmakershutdown"));
      assertTrue(shutdown.process.waitFor(15, TimeUnit.SECONDS), shutdown.output());
    }
  }
}
