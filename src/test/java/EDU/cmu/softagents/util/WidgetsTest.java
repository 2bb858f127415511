/*
 * Builds the AWT demos inside this JVM, so a display is needed, and checks their frames, dialogs,
 * layout and painting. Windows appear asynchronously, so each test polls for them by title or
 * type. Every window is disposed after each test so that one test's search never finds another
 * test's leftovers. Classes in the default package are reached by reflection.
 */
package EDU.cmu.softagents.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The AWT widget demos, built on the test run's X display (CI runs under xvfb-run). */
class WidgetsTest {

  @AfterEach
  void closeWindows() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  /**
   * Polls up to 100 times, 50 ms apart (about 5 s). A frame counts only once it is showing, not
   * merely built.
   */
  static Frame showingFrame(String title) throws Exception {
    for (int i = 0; i < 100; i++) {
      for (Frame f : Frame.getFrames())
        if (title.equals(f.getTitle()) && f.isShowing()) return f;
      Thread.sleep(50);
    }
    throw new AssertionError("no frame " + title);
  }

  @Test
  void ixAndButtonDemosShow() throws Exception {
    ix.main(new String[0]);
    assertEquals(1, showingFrame("ix examples").getComponentCount());
    button.main(new String[0]);
    Frame f = showingFrame("button examples");
    // Seven children, each wider than 20 px, means the button demo was laid out with real sizes.
    assertEquals(7, f.getComponentCount());
    for (Component c : f.getComponents()) assertTrue(c.getWidth() > 20, c.toString());
  }

  @Test
  void okdialogShowsItsLinesAndCloses() throws Exception {
    // Each constructor runs on its own thread, because the test expects that thread to end only
    // after okay is pressed. Any throwable is kept so the main thread can report it.
    Runnable[] dialogs = {
      () -> new okdialog("one", "A single line."),
      () -> new okdialog("two", new String[] {"First line.", "Second, longer line."})};
    for (Runnable r : dialogs) {
      AtomicReference<Throwable> failure = new AtomicReference<>();
      Thread t = new Thread(() -> {
        try { r.run(); } catch (Throwable e) { failure.set(e); }
      });
      t.start();
      okdialog d = null;
      // The wait stops early once the dialog is showing or the constructor thread has failed.
      for (int i = 0; i < 100 && d == null && failure.get() == null; i++) {
        for (Window w : Window.getWindows())
          if (w instanceof okdialog && w.isShowing()) d = (okdialog) w;
        Thread.sleep(50);
      }
      assertNull(failure.get());
      assertNotNull(d, "no dialog shown");
      // The label is the dialog's first child and the okay control its last.
      Component label = d.getComponent(0), okay = d.getComponent(d.getComponentCount() - 1);
      assertTrue(label.getPreferredSize().width > 50);
      // A press and release at (5,5) is dispatched straight to the component, so no real mouse is
      // needed.
      okay.dispatchEvent(new MouseEvent(okay, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
      okay.dispatchEvent(new MouseEvent(okay, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
      t.join(5000);
      assertFalse(t.isAlive(), "okay did not close the dialog");
    }
  }

  @Test
  void testNPBDrawsTheBlueBorder() throws Exception {
    // Test_NPB is in the default package, which a named package cannot import, so it is loaded by
    // name.
    Frame f = (Frame) Class.forName("Test_NPB").getConstructor().newInstance();
    NPixelBorder outer = (NPixelBorder) f.getComponent(0);
    NPixelBorder inner = (NPixelBorder) outer.getComponent(0);
    assertEquals(2, inner.getX());
    assertEquals(5, inner.getComponent(0).getX());
    Robot robot = new Robot();
    Color c = null;
    // Painting is asynchronous, so the pixel at (1,1) inside outer's screen position is sampled up
    // to 20 times, 100 ms apart, until it turns blue.
    for (int i = 0; i < 20 && !Color.blue.equals(c); i++) {
      robot.waitForIdle();
      Point p = outer.getLocationOnScreen();
      c = robot.getPixelColor(p.x + 1, p.y + 1);
      Thread.sleep(100);
    }
    assertEquals(Color.blue, c);
  }

  @Test
  void testFWMBHasItsMenu() throws Exception {
    // The constructor itself must show the frame, since isShowing is checked right after it.
    Frame f = (Frame) Class.forName("Test_FWMB").getConstructor().newInstance();
    assertTrue(f.isShowing());
    MenuBar mb = f.getMenuBar();
    assertEquals("Schedule Resources", mb.getMenu(0).getLabel());
    assertEquals("Quit", mb.getMenu(0).getItem(0).getLabel());
  }
}
