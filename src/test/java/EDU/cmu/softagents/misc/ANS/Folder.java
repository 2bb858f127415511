package EDU.cmu.softagents.misc.ANS;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Assumptions;
import testsupport.JavaProcess;

/**
 * A working folder of its own (the ANS reads ansservers, anshierarchy, permanentCache and
 * ANSlistFile from there) where programs start as their own JVMs, as the README starts them;
 * each one's output goes to name.out. Closing it ends them all.
 */
public class Folder implements AutoCloseable {
  public final File dir;
  private final List<JavaProcess> started = new ArrayList<>();

  public Folder() throws IOException {
    dir = Files.createTempDirectory("ans").toFile();
  }

  public void write(String file, String text) throws IOException {
    Files.writeString(new File(dir, file).toPath(), text);
  }

  public Process start(String name, String mainClass, String... args) throws IOException {
    JavaProcess p = new JavaProcess(dir, new File(dir, name + ".out"), null, mainClass, args);
    started.add(p);
    return p.process;
  }

  /** An AgentNameServer named name on port, without GUI, started with the options given. */
  public Process server(String name, int port, String... options) throws Exception {
    List<String> args = new ArrayList<>(List.of("-NoGUI", "-ANSname", name, "-ANSport", "" + port));
    args.addAll(Arrays.asList(options));
    Process p = start(name, "EDU.cmu.softagents.misc.ANS.AgentNameServer", args.toArray(new String[0]));
    JavaProcess.waitForPort(port, 15000);
    return p;
  }

  public String output(String name) throws IOException {
    return JavaProcess.read(new File(dir, name + ".out"));
  }

  public String waitFor(String name, String text, long timeoutMs) throws Exception {
    return JavaProcess.waitFor(new File(dir, name + ".out"), text, timeoutMs);
  }

  @Override
  public void close() {
    started.forEach(JavaProcess::close);
  }

  /** Multicast stays on this machine only in a network namespace whose one interface is lo. */
  public static void assumeLoopbackOnly() throws IOException {
    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
      Assumptions.assumeTrue(!ni.isUp() || ni.isLoopback(), "multicast test: run in a network namespace");
  }

  /** A connection to an ANS, as its GUI and console make one. */
  public static class Session implements AutoCloseable {
    final Socket socket;
    final BufferedReader in;
    final PrintWriter out;

    public Session(int port) throws IOException {
      socket = new Socket("127.0.0.1", port);
      socket.setSoTimeout(10000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      out = new PrintWriter(socket.getOutputStream(), true);
    }

    /** Sends a command and returns the first line of the answer. */
    public String ask(String command) throws IOException {
      out.println(command);
      String line = in.readLine();
      assertNotNull(line, "connection closed after " + command);
      return line;
    }

    /** Sends a command and returns every line that comes within half a second of the last. */
    public String askLines(String command) throws IOException {
      StringBuilder all = new StringBuilder(ask(command));
      socket.setSoTimeout(500);
      try {
        for (String line; (line = in.readLine()) != null; )
          all.append('\n').append(line);
      } catch (SocketTimeoutException done) {
      }
      socket.setSoTimeout(10000);
      return all.toString();
    }

    @Override
    public void close() throws IOException {
      socket.close();
    }
  }
}
