/*
 * Keeps the ansGUIframe1 it is given and passes each mouse-exit event to its
 * NewServerPortMouseExited method.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ansGUIframe1$11 extends MouseAdapter
{
  private final ansGUIframe1 frame;

  ansGUIframe1$11(ansGUIframe1 frame)
  {
    this.frame = frame;
  }

  public void mouseExited(MouseEvent e)
  {
    frame.NewServerPortMouseExited(e);
  }
}
