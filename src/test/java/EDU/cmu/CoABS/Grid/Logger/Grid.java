package EDU.cmu.CoABS.Grid.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import testsupport.JavaProcess;

/**
 * A grid on loopback as the README starts it: an ANS, the lookup service stand-in and the logger
 * RalfJini, each program in a folder of its own (RalfClient keeps its service ID in its folder).
 * Jini discovery multicasts: run inside a network namespace whose one interface is lo.
 */
class Grid implements AutoCloseable {
  static final String POLICY = "-Djava.security.policy=" + new File("logger.policy").getAbsolutePath();
  final File dir = Files.createTempDirectory("grid").toFile();
  final int ansPort = JavaProcess.freePort();
  final int lookupPort = JavaProcess.freePort();
  final int loggerPort = JavaProcess.freePort();
  private final List<JavaProcess> started = new ArrayList<>();

  Grid() throws Exception {
    start("ans", null, "EDU.cmu.softagents.misc.ANS.AgentNameServer",
        "-NoGUI", "-NoDiscovery", "-ANSport", "" + ansPort);
    start("lookup", null, "jinilookup.LookupService", "" + lookupPort);
    JavaProcess.waitForPort(ansPort, 15000);
    JavaProcess.waitForPort(lookupPort, 15000);
    start("logger", POLICY, "EDU.cmu.CoABS.Grid.Logger.RalfJini",
        "--ansHost", "localhost", "--ansPort", "" + ansPort, "-p", "" + loggerPort);
    waitFor("logger", "Service registered at", 20000);
  }

  /** Starts a program in folder dir/name; its output goes to dir/name.out. */
  Process start(String name, String jvmOption, String mainClass, String... args) throws IOException {
    File folder = new File(dir, name);
    folder.mkdirs();
    JavaProcess p = new JavaProcess(folder, new File(dir, name + ".out"), jvmOption, mainClass, args);
    started.add(p);
    return p.process;
  }

  String read(String file) throws IOException {
    return JavaProcess.read(new File(dir, file));
  }

  /** Waits until the program started under name prints text. */
  String waitFor(String name, String text, long timeoutMs) throws Exception {
    return waitForFile(name + ".out", text, timeoutMs);
  }

  String waitForFile(String file, String text, long timeoutMs) throws Exception {
    return JavaProcess.waitFor(new File(dir, file), text, timeoutMs);
  }

  /** A viewer on the logger's socket that has sent its login. */
  static class Viewer implements AutoCloseable {
    final Socket socket;
    private final StringBuilder got = new StringBuilder();

    Viewer(int port, String user, String password) throws IOException {
      socket = new Socket("127.0.0.1", port);
      OutputStream out = socket.getOutputStream();
      out.write(("(tell :sender viewer :receiver logger :content (login :username " + user +
          " :password " + password + "))\004").getBytes());
      out.flush();
    }

    /** Everything received until text comes or the time is up. */
    String readUntil(String text, long timeoutMs) throws IOException {
      long end = System.currentTimeMillis() + timeoutMs;
      InputStream in = socket.getInputStream();
      byte[] buf = new byte[65536];
      while (got.indexOf(text) < 0 && System.currentTimeMillis() < end) {
        socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
        try {
          int n = in.read(buf);
          if (n < 0) break;
          got.append(new String(buf, 0, n));
        } catch (java.net.SocketTimeoutException e) {
          break;
        }
      }
      return got.toString();
    }

    public void close() throws IOException { socket.close(); }
  }

  @Override
  public void close() {
    started.forEach(JavaProcess::close);
  }
}
