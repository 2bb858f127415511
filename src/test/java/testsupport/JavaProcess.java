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
    this(null, tempOutput(), null, mainClass, args);
  }

  /**
   * Starts the program in working folder dir (null: this one) with its output going to the file
   * output, giving the JVM jvmOption too unless it is null.
   */
  public JavaProcess(File dir, File output, String jvmOption, String mainClass, String... args)
      throws IOException {
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add("-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"));
    if (jvmOption != null) cmd.add(jvmOption);
    cmd.add(mainClass);
    cmd.addAll(Arrays.asList(args));
    this.output = output;
    process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
        .redirectOutput(output).start();
  }

  private static File tempOutput() throws IOException {
    File output = File.createTempFile("proc-", ".out");
    output.deleteOnExit();
    return output;
  }

  /** Everything the program has printed so far. */
  public String output() throws IOException {
    return read(output);
  }

  /** Waits until the program prints text; fails after the timeout. */
  public String waitFor(String text, long timeoutMs) throws Exception {
    return waitFor(output, text, timeoutMs);
  }

  /** The text of the file; "" while it does not exist. */
  public static String read(File file) throws IOException {
    return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
  }

  /** Waits until the file holds text and returns it whole; fails after the timeout. */
  public static String waitFor(File file, String text, long timeoutMs) throws Exception {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      String s = read(file);
      if (s.contains(text)) return s;
      if (System.currentTimeMillis() > end)
        throw new AssertionError("no \"" + text + "\" in " + file + ":\n" + s);
      Thread.sleep(100);
    }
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
