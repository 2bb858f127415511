/*
 * Keeps the ansGUIframe1 it is given and passes mouse clicks to AgentListMouseClicked and mouse
 * exits to AgentListMouseExited; other mouse events do nothing.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ansGUIframe1$4 extends MouseAdapter
{
  private final ansGUIframe1 frame;

  ansGUIframe1$4(ansGUIframe1 frame)
  {
    this.frame = frame;
  }

  public void mouseClicked(MouseEvent e)
  {
    frame.AgentListMouseClicked(e);
  }

  public void mouseExited(MouseEvent e)
  {
    frame.AgentListMouseExited(e);
  }
}
