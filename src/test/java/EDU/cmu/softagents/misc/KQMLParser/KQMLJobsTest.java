/*
 * Runs each KQMLParser example and test program in its own JVM and checks text in its printed
 * output. For TestParser the output is parsed again here, so each printed message and its
 * reprinted form must hold equal fields.
 */
package EDU.cmu.softagents.misc.KQMLParser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import testsupport.JavaProcess;

/** Each 002 program run as its own JVM, the way the README starts it. */
class KQMLJobsTest {

  /**
   * try-with-resources closes the process even when the 20-second wait fails the assertion.
   */
  private static String run(String main) throws Exception {
    try (JavaProcess p = new JavaProcess(main)) {
      assertTrue(p.process.waitFor(20, TimeUnit.SECONDS), main + " did not end");
      return p.output();
    }
  }

  @Test
  void example() throws Exception {
    String out = run("Example");
    assertTrue(out.contains("Performative = aPerformative"), out);
    assertTrue(out.contains("content = (some content.)"), out);
    assertTrue(out.contains("Message has been changed to: (baz :"), out);
  }

  @Test
  void testParseString() throws Exception {
    String out = run("Test_parseString");
    assertTrue(out.contains("getValue(record) --> \n"), out);
    assertTrue(out.contains("3. ()\n"), out);
    assertTrue(out.contains("7. (perf :field )\n"), out);
    assertTrue(out.contains("11. (perf :field value)\n"), out);
  }

  @Test
  void testContent() throws Exception {
    String out = run("Test_Content");
    assertTrue(out.contains("field_1=(Tue Oct 27 13:38:08 1998)\nfield_2=\nTue=\nfield_3=Tue:\n"
        + "field_4=13:38:08\nfield_5=Tue:Oct\nfield_6=Tue Oct 27 15:52:51 1998\n"), out);
  }

  @Test
  void testIsEmptyKQMLmessageP() throws Exception {
    String out = run("Test_isEmptyKQMLmessageP");
    // Each expected line is wrapped in newlines, so it must match a whole output line, not part of
    // one.
    for (String line : new String[] {"null true", "( )true", "(  )true", "(foo)false",
        "(perf :field)false", "( :field value)false"})
      assertTrue(out.contains("\n" + line + "\n"), line + " in " + out);
  }

  @Test
  void testParserRoundTrip() throws Exception {
    String out = run("EDU.cmu.softagents.misc.KQMLParser.TestParser");
    int pairs = 0;
    String ikm = null;
    // The last "DEBUG:ikm = " text is kept, and each following "DEBUG:ikm2 = " line is compared
    // with it. The substring offsets 12 and 13 are the lengths of those two prefixes.
    for (String line : out.split("\n")) {
      if (line.startsWith("DEBUG:ikm = ")) ikm = line.substring(12);
      if (line.startsWith("DEBUG:ikm2 = ")) {
        KQMLmessage a = new KQMLmessage(ikm), b = new KQMLmessage(line.substring(13));
        assertEquals(a.field_value_pairs, b.field_value_pairs);
        pairs++;
      }
    }
    // Exactly 20 compared pairs are expected; a missing ikm2 line would lower the count and fail
    // here.
    assertEquals(20, pairs, out);
  }

  @Test
  void kqmlListAndListOfParser() throws Exception {
    String out = run("EDU.cmu.softagents.misc.KQMLParser.KQMLList");
    assertTrue(out.contains("The first element is: one"), out);
    assertTrue(out.contains("The third element is: three"), out);
    // Asking for a sixth element of a shorter list prints null rather than failing.
    assertTrue(out.contains("The 6th element is: null"), out);
    assertTrue(out.contains("The empty vector is: (list)"), out);
    assertTrue(run("EDU.cmu.softagents.misc.KQMLParser.ListOfParser")
        .contains("lop6 tot elements=3"));
  }
}
