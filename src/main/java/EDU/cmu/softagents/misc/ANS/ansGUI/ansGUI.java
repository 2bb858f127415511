/*
 * Opens a Swing frame for the agent name server after choosing a look and feel, trying the system
 * one first and then the cross-platform one. Construction errors are printed rather than thrown,
 * and isAlive reports false while no frame exists.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import javax.swing.UIManager;

// Opens the GUI frame for the agent name server.
public class ansGUI
{
  public  ansGUIframe1            frame = null;


  public ansGUI(String ANSname, String hostName, int port)
  {
    try
    {
      try
      {
        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
      }
      catch(Exception e)
      {
        System.err.println("Error setting system look-and-feel interface: ");
        System.err.println(e);
        System.err.println("Using cross-platform look and feel instead.");

        try
        {
          // A failure here is ignored, which leaves Swing's current look and feel in place.
          UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
        }
        catch(Exception ee) {}
      }
      // A null host selects the no-argument frame and ignores ANSname and port; main takes this
      // path.
      if( hostName == null )
      {
        frame = new ansGUIframe1();
      }
      else
      {
        frame = new ansGUIframe1(ANSname, hostName, port);
      }
      frame.initComponents();
      frame.setVisible(true);
      frame.toFront();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }  
  }
  
  public ansGUI()
  {
    this( null, null, 0 );
  }
  
  public boolean isAlive()
  {
    if( frame == null )
    {
      return false;
    }
    else
    {
      if( frame.isAlive() )
        return true;
      else
        return false;
    }
  }


  public static void main(String[] args)
  {
    new ansGUI();
  }
}
