/*
 * Compiles a class into a temporary folder that is not on the test class path, so only CodeLoader,
 * given that folder as a URL, can find it. The test then checks who defined the loaded class, that
 * loading it twice gives the same class, and that a missing class gives null and an error report
 * through the callback.
 */
package EDU.cmu.softagents.util.agent;

import static org.junit.jupiter.api.Assertions.*;

import EDU.cmu.softagents.util.CodeLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CodeLoader loads a class that is only in a URL directory. */
class CodeLoaderTest {

  @Test
  void loadsAClassFromTheUrlDirectoryAndReportsAMissingOne(@TempDir Path dir) throws Exception {
    Path src = dir.resolve("Greeter.java");
    Files.writeString(src, "public class Greeter { public String toString() { return \"hello from a URL\"; } }");
    // -d writes Greeter.class into dir, which the test's own loader cannot see.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
    List<String> shown = new ArrayList<>();
    CodeLoader loader = new CodeLoader((type, message) -> shown.add(type + ": " + message),
        dir.toUri().toURL().toString());
    Class<?> c = loader.loadClass("Greeter", true);
    // The class must be defined by CodeLoader itself, not by a parent loader.
    assertSame(loader, c.getClassLoader());
    assertEquals("hello from a URL", c.getConstructor().newInstance().toString());
    // A second load returns the same Class object, not a fresh definition.
    assertSame(c, loader.loadClass("Greeter", true));
    assertNull(loader.loadClass("Missing", false));
    assertTrue(shown.stream().anyMatch(s -> s.startsWith("ERROR: CodeLoader:loadClassData")), shown.toString());
  }
}
