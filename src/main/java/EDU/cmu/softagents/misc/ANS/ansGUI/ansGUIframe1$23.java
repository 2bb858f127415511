/*
 * Keeps the ansGUIframe1 it is given and passes each mouse-exit event to its
 * AgentOptionsTextMouseExited method.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ansGUIframe1$23 extends MouseAdapter
{
  private final ansGUIframe1 frame;

  ansGUIframe1$23(ansGUIframe1 frame)
  {
    this.frame = frame;
  }

  public void mouseExited(MouseEvent e)
  {
    frame.AgentOptionsTextMouseExited(e);
  }
}
