package EDU.cmu.softagents.misc.ANS.ansGUI;

import java.awt.Frame;
import javax.swing.UIManager;

/**
 * Owns the ANS GUI frame. It keeps the constructor arguments so restore can build a new frame
 * after the old one is gone.
 */
public class Manager
{
  public  ansGUIframe1            frame = null;                    // The main frame GUI
  public  String                  ansName = null;                  // The ANS name given at construction
  public  String                  ansHostname = null;              // The ANS host name given at construction
  public  int                     ansPort = -1;                    // The ANS port given at construction



  public Manager(String ANSname, String hostName, int port)
  {
    try
    {
      try
      {
        // If the system look and feel fails, the cross-platform one is tried. A second failure is
        // ignored.
        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
      }
      catch(Exception e)
      {
        System.err.println("Error setting system look-and-feel interface: ");
        System.err.println(e);
        System.err.println("Using cross-platform look and feel instead.");

        try
        {
          UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
        }
        catch(Exception ee) {}
      }
      
      ansName = ANSname;
      ansHostname = hostName;
      ansPort = port;
      
      openFrame();
    }
    catch(Exception e)
    {
      // Failures are printed, not rethrown. frame may then stay null, which isAlive reports as
      // false.
      e.printStackTrace();
    }  
  }
  
  public Manager()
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
      return frame.isAlive();
    }
  }
  
  /**
   * A live frame is brought back to normal state and raised. Otherwise a new frame is built from
   * the saved arguments.
   */
  public void restore()
  {
    if( isAlive() )
    {
      frame.setState( Frame.NORMAL );
      frame.toFront();
    }
    else
    {
      try
      {
        openFrame();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /** Builds and shows a frame from the saved arguments; a null host name opens it without a server. */
  private void openFrame() throws Exception
  {
    if( ansHostname == null )
    {
      frame = new ansGUIframe1();
    }
    else
    {
      frame = new ansGUIframe1(ansName, ansHostname, ansPort);
    }
    frame.initComponents();
    frame.setVisible(true);
    frame.toFront();
  }
  

  public static void main(String[] args)
  {
    new Manager();
  }
}
