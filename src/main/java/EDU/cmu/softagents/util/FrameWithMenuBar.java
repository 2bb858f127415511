package EDU.cmu.softagents.util;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

/**
 * A Frame whose menu bar is filled by the subclass: the constructor hands a new MenuBar to
 * createMenus, sets it on the frame and gives the frame a size that shows the bar.
 */
public abstract class FrameWithMenuBar extends Frame
{
  public FrameWithMenuBar(String title) {
    super(title);
    MenuBar menuBar = new MenuBar();
    createMenus(menuBar);
    setMenuBar(menuBar);
    setSize(300, 200);
  }

  /** Adds the frame's menus to menuBar. Runs inside the constructor. */
  protected abstract void createMenus(MenuBar menuBar);

  /**
   * Turns each entry of items into a MenuItem (a MenuItem stays itself, anything else becomes an
   * item labelled with its text) and gives it the listener, if any. Returns null for null items.
   */
  protected Object[] makeMenuItems(Object[] items, ActionListener listener) {
    if (items == null)
      return null;
    Object menuItems[] = new Object[items.length];
    for (int i = 0; i < items.length; i++) {
      MenuItem mi = (items[i] instanceof MenuItem) ? (MenuItem)items[i]
                                                   : new MenuItem(String.valueOf(items[i]));
      if (listener != null)
        mi.addActionListener(listener);
      menuItems[i] = mi;
    }
    return menuItems;
  }

  /** A menu called name holding the MenuItems, torn off when tearOff is true. */
  protected Menu createMenu_X(String name, Object[] menuItems, boolean tearOff) {
    Menu menu = new Menu(name, tearOff);
    for (int i = 0; i < menuItems.length; i++)
      menu.add((MenuItem)menuItems[i]);
    return menu;
  }
}
