/*
 * Keeps the ansGUIframe1 it is given and passes mouse clicks to PeersMouseClicked and mouse exits
 * to PeersMouseExited; other mouse events do nothing.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ansGUIframe1$28 extends MouseAdapter
{
  private final ansGUIframe1 frame;

  ansGUIframe1$28(ansGUIframe1 frame)
  {
    this.frame = frame;
  }

  public void mouseClicked(MouseEvent e)
  {
    frame.PeersMouseClicked(e);
  }

  public void mouseExited(MouseEvent e)
  {
    frame.PeersMouseExited(e);
  }
}
