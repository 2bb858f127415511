package EDU.cmu.softagents.retsina;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import testsupport.JavaProcess;

/**
 * An AgentNameServer on loopback, and programs started in a folder that holds an ANSlistFile
 * naming it (the programs that use the default ANS list read that file from their working folder).
 */
class Loopback implements AutoCloseable {
  final int ansPort;
  final File dir;
  final JavaProcess ans;
  private final List<Process> started = new ArrayList<>();

  Loopback(int ansPort) throws Exception {
    this.ansPort = ansPort;
    dir = Files.createTempDirectory("ans").toFile();
    Files.writeString(new File(dir, "ANSlistFile").toPath(), "ANS localhost " + ansPort + "\n");
    ans = new JavaProcess("EDU.cmu.softagents.misc.ANS.AgentNameServer",
        "-NoGUI", "-NoDiscovery", "-ANShost", "localhost", "-ANSport", "" + ansPort);
    JavaProcess.waitForPort(ansPort, 15000);
  }

  /** Starts a program in dir; its output goes to dir/name.out. */
  Process start(String name, String mainClass, String... args) throws IOException {
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"),
        "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), mainClass));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
        .redirectOutput(new File(dir, name + ".out")).start();
    started.add(p);
    return p;
  }

  /** Waits until the program started under name prints text. */
  String waitFor(String name, String text, long timeoutMs) throws Exception {
    File out = new File(dir, name + ".out");
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      String s = out.exists() ? Files.readString(out.toPath()) : "";
      if (s.contains(text)) return s;
      if (System.currentTimeMillis() > end)
        throw new AssertionError("no \"" + text + "\" from " + name + ":\n" + s);
      Thread.sleep(100);
    }
  }

  /** Waits until the agent is registered with the ANS. */
  void waitRegistered(String agent) throws Exception {
    DirectCommunicationWithANS client = new DirectCommunicationWithANS("localhost", ansPort);
    long end = System.currentTimeMillis() + 20000;
    while (client.lookUp(agent) == null) {
      if (System.currentTimeMillis() > end) throw new AssertionError(agent + " never registered");
      Thread.sleep(100);
    }
  }

  @Override
  public void close() {
    for (Process p : started) {
      p.descendants().forEach(ProcessHandle::destroyForcibly);
      p.destroyForcibly();
    }
    ans.close();
  }
}
