/*
 * Keeps the ansGUIframe1 it is given and passes mouse clicks to HierarchyMouseClicked and mouse
 * exits to HierarchyMouseExited; other mouse events do nothing.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ansGUIframe1$30 extends MouseAdapter
{
  private final ansGUIframe1 frame;

  ansGUIframe1$30(ansGUIframe1 frame)
  {
    this.frame = frame;
  }

  public void mouseClicked(MouseEvent e)
  {
    frame.HierarchyMouseClicked(e);
  }

  public void mouseExited(MouseEvent e)
  {
    frame.HierarchyMouseExited(e);
  }
}
