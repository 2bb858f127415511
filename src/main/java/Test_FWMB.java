/*
 * Opens a frame built on FrameWithMenuBar whose menu bar receives one menu named "Schedule
 * Resources" holding a single Quit item. The overridden createMenus turns the static Resources
 * array into menu items with makeMenuItems, wraps them with createMenu_X using the tear-off flag,
 * and adds the result to the bar it is given.
 */
import EDU.cmu.softagents.util.FrameWithMenuBar;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

public class Test_FWMB extends FrameWithMenuBar {

  private Menu                ResourceMenu;
  private static String       ResourceMenuName = "Schedule Resources";
  private static String       ResourceQuit = "Quit";
  private static MenuItem     quitItem = new MenuItem(ResourceQuit);
  private static Object[]     Resources = { quitItem };
  private Object[]            ResourceMIs;
  private static boolean      ResourceTearOff = true;

  public Test_FWMB() {
    super("Test_FWMB");
    addNotify();
    setVisible(true);
  }

  protected void createMenus(MenuBar menuBar) {
    Object[] ResourceMIs = makeMenuItems(Resources, null);
    // A null item array skips both the menu and the leaving message, so the bar is left without
    // this menu.
    if (ResourceMIs == null) {
      System.err.println("Test_FWMB.createMenus() NULL ResourceMIs!");
      return;
    }
    ResourceMenu = createMenu_X(ResourceMenuName, ResourceMIs, ResourceTearOff);
    menuBar.add(ResourceMenu);
    System.err.println("Leaving Test_FWMB.createMenus().");
  }

  public static void main(String args[]) {
    Test_FWMB m = new Test_FWMB();
    System.err.println("main completed");
  }

}
