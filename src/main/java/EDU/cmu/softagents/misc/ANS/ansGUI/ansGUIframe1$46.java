/*
 * Keeps the ansGUIframe1 it is given and passes window-closing events to thisWindowClosing; other
 * window events do nothing.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ansGUIframe1$46 extends WindowAdapter
{
  private final ansGUIframe1 frame;

  ansGUIframe1$46(ansGUIframe1 frame)
  {
    this.frame = frame;
  }

  public void windowClosing(WindowEvent e)
  {
    frame.thisWindowClosing(e);
  }
}
