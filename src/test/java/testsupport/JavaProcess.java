package testsupport;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a program of the project as its own JVM, the way the README starts it (the test class
 * path, the build's hosts file target/hosts), with its output going to a file that the test can read.
 */
public class JavaProcess implements AutoCloseable {
  public final Process process;
  public final File output;

  public JavaProcess(String mainClass, String... args) throws IOException {
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add("-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"));
    cmd.add(mainClass);
    cmd.addAll(Arrays.asList(args));
    output = File.createTempFile("proc-", ".out");
    output.deleteOnExit();
    process = new ProcessBuilder(cmd).redirectErrorStream(true)
        .redirectOutput(output).start();
  }

  /** Everything the program has printed so far. */
  public String output() throws IOException {
    return new String(Files.readAllBytes(output.toPath()));
  }

  /** Waits until the program prints text; fails after the timeout. */
  public String waitFor(String text, long timeoutMs) throws Exception {
    long end = System.currentTimeMillis() + timeoutMs;
    while (System.currentTimeMillis() < end) {
      String out = output();
      if (out.contains(text)) return out;
      Thread.sleep(100);
    }
    throw new AssertionError("no \"" + text + "\" in output:\n" + output());
  }

  /** Waits until something listens on the port of this machine. */
  public static void waitForPort(int port, long timeoutMs) throws Exception {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      try (Socket s = new Socket("127.0.0.1", port)) {
        return;
      } catch (IOException e) {
        if (System.currentTimeMillis() > end) throw e;
        Thread.sleep(100);
      }
    }
  }

  /** A port that was free a moment ago. */
  public static int freePort() throws IOException {
    try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  @Override
  public void close() {
    process.descendants().forEach(ProcessHandle::destroyForcibly);
    process.destroyForcibly();
  }
}
