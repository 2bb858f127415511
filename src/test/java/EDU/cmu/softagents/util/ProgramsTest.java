/*
 * Runs the util command-line programs, each as a separate JVM through JavaProcess, and checks
 * their exit status and printed text. Stdout and stderr go to one file, so `run` returns both. The
 * TextToClass tests go further: they compile the generated source with the system compiler and
 * load the result through a URLClassLoader, to prove that the class gives back the exact text.
 * WebUtils is the exception: it is called in this JVM against a local HttpServer.
 */
package EDU.cmu.softagents.util;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.util.examples.foobar_txt;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testsupport.JavaProcess;

/** The util command-line programs, each run as its own JVM as the README starts it. */
class ProgramsTest {

  /**
   * Waits for the program to exit and fails on a non-zero status, showing the output as the
   * message. Closing the JavaProcess then force-kills the process and any children it left.
   */
  static String run(String main, String... args) throws Exception {
    try (JavaProcess p = new JavaProcess(main, args)) {
      assertEquals(0, p.process.waitFor(), p.output());
      return p.output();
    }
  }

  @Test
  void printFoobarPrintsTheWrappedFile() throws Exception {
    assertEquals(new foobar_txt().fileAsString(), run("PrintFoobar"));
  }

  @Test
  void textToClassGivesAClassThatReturnsTheText(@TempDir Path dir) throws Exception {
    // The text mixes backslashes, double quotes, a tab, a literal backslash-n, CRLF and a trailing
    // backslash, so each must survive being escaped into a Java string literal for the equality
    // check below to pass.
    String text = "C:\\temp\\new \"quoted\"\n\ttab \\n\r\nend\\";
    Files.writeString(dir.resolve("notes.txt"), text);
    // With these arguments the generated class has no package: it is loaded below by the bare name
    // notes_txt, from the working folder dir.
    try (JavaProcess p = new JavaProcess(dir.toFile(), dir.resolve("TextToClass.out").toFile(), null,
        "EDU.cmu.softagents.util.TextToClass", "-p", "", "notes.txt")) {
      assertEquals(0, p.process.waitFor(), p.output());
    }
    File src = dir.resolve("notes_txt.java").toFile();
    // Compiling with the test class path lets the generated class resolve FileWrapperClass. With
    // no -d, javac writes notes_txt.class next to its source in dir.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
        "-cp", System.getProperty("java.class.path"), src.getPath()));
    // The test's loader is the parent, so FileWrapperClass inside the generated class is the same
    // Class the cast below uses; a separate copy would make the cast throw ClassCastException.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {dir.toUri().toURL()},
        getClass().getClassLoader())) {
      Object o = cl.loadClass("notes_txt").getConstructor().newInstance();
      assertEquals(text, ((FileWrapperClass) o).fileAsString());
    }
  }

  @Test
  void textToClassNamesTheClassAfterTheFileAlone(@TempDir Path dir) throws Exception {
    // The input sits in a subfolder, yet the source is expected in the working folder as
    // notes_txt.java, named from the file name with the folder part dropped.
    Files.createDirectory(dir.resolve("sub"));
    Files.writeString(dir.resolve("sub/notes.txt"), "text\n");
    try (JavaProcess p = new JavaProcess(dir.toFile(), dir.resolve("TextToClass.out").toFile(), null,
        "EDU.cmu.softagents.util.TextToClass", "-p", "", "sub/notes.txt")) {
      assertEquals(0, p.process.waitFor(), p.output());
    }
    assertTrue(Files.readString(dir.resolve("notes_txt.java")).contains("class notes_txt "));
  }

  @Test
  void testRange() throws Exception {
    // Exact match, trailing newlines included, so any extra line printed by Test_Range fails the
    // test.
    assertEquals("[Range:  start=0, end=0]\n[Range:  start=-1, end=10]\nRangeException caught!\n",
        run("Test_Range"));
  }

  @Test
  void testRStringAndRStringMain() throws Exception {
    String out = run("Test_RString");
    assertTrue(out.contains("capitalizeCharsAt(hello world, new int[] {0, 10, 11, 1, 6}); --> HEllo WorlD"), out);
    assertTrue(out.contains("trim(\"abcabab\", \"ab\") --> cab"), out);
    assertTrue(out.contains("Extracted second entry=<comm><sender></sender>"), out);
    // RString's own main must split its input into four entries, keeping a parenthesised group and
    // a quoted string, inner quotes and parenthesis included, each as one entry.
    out = run("EDU.cmu.softagents.util.RString");
    assertTrue(out.contains("parsedList.length = 4\n\tparsedList[0]=fooooooo\n\tparsedList[1]=baaaar\n"
        + "\tparsedList[2]=(this \"is\" a test)\n\tparsedList[3]=\"of the )list thingie\""), out);
  }

  @Test
  void arrayStringScoreFindsTheBestReference() throws Exception {
    String out = run("EDU.cmu.softagents.util.ArrayStringScore");
    assertTrue(out.contains("main() pos(target,reference_arr,1.0)= 0\n"
        + "main() pos(target,reference_arr,0.0)= -1\n"), out);
  }

  @Test
  void webUtilsReadsAPageFromAnHttpServer() throws Exception {
    // Port 0 lets the OS choose a free port; getAddress().getPort() reads the chosen one back.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/page.txt", ex -> {
      byte[] body = "line one\nline two\n".getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "text/plain");
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      assertEquals("line one\nline two\n", WebUtils.getPageData(new URL(base + "/page.txt")));
      // No context matches /missing, so the server answers 404, and getPageData must turn that
      // into null.
      assertNull(WebUtils.getPageData(new URL(base + "/missing")));
    } finally {
      // stop(0) runs even when an assertion fails, freeing the port at once.
      server.stop(0);
    }
  }
}
