/*
 * Drives an agent name server from a Swing window over a line-based TCP text protocol: each
 * command is one written line, answered by one line or by every line until a 500 ms pause.
 * initComponents must run first; it lays out six panels, routes listeners to handler methods,
 * builds empty server tables, disables connection-bound controls and, in console mode, connects to
 * the home server. ConnectToServer opens the socket, asks "who" and "version" and enables the
 * controls, and CloseConnection undoes this. Peer and hierarchy tables map names to URLs, come
 * from server replies or SSDP discovery, and fill the two server lists.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.ssdp1_0.SSDP;
import EDU.cmu.softagents.discovery.util.ServiceInfo;
import EDU.cmu.softagents.util.TimedSocket;
import EDU.cmu.softagents.util.URL;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * GUI Manager/Console for the RETSINA Agent Name Service
 */

public class ansGUIframe1 
    extends
      JFrame
{ 

  /**
   * Fields are grouped by the grid cell they fill. They are created here so initComponents only
   * has to size, place and wire them. The read-only Server fields show the connected server. The
   * NewServer fields hold a server to connect to, or one to add to or remove from a list.
   */
  JPanel  CurrentServerInformation =  new JPanel ();
  JLabel  CurrentServerLabel =        new JLabel ();
  JTextField ServerName =             new JTextField ();
  JTextField ServerHostname =         new JTextField ();
  JTextField ServerPort =             new JTextField ();
  JLabel     ServerNameLabel =        new JLabel ();
  JLabel     ServerHostnameLabel =    new JLabel ();
  JLabel     ServerPortLabel =        new JLabel ();
  /**
   * Sends "list" followed by the filter text; the reply replaces the contents of AgentList.
   */
  JButton    List =                   new JButton ();
  JTextField ListWildcardFilter =     new JTextField ();
  JLabel     AgentNamesLabel1 =       new JLabel ();
  JLabel     AgentNamesLabel2 =       new JLabel ();
  JScrollPane AgentsScrollPane =      new JScrollPane ();
  /**
   * Shows the names held in the agents vector. A click copies a name into AgentName, and a double
   * click looks that name up.
   */
  JList      AgentList =              new JList ();

  /**
   * Connect and the four add/remove buttons all read the three New Server fields below. Selecting
   * an entry in the Peers or Hierarchy list fills those fields.
   */
  JPanel     NewServer =              new JPanel ();
  JLabel     NewServerLabel =         new JLabel ();
  JButton    Connect =                new JButton ();
  JTextField NewServerName =          new JTextField ();
  JTextField NewServerHostname =      new JTextField ();
  JTextField NewServerPort =          new JTextField ();
  JLabel     NewServerNameLabel =     new JLabel ();
  JLabel     NewServerHostnameLabel = new JLabel ();
  JLabel     NewServerPortLabel =     new JLabel ();
  JButton    AddPeer =                new JButton ();
  JButton    AddHierarchy =           new JButton ();
  JButton    DelPeer =                new JButton ();
  JButton    DelHierarchy =           new JButton ();

  JPanel AgentInformation =           new JPanel ();
  JLabel AgentInfoLabel =             new JLabel ();
  JLabel AgentNameLabel =             new JLabel ();
  JLabel AgentHostnameLabel =         new JLabel ();
  JLabel AgentPortLabel =             new JLabel ();
  JTextField AgentName =              new JTextField ();
  JTextField AgentHostname =          new JTextField ();
  JTextField AgentPort =              new JTextField ();
  JScrollPane AgentOptions =          new JScrollPane ();
  JTextArea  AgentOptionsText =       new JTextArea ();
  JLabel AgentParametersLabel =       new JLabel ();
  JButton    Unregister =             new JButton ();
  JButton    LookUp =                 new JButton ();
  JButton    Register =               new JButton ();
  /**
   * Its state is mirrored into noPush. When checked, register, unregister and lookup commands gain
   * a suffix naming the connected server, in a form chosen by version.
   */
  JCheckBox  NoPushPull =             new JCheckBox ();

  /**
   * Lists the connected server's peers and hierarchy partners, or, when disconnected outside
   * console mode, the servers found by SSDP discovery.
   */
  JPanel KnownServers =               new JPanel ();
  JLabel PeerLabel =                  new JLabel ();
  JScrollPane PeersScrollPane =       new JScrollPane ();
  JList      Peers =                  new JList ();
  JLabel HierarchyLabel =             new JLabel ();
  JScrollPane HierarchyScrollPane =   new JScrollPane ();
  JList      Hierarchy =              new JList ();
  JButton    GetPeers =               new JButton ();
  JButton    GetHierarchy =           new JButton ();
  JButton    ReDiscover =             new JButton ();

  /**
   * Typed commands are sent with Enter. CommandToServer also echoes every command the handlers
   * send, and ServerCommandResponseText shows the latest reply.
   */
  JPanel CommandInterface =           new JPanel ();
  JTextField CommandToServer =        new JTextField ();
  JScrollPane ServerResponseScrollPane =  new JScrollPane ();
  JTextArea   ServerCommandResponseText = new JTextArea ();
  JLabel      ServerCommandLineLabel =    new JLabel ();

  /**
   * Holds the buttons that act on the whole session: status, help, shutdown, disconnect and exit.
   */
  JPanel GUIcontrols =                new JPanel ();
  JButton    Exit =                   new JButton ();
  JButton    Disconnect =             new JButton ();
  JButton    HelpANSconsole =         new JButton ();
  JButton    HelpGUI =                new JButton ();
  JButton    ServerStatus =           new JButton ();
  JButton    HelpANSStartup =         new JButton ();
  JButton    Terminate =              new JButton ();

  /**
   * Standalone mode: GUIisANSconsole stays false, so closing the window exits the JVM and peers
   * come from local SSDP discovery.
   */
  public
  ansGUIframe1 ()
    {
      super ();
    }

  /**
   * Console mode for a given home server. Invalid arguments print a message and return early,
   * leaving the home fields at their defaults and the frame in standalone mode.
   */
  public
  ansGUIframe1 (String ANSname, String hostname, int port)
    {
      super ();
      // Rejects a blank host or a port outside 1 to 65535; for example, port 0 or 70000 reaches
      // the message. The name is not checked.
      if ((isBlank (hostname)) || (port < 1) || (port > 65535))
        {
          System.err.println ("ansGUIframe1 constructor info incorrect:"
            + " name='"+ANSname+"'"
            + " hostname='"+hostname+"'"
            + " port="+port);
          return;
        }

      // Reached only with valid arguments. initComponents later connects to this host and port,
      // and Disconnect, Shutdown and failed connects fall back to it.
      GUIisANSconsole = true;
      homeANSname = ANSname;
      homeANShost = hostname;
      homeANSport = port;
    }

    /**
     * Must be called once after construction and before the frame is used, because the server
     * tables and the first connection are set up only here. Every panel uses a null layout, so
     * each child gets an explicit size and location, and changing one size can make it overlap its
     * neighbours. It ends by disabling the connection-bound controls and, in console mode,
     * connecting to the home server.
     */
    public void initComponents() throws Exception {
  
      CurrentServerInformation.setVisible(true);
      CurrentServerInformation.setAutoscrolls(true);
      CurrentServerInformation.setLayout(null);
      CurrentServerInformation.add(CurrentServerLabel);
      CurrentServerInformation.add(ServerName);
      CurrentServerInformation.add(ServerHostname);
      CurrentServerInformation.add(ServerPort);
      CurrentServerInformation.add(ServerNameLabel);
      CurrentServerInformation.add(ServerHostnameLabel);
      CurrentServerInformation.add(ServerPortLabel);
      CurrentServerInformation.add(List);
      CurrentServerInformation.add(ListWildcardFilter);
      CurrentServerInformation.add(AgentNamesLabel1);
      CurrentServerInformation.add(AgentNamesLabel2);
      CurrentServerInformation.add(AgentsScrollPane);
  
      CurrentServerLabel.setSize(new Dimension(289, 24));
      CurrentServerLabel.setLocation(new Point(9, 8));
      CurrentServerLabel.setVisible(true);
      CurrentServerLabel.setText("Current Connected Server:");
  
      ServerName.setSize(new Dimension(103, 21));
      ServerName.setLocation(new Point(4, 50));
      ServerName.setVisible(true);
      ServerName.setAutoscrolls(false);
      ServerName.setBackground(new java.awt.Color(235, 235, 200));
      ServerName.setEditable(false);
  
      ServerHostname.setSize(new Dimension(191, 21));
      ServerHostname.setLocation(new Point(106, 50));
      ServerHostname.setVisible(true);
      ServerHostname.setAutoscrolls(false);
      ServerHostname.setBackground(new java.awt.Color(235, 235, 200));
      ServerHostname.setEditable(false);
  
      ServerPort.setSize(new Dimension(67, 21));
      ServerPort.setLocation(new Point(296, 50));
      ServerPort.setVisible(true);
      ServerPort.setAutoscrolls(false);
      ServerPort.setBackground(new java.awt.Color(235, 235, 200));
      ServerPort.setEditable(false);
  
      ServerNameLabel.setSize(new Dimension(100, 18));
      ServerNameLabel.setLocation(new Point(6, 33));
      ServerNameLabel.setVisible(true);
      ServerNameLabel.setText("Server Name:");
      ServerNameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));
  
      ServerHostnameLabel.setSize(new Dimension(185, 17));
      ServerHostnameLabel.setLocation(new Point(109, 32));
      ServerHostnameLabel.setVisible(true);
      ServerHostnameLabel.setText("HostName:");
      ServerHostnameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));
  
      ServerPortLabel.setSize(new Dimension(63, 15));
      ServerPortLabel.setLocation(new Point(298, 33));
      ServerPortLabel.setVisible(true);
      ServerPortLabel.setText("Port:");
      ServerPortLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));
  
      List.setSize(new Dimension(100, 24));
      List.setLocation(new Point(6, 88));
      List.setVisible(true);
      List.setText("List");
      List.setToolTipText("List the agent names registered at the connected ANS Server.");
  
      ListWildcardFilter.setSize(new Dimension(253, 24));
      ListWildcardFilter.setLocation(new Point(111, 88));
      ListWildcardFilter.setVisible(true);
      // "all" is the default filter, and DisableComponents restores it on every disconnect.
      ListWildcardFilter.setText("all");
      ListWildcardFilter.setAutoscrolls(false);
      ListWildcardFilter.setToolTipText("Wildcard specification to filter agent name listing process.");
  
      AgentNamesLabel1.setSize(new Dimension(90, 15));
      AgentNamesLabel1.setLocation(new Point(8, 119));
      AgentNamesLabel1.setVisible(true);
      AgentNamesLabel1.setText("Registered");
      AgentNamesLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
      AgentNamesLabel1.setHorizontalAlignment(SwingConstants.CENTER);
      AgentNamesLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));
  
      AgentNamesLabel2.setSize(new Dimension(90, 15));
      AgentNamesLabel2.setLocation(new Point(10, 137));
      AgentNamesLabel2.setVisible(true);
      AgentNamesLabel2.setText("Agent Names:");
      AgentNamesLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
      AgentNamesLabel2.setHorizontalAlignment(SwingConstants.CENTER);
      AgentNamesLabel2.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));
  
      AgentsScrollPane.setSize(new Dimension(252, 61));
      AgentsScrollPane.setLocation(new Point(111, 114));
      AgentsScrollPane.setVisible(true);
      AgentsScrollPane.setAutoscrolls(true);
      // The list becomes the scroll pane's view, so long name lists scroll inside the fixed 252 by
      // 61 box.
      AgentsScrollPane.getViewport().add(AgentList);
  
      AgentList.setVisible(true);
      AgentList.setToolTipText("Click listed agent name to fill in name box below.");
      // Single selection keeps getSelectedValue unambiguous for AgentListValueChanged.
      AgentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

//============================================================================
      NewServer.setVisible(true);
      NewServer.setAutoscrolls(true);
      NewServer.setLayout(null);
      NewServer.add(NewServerLabel);
      NewServer.add(Connect);
      NewServer.add(NewServerName);
      NewServer.add(NewServerHostname);
      NewServer.add(NewServerPort);
      NewServer.add(NewServerNameLabel);
      NewServer.add(NewServerHostnameLabel);
      NewServer.add(NewServerPortLabel);
      NewServer.add(AddPeer);
      NewServer.add(AddHierarchy);
      NewServer.add(DelPeer);
      NewServer.add(DelHierarchy);

      NewServerLabel.setSize(new Dimension(286, 24));
      NewServerLabel.setLocation(new Point(5, 8));
      NewServerLabel.setVisible(true);
      NewServerLabel.setText("New Server Information:");

      // The 96-pixel height, from y 72 to 168, spans the column of four add/remove buttons placed
      // beside it.
      Connect.setSize(new Dimension(83, 96));
      Connect.setLocation(new Point(3, 72));
      Connect.setVisible(true);
      Connect.setText("Connect");
      Connect.setToolTipText("Establish a communications link to the ANS Server specified above.");

      NewServerName.setSize(new Dimension(100, 21));
      NewServerName.setLocation(new Point(1, 51));
      NewServerName.setVisible(true);
      NewServerName.setAutoscrolls(false);
      NewServerName.setToolTipText("The name of an ANS server you would like to connect to, or add/delete from a list below.");

      NewServerHostname.setSize(new Dimension(195, 21));
      NewServerHostname.setLocation(new Point(99, 51));
      NewServerHostname.setVisible(true);
      NewServerHostname.setAutoscrolls(false);
      NewServerHostname.setToolTipText("The IP address or system hostname where an ANS server is running.");

      NewServerPort.setSize(new Dimension(66, 21));
      NewServerPort.setLocation(new Point(293, 51));
      NewServerPort.setVisible(true);
      NewServerPort.setAutoscrolls(false);
      NewServerPort.setToolTipText("The IP port/socket where an ANS server is listening for connections.");

      NewServerNameLabel.setSize(new Dimension(96, 15));
      NewServerNameLabel.setLocation(new Point(3, 33));
      NewServerNameLabel.setVisible(true);
      NewServerNameLabel.setText("Server Name:");
      NewServerNameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));

      NewServerHostnameLabel.setSize(new Dimension(190, 15));
      NewServerHostnameLabel.setLocation(new Point(101, 33));
      NewServerHostnameLabel.setVisible(true);
      NewServerHostnameLabel.setText("HostName:");
      NewServerHostnameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));

      NewServerPortLabel.setSize(new Dimension(62, 15));
      NewServerPortLabel.setLocation(new Point(293, 33));
      NewServerPortLabel.setVisible(true);
      NewServerPortLabel.setText("Port:");
      NewServerPortLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));

      AddPeer.setSize(new Dimension(273, 24));
      AddPeer.setLocation(new Point(87, 72));
      AddPeer.setVisible(true);
      AddPeer.setText("Add to Discovery/Peer ANS Server List");
      AddPeer.setToolTipText("Click to add the above specified server information to the Connected ANS Server's Peer Server List.");

      AddHierarchy.setSize(new Dimension(273, 22));
      AddHierarchy.setLocation(new Point(87, 120));
      AddHierarchy.setVisible(true);
      AddHierarchy.setText("Add to Hierarchy Partner ANS Server List");
      AddHierarchy.setToolTipText("Click to add the above specified server information to the Connected ANS Server's Hierarchy Partner Server List.");

      DelPeer.setSize(new Dimension(273, 22));
      DelPeer.setLocation(new Point(87, 97));
      DelPeer.setVisible(true);
      DelPeer.setText("Remove Server from Discovery/Peer List");
      DelPeer.setToolTipText("Click to remove the above specified server from the Connected ANS Server's Peer Server List.");

      DelHierarchy.setSize(new Dimension(273, 25));
      DelHierarchy.setLocation(new Point(87, 143));
      DelHierarchy.setVisible(true);
      DelHierarchy.setText("Remove from Hierarchy Partner List");
      DelHierarchy.setToolTipText("Click to remove the above specified server from the Connected ANS Server's Hierarchy Partner Server List.");

//============================================================================
      AgentInformation.setVisible(true);
      AgentInformation.setAutoscrolls(true);
      AgentInformation.setLayout(null);
      AgentInformation.add(AgentInfoLabel);
      AgentInformation.add(AgentNameLabel);
      AgentInformation.add(AgentHostnameLabel);
      AgentInformation.add(AgentPortLabel);
      AgentInformation.add(AgentName);
      AgentInformation.add(AgentHostname);
      AgentInformation.add(AgentPort);
      AgentInformation.add(AgentOptions);
      AgentInformation.add(AgentParametersLabel);
      AgentInformation.add(Unregister);
      AgentInformation.add(LookUp);
      AgentInformation.add(Register);
      AgentInformation.add(NoPushPull);

      AgentInfoLabel.setSize(new Dimension(294, 17));
      AgentInfoLabel.setLocation(new Point(9, 5));
      AgentInfoLabel.setVisible(true);
      AgentInfoLabel.setText("Agent Information:");

      AgentNameLabel.setSize(new Dimension(74, 16));
      AgentNameLabel.setLocation(new Point(8, 24));
      AgentNameLabel.setVisible(true);
      AgentNameLabel.setText("Agent Name:");
      AgentNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      AgentNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      AgentNameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));

      AgentHostnameLabel.setSize(new Dimension(74, 16));
      AgentHostnameLabel.setLocation(new Point(8, 47));
      AgentHostnameLabel.setVisible(true);
      AgentHostnameLabel.setText("Hostname:");
      AgentHostnameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      AgentHostnameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      AgentHostnameLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));

      AgentPortLabel.setSize(new Dimension(81, 16));
      AgentPortLabel.setLocation(new Point(1, 70));
      AgentPortLabel.setVisible(true);
      AgentPortLabel.setText("Port/Socket:");
      AgentPortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      AgentPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      AgentPortLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));

      AgentName.setSize(new Dimension(277, 20));
      AgentName.setLocation(new Point(83, 23));
      AgentName.setVisible(true);
      AgentName.setAutoscrolls(false);
      AgentName.setToolTipText("Unique Agent name to LookUp, Register, or Unregister from the connected ANS server.");

      AgentHostname.setSize(new Dimension(277, 20));
      AgentHostname.setLocation(new Point(83, 46));
      AgentHostname.setVisible(true);
      AgentHostname.setAutoscrolls(false);
      AgentHostname.setToolTipText("The IP address or system host name where the agent is running.");

      AgentPort.setSize(new Dimension(277, 20));
      AgentPort.setLocation(new Point(83, 69));
      AgentPort.setVisible(true);
      AgentPort.setToolTipText("The IP socket where the Agent is listening for incoming connections.");

      AgentOptions.setSize(new Dimension(276, 47));
      AgentOptions.setLocation(new Point(85, 93));
      AgentOptions.setVisible(true);
      AgentOptions.setAutoscrolls(true);
      AgentOptions.setToolTipText("Parameters (attribute=value pairs) that further define an Agent or its registration.");
      AgentOptions.getViewport().add(AgentOptionsText);
  
      // One row and one column set only the preferred size; line wrap lets the text fill the 276
      // by 47 pane. Each line holds one attribute=value pair, which RegisterActionPerformed joins
      // with '&'.
      AgentOptionsText.setColumns(1);
      AgentOptionsText.setVisible(true);
      AgentOptionsText.setLineWrap(true);
      AgentOptionsText.setToolTipText("attribute=value optional parameters for agent registration.");
      AgentOptionsText.setRows(1);

      AgentParametersLabel.setSize(new Dimension(81, 16));
      AgentParametersLabel.setLocation(new Point(1, 92));
      AgentParametersLabel.setVisible(true);
      AgentParametersLabel.setText("Parameters:");
      AgentParametersLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      AgentParametersLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      AgentParametersLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 10));

      Unregister.setSize(new Dimension(98, 27));
      Unregister.setLocation(new Point(176, 144));
      Unregister.setVisible(true);
      Unregister.setText("Unregister");
      Unregister.setToolTipText("Remove the Registration for the Agent named above.");

      LookUp.setSize(new Dimension(83, 27));
      LookUp.setLocation(new Point(278, 144));
      LookUp.setVisible(true);
      LookUp.setText("LookUp");
      LookUp.setToolTipText("Look Up the Agent Name specified above.");

      Register.setSize(new Dimension(87, 27));
      Register.setLocation(new Point(85, 145));
      Register.setVisible(true);
      Register.setText("Register");
      Register.setToolTipText("Submit the registration information for the agent named above to the connected ANS Server.");

      NoPushPull.setSize(new Dimension(82, 24));
      NoPushPull.setLocation(new Point(2, 145));
      NoPushPull.setVisible(true);
      NoPushPull.setText("No Push/Pull");
      NoPushPull.setToolTipText("Restrict Register, Unregister, and Lookup commands to connected server.");
      NoPushPull.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));

//============================================================================
      KnownServers.setVisible(true);
      KnownServers.setAutoscrolls(true);
      KnownServers.setLayout(null);
      KnownServers.add(PeerLabel);
      KnownServers.add(PeersScrollPane);
      KnownServers.add(HierarchyLabel);
      KnownServers.add(HierarchyScrollPane);
      KnownServers.add(GetPeers);
      KnownServers.add(GetHierarchy);
      KnownServers.add(ReDiscover);

      PeerLabel.setSize(new Dimension(180, 20));
      PeerLabel.setLocation(new Point(7, 1));
      PeerLabel.setVisible(true);
      PeerLabel.setText("Discovery/Peer Servers:");

      PeersScrollPane.setSize(new Dimension(352, 67));
      PeersScrollPane.setLocation(new Point(4, 23));
      PeersScrollPane.setVisible(true);
      PeersScrollPane.setAutoscrolls(true);
      PeersScrollPane.getViewport().add(Peers);
  
      Peers.setVisible(true);
      Peers.setToolTipText("Select Server to populate \"New Server\" fields (above) with one of the locally discovered peer ANS servers.");
      Peers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      HierarchyLabel.setSize(new Dimension(243, 15));
      HierarchyLabel.setLocation(new Point(4, 94));
      HierarchyLabel.setVisible(true);
      HierarchyLabel.setText("Hierarchy Partner Servers:");

      HierarchyScrollPane.setSize(new Dimension(351, 62));
      HierarchyScrollPane.setLocation(new Point(5, 110));
      HierarchyScrollPane.setVisible(true);
      HierarchyScrollPane.setAutoscrolls(true);
      HierarchyScrollPane.getViewport().add(Hierarchy);
  
      Hierarchy.setVisible(true);
      Hierarchy.setToolTipText("Select Server to populate \"New Server\" fields (above) with one of the remote hierarchy partner ANS servers.");
      Hierarchy.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      GetPeers.setSize(new Dimension(102, 23));
      GetPeers.setLocation(new Point(253, 2));
      GetPeers.setVisible(true);
      GetPeers.setText("Update List");
      GetPeers.setToolTipText("Refresh the Discovery/Peer Server list to include any newly added or discovered servers.");

      GetHierarchy.setSize(new Dimension(102, 23));
      GetHierarchy.setLocation(new Point(254, 89));
      GetHierarchy.setVisible(true);
      GetHierarchy.setText("Update List");
      GetHierarchy.setToolTipText("Refresh the Hierarchy Partner Server list to reflect current status, including additions and deletions.");

      ReDiscover.setSize(new Dimension(100, 23));
      ReDiscover.setLocation(new Point(151, 2));
      ReDiscover.setVisible(true);
      ReDiscover.setText("ReDiscover");
      ReDiscover.setToolTipText("Send Discovery Search message to network to find other servers.");

//============================================================================
      CommandInterface.setVisible(true);
      CommandInterface.setAutoscrolls(true);
      CommandInterface.setLayout(null);
      CommandInterface.add(CommandToServer);
      CommandInterface.add(ServerResponseScrollPane);
      CommandInterface.add(ServerCommandLineLabel);

      CommandToServer.setSize(new Dimension(355, 32));
      CommandToServer.setLocation(new Point(10, 24));
      CommandToServer.setVisible(true);
      CommandToServer.setToolTipText("Command to be sumbitted to server for processing.  Either click a button, or type a command and hit enter.");

      ServerResponseScrollPane.setSize(new Dimension(355, 103));
      ServerResponseScrollPane.setLocation(new Point(10, 60));
      ServerResponseScrollPane.setVisible(true);
      ServerResponseScrollPane.getViewport().add(ServerCommandResponseText);
  
      ServerCommandResponseText.setVisible(true);
      ServerCommandResponseText.setToolTipText("Response from Connected ANS Server for Specified Command.");
      // Read-only: the whole text is replaced after every command.
      ServerCommandResponseText.setEditable(false);

      ServerCommandLineLabel.setSize(new Dimension(289, 17));
      ServerCommandLineLabel.setLocation(new Point(10, 3));
      ServerCommandLineLabel.setVisible(true);
      ServerCommandLineLabel.setText("Server Console Command Line:");

//============================================================================
      GUIcontrols.setVisible(true);
      GUIcontrols.setAutoscrolls(true);
      GUIcontrols.setLayout(null);
      GUIcontrols.add(Exit);
      GUIcontrols.add(Disconnect);
      GUIcontrols.add(HelpANSconsole);
      GUIcontrols.add(HelpGUI);
      GUIcontrols.add(ServerStatus);
      GUIcontrols.add(HelpANSStartup);
      GUIcontrols.add(Terminate);

      Exit.setSize(new Dimension(147, 56));
      Exit.setLocation(new Point(210, 112));
      Exit.setVisible(true);
      Exit.setText("Exit");
      Exit.setToolTipText("Terminate the ANS Manager GUI application.");

      Disconnect.setSize(new Dimension(147, 59));
      Disconnect.setLocation(new Point(210, 16));
      Disconnect.setVisible(true);
      Disconnect.setText("Disconnect Server");
      Disconnect.setToolTipText("Disconnect Manager GUI from the above ANS server.");

      HelpANSconsole.setSize(new Dimension(197, 40));
      HelpANSconsole.setLocation(new Point(6, 89));
      HelpANSconsole.setVisible(true);
      HelpANSconsole.setText("Console Command HELP");
      HelpANSconsole.setToolTipText("Send a HELP command to the connected ANS server to see its accepted console commands.");

      HelpGUI.setSize(new Dimension(197, 38));
      HelpGUI.setLocation(new Point(6, 131));
      HelpGUI.setVisible(true);
      HelpGUI.setText("Graphical Manager HELP");
      HelpGUI.setToolTipText("Request a help panel for using the ANS Manger GUI.");

      ServerStatus.setSize(new Dimension(197, 33));
      ServerStatus.setLocation(new Point(6, 16));
      ServerStatus.setVisible(true);
      ServerStatus.setText("Server Status");
      ServerStatus.setToolTipText("Send a STATUS command to the connected server for a summary of its current configuration.");

      HelpANSStartup.setSize(new Dimension(197, 36));
      HelpANSStartup.setLocation(new Point(6, 51));
      HelpANSStartup.setVisible(true);
      HelpANSStartup.setText("Server Startup HELP");
      HelpANSStartup.setToolTipText("Send a request to the server to examine its available startup parameters.");

      Terminate.setSize(new Dimension(147, 29));
      Terminate.setLocation(new Point(210, 79));
      Terminate.setVisible(true);
      Terminate.setText("Shutdown Server");
      Terminate.setToolTipText("Request that the connected ANS server cease operating.");

//============================================================================
      setLocation(new Point(0, 0));
      // Children sit at fixed coordinates, so a resized cell would not rearrange them; the frame
      // is therefore kept at one size.
      setResizable(false);
      setSize(new Dimension(743, 543));
      // GridLayout fills row by row, so the six panels added next land with current and new server
      // on top, agent information and known servers in the middle, and command line and controls
      // at the bottom. Each cell is about 743/2 by 543/3, roughly 371 by 181, less the window
      // borders.
      getContentPane().setLayout(new GridLayout(3, 2, 0, 0));
      setTitle("Agent Name Service Graphical Server Manager");
      getContentPane().add(CurrentServerInformation);
      getContentPane().add(NewServer);
      getContentPane().add(AgentInformation);
      getContentPane().add(KnownServers);
      getContentPane().add(CommandInterface);
      getContentPane().add(GUIcontrols);

      //Events
      List.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ListActionPerformed(e);
            }
        });
      // The mouse listeners on text fields and lists only repaint their component when the pointer
      // enters or leaves it. Click handling is wired only on AgentList, Peers and Hierarchy.
      ListWildcardFilter.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      // Pressing Enter in the filter field runs the same listing as the List button.
      ListWildcardFilter.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ListWildcardFilterActionPerformed(e);
            }
        });
      // A click both selects an entry, which fires the selection listener below, and reaches
      // AgentListMouseClicked, which acts only on a double click.
      AgentList.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
                AgentListMouseClicked(e);
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      AgentList.addListSelectionListener(
        new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                AgentListValueChanged(e);
            }
        });
      Connect.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ConnectActionPerformed(e);
            }
        });
      NewServerName.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      NewServerName.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NewServerNameActionPerformed(e);
            }
        });
      NewServerHostname.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      NewServerHostname.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NewServerHostnameActionPerformed(e);
            }
        });
      NewServerPort.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      NewServerPort.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NewServerPortActionPerformed(e);
            }
        });
      AddPeer.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AddPeerActionPerformed(e);
            }
        });
      AddHierarchy.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AddHierarchyActionPerformed(e);
            }
        });
      DelPeer.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DelPeerActionPerformed(e);
            }
        });
      DelHierarchy.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DelHierarchyActionPerformed(e);
            }
        });
      AgentName.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      AgentName.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AgentNameActionPerformed(e);
            }
        });
      AgentHostname.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      AgentHostname.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AgentHostnameActionPerformed(e);
            }
        });
      AgentPort.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      AgentPort.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AgentPortActionPerformed(e);
            }
        });
      AgentOptionsText.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      Unregister.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UnregisterActionPerformed(e);
            }
        });
      LookUp.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LookUpActionPerformed(e);
            }
        });
      Register.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RegisterActionPerformed(e);
            }
        });
      // A ChangeListener fires for any change of the checkbox model, including rollover and press,
      // so noPush is re-read often. It always ends equal to isSelected.
      NoPushPull.addChangeListener(
        new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                NoPushPullStateChanged(e);
            }
        });
      Peers.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
                PeersMouseClicked(e);
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      Peers.addListSelectionListener(
        new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                PeersValueChanged(e);
            }
        });
      Hierarchy.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
                HierarchyMouseClicked(e);
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      Hierarchy.addListSelectionListener(
        new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                HierarchyValueChanged(e);
            }
        });
      GetPeers.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GetPeersActionPerformed(e);
            }
        });
      GetHierarchy.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GetHierarchyActionPerformed(e);
            }
        });
      ReDiscover.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ReDiscoverActionPerformed(e);
            }
        });
      CommandToServer.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      CommandToServer.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CommandToServerActionPerformed(e);
            }
        });
      ServerCommandResponseText.addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                e.getComponent().repaint();
            }
            public void	mouseExited(MouseEvent e) {
                e.getComponent().repaint();
            }
        });
      Exit.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExitActionPerformed(e);
            }
        });
      Disconnect.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DisconnectActionPerformed(e);
            }
        });
      HelpANSconsole.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HelpANSconsoleActionPerformed(e);
            }
        });
      HelpGUI.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HelpGUIActionPerformed(e);
            }
        });
      ServerStatus.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ServerStatusActionPerformed(e);
            }
        });
      HelpANSStartup.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HelpANSStartupActionPerformed(e);
            }
        });
      Terminate.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TerminateActionPerformed(e);
            }
        });

      // Repaints the whole frame when the pointer enters or leaves it.
      addMouseListener(
        new MouseListener() {
            public void	mouseClicked(MouseEvent e) {
            }
            public void	mousePressed(MouseEvent e) {
            }
            public void	mouseReleased(MouseEvent e) {
            }
            public void	mouseEntered(MouseEvent e) {
                repaint();
            }
            public void	mouseExited(MouseEvent e) {
                repaint();
            }
        });
      // Closing the window from its title bar runs the same close sequence as the Exit button.
      addWindowListener(
        new WindowAdapter() {
            public void	windowClosing(WindowEvent e) {
                thisWindowClosing (e);
            }
        });

      // peerServers and partnerServers map a server name to its URL. peers and partners hold the
      // URL strings shown in the two lists, and each time they are shown they are derived from the
      // tables by newServersVector.
      peerServers =   new Hashtable ();
      partnerServers = new Hashtable ();
      peers = newServersVector(peerServers);
      partners = newServersVector(partnerServers);
      agents = new Vector ();
      options = new Vector ();

      // Starts disconnected. Outside console mode this also runs the first SSDP discovery, which
      // blocks for about 3.5 seconds.
      DisableComponents ();

      // A failed home connection is only reported on standard error; the frame stays up with its
      // controls disabled.
      if (GUIisANSconsole)
        ConnectToServer(homeANShost, homeANSport);
    }


  public void addNotify () 
   {
        super.addNotify(); 

        // addNotify can run more than once over a frame's life. The flag limits the height
        // increase to the first call, so the frame does not grow by the menu bar height again each
        // time.
        if (mShown)
            return;

        // grow the frame so the menu bar does not eat into the content area
        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null) 
        {
            // Example: a 20-pixel menu bar turns the 543-pixel height into 563, leaving the
            // content area at its laid-out size.
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
            setSize(dimension);
        }

        mShown =  true;
    }

    private boolean mShown =  false;


  /**
   * Returns true for null, the empty string or whitespace only, such as "  ". Every input check in
   * this class goes through it.
   */
  private
  boolean isBlank (String value)
    {
      if (value == null)
        return true;
      if ((value.trim ()).length () == 0)
        return true;
      return false;
    }

    /**
     * True only after the three-argument constructor accepted its arguments. It keeps the JVM
     * alive on close, makes Disconnect, Shutdown and failed connects return to the home server,
     * and replaces SSDP discovery with the server's own peer list.
     */
    boolean GUIisANSconsole = false;
    /**
     * Identity of the home server. After a shutdown, the name is compared with ServerName to
     * decide between closing the frame and reconnecting.
     */
    String homeANSname = "";
    String homeANShost = "";
    int homeANSport = 0;
    
    /**
     * Parsed from the "version" reply on each connect, and 0.0 when the reply is not a number. At
     * 2.8 and above, "shutdown" and ":server" suffixes are used. Above 2.0, the older "@" suffix
     * forms are used. At 2.0 or below, no suffix is sent.
     */
    double version = 0.0;
    /**
     * Set only after a socket opened and the who/version exchange ran; cleared by CloseConnection.
     */
    boolean isConnected = false;

    /**
     * Cleared by close, so code holding this frame can poll isAlive to learn that the window is
     * gone.
     */
    boolean isAlive = true;

    /**
     * The single open connection. s is also the lock for every send-and-read exchange, so it must
     * be non-null while a command handler runs. CloseConnection nulls all three together.
     */
    Socket s = null;
    BufferedReader sin = null;
    PrintWriter sout = null;

    Hashtable peerServers;
    Hashtable partnerServers;
    Vector peers;
    Vector partners;
    /**
     * Agent names shown in AgentList. A listing replaces the vector, a successful register adds to
     * it and a successful unregister removes from it.
     */
    Vector agents;
    Vector options;

    /**
     * Copy of the No Push/Pull checkbox state, read when building register, unregister and lookup
     * commands.
     */
    boolean noPush = false;

    /**
     * Created on the first discovery outside console mode and reused afterwards. It stays null if
     * creation threw, so the next discovery tries again.
     */
    Discovery discoveryClient = null;

    /**
     * Kept so a second Help click brings the existing window forward instead of opening another,
     * and so close can shut it.
     */
    ansGUIframe2 GUIhelpScreen;


  public
  boolean isAlive ()
    {
      return isAlive;
    }


  void thisWindowClosing (WindowEvent e) 
    {
      close ();
    }


  public
  void ExitActionPerformed (ActionEvent e)
    {
      close ();
    }


  /**
   * Sends the shutdown command. In console mode it then closes this frame when the stopped server
   * was the home server, or else reconnects to the home server. Outside console mode the frame
   * just ends up disconnected.
   */
  public
  void TerminateActionPerformed (ActionEvent e)
    {
      // Read before TerminateServer, because that call reaches DisableComponents, which clears
      // ServerName.
      String lastANS = (ServerName.getText ()).trim ();
      TerminateServer ();
      // The else pairs with the inner if, so a name match closes the frame and any other name
      // reconnects to the home server.
      if (GUIisANSconsole)
        if ((lastANS != null) && (lastANS.equals (homeANSname)))
          close ();
        else
          ConnectToServer (homeANShost, homeANSport);
    }


  /**
   * The help window closes first, then isAlive drops and the server gets "bye"; only after that is
   * the frame hidden and disposed. In console mode the JVM keeps running; otherwise System.exit
   * ends the process here.
   */
  void close ()
    {
      if ((GUIhelpScreen != null) && (GUIhelpScreen.isActive))
        GUIhelpScreen.close ();
      isAlive = false;
      Disconnect ();
      setVisible (false);
      dispose ();
      if (!GUIisANSconsole)
        System.exit (0);
    }


  /**
   * Does nothing when not connected. Otherwise it says "bye", ignoring a send failure, and then
   * always closes the streams and the socket.
   */
  private
  void Disconnect ()
    {
      if (isConnected)
        synchronized (s)
        {
          try
            {
              sout.println ("bye");
              sout.flush ();
            }
          catch (Exception sayingBye)
            { }
          CloseConnection ();
        }
    }


  /**
   * Like Disconnect, but asks the server itself to stop. Version 2.8 and later receive "shutdown";
   * older or unparsed versions (0.0) receive "quit". For example, version 2.75 gets "quit".
   */
  private
  void TerminateServer ()
    {
      if (isConnected)
        synchronized (s)
        {
          try
            {
              if (version >= 2.8)
                sout.println ("shutdown");
              else
                sout.println ("quit");
              sout.flush ();
            }
          catch (Exception sayingShutdown)
            { }
          CloseConnection ();
        }
    }


  /**
   * Each close is tried on its own with errors swallowed, so one broken stream does not stop the
   * others from closing. Afterwards every connection field is null and the controls are disabled,
   * which also resets the lists.
   */
  private
  void CloseConnection ()
    {
      if (sin != null)
        {
          try
            { sin.close (); }
          catch (Exception e)
            { }
          sin = null;
        }
      if (sout != null)
        {
          try
            { sout.close (); }
          catch (Exception e)
            { }
          sout = null;
        }
      if (s != null)
        {
          try
            { s.close (); }
          catch (Exception e)
            { }
          s = null;
        }
      isConnected = false;
      DisableComponents ();
    }


  public
  void ConnectActionPerformed (ActionEvent e)
    {
      ConnectActionPerformed ();
    }


  /**
   * A left double click connects to the server the first click selected, because that click's
   * selection event already copied it into the New Server fields.
   */
  public
  void PeersMouseClicked (MouseEvent e)
    {
        if (((e.getModifiers () & InputEvent.BUTTON1_MASK) != 0) 
          && (e.getClickCount () == 2))
          ConnectActionPerformed ();
    }


  public
  void HierarchyMouseClicked (MouseEvent e)
    {
        if (((e.getModifiers () & InputEvent.BUTTON1_MASK) != 0) 
          && (e.getClickCount () == 2))
          ConnectActionPerformed ();
    }


  /**
   * Connects to the server described by the New Server fields. When host or port is blank but a
   * name is given, the name is looked up in the peer table, then in the partner table. If neither
   * has it, the tables are refreshed, from the connected server or from discovery, and searched
   * once more.
   */
  public
  void ConnectActionPerformed ()
    {
      boolean status = false;
      String name = (NewServerName.getText ()).trim ();
      String host = (NewServerHostname.getText ()).trim ();
      String port = (NewServerPort.getText ()).trim ();

      URL location = null;

      // Example: name "ans2" with empty host and port finds the URL stored under "ans2" and takes
      // its host name and port, so typing a server name is enough.
      if ((isBlank (host) || isBlank (port)) && (!isBlank (name)))
      {
        location = (URL)peerServers.get (name);
        if (location == null)
        {
          location = (URL)partnerServers.get (name);
        }
        if (location != null)
        {
          host = location.getHostName ();
          port = ""+location.getPort ();
        }

        if (location == null)
        {
          if (isConnected)
          {
            // These commands go to the server still connected, before ConnectToServer drops it;
            // each reply replaces its table.
            updatePeerList (SendANSConsoleCommand ("peers"));
            updateHierarchyList (SendANSConsoleCommand ("hierarchy"));
          }
          else
            updateDiscoveredPeers ();

          location = (URL)peerServers.get (name);
          if (location == null)
          {
            location = (URL)partnerServers.get (name);
          }
          if (location != null)
          {
            host = location.getHostName ();
            port = ""+location.getPort ();
          }
        }
      }

      // If host or port is still blank here, the call fails. A blank host is rejected by the int
      // overload, and a blank port fails to parse.
      status = ConnectToServer (host, port);
      if (status)
        {
          ServerCommandResponseText.setText ("Connection Request Completed Successfully.");
          ServerCommandResponseText.setCaretPosition (0);
        }
      else
        {
          // The message quotes the fields as typed, not the host and port found by the name
          // lookup.
          String response = "Connection Request to '"+NewServerName.getText ()
            +"' at host='"+NewServerHostname.getText ()
            +"' port='"+NewServerPort.getText ()
            +"' Failed.";
          // In console mode a failed attempt falls back to the home server. The previous
          // connection may already have been closed by the attempt.
          if (GUIisANSconsole)
            ConnectToServer (homeANShost, homeANSport);
          ServerCommandResponseText.setText (response);
          ServerCommandResponseText.setCaretPosition (0);
        }
    }


  /**
   * Clears the command line, then parses the port text. Non-numeric text such as "66a" clears the
   * displayed ServerPort and returns false without touching the connection.
   */
  public
  boolean ConnectToServer (String hostname, String port)
    {
      CommandToServer.setText ("");
      try
        {
          return ConnectToServer (hostname, Integer.parseInt (port));
        }
      catch (NumberFormatException nfe)
        {
          ServerPort.setText ("");
        }
      return false;
    }


  /**
   * Returns false before changing anything for a blank host or a port outside 1 to 65535.
   * Otherwise it drops any current connection first, so a failed attempt leaves the frame
   * disconnected. A wait cursor shows on the two server panels for the whole attempt.
   */
  public
  boolean ConnectToServer (String hostname, int port)
    {
      if ((isBlank (hostname)) || (port <= 0) || (port > 65535))
        return false;
      NewServer.setCursor (new Cursor (java.awt.Cursor.WAIT_CURSOR));
      KnownServers.setCursor (new Cursor (java.awt.Cursor.WAIT_CURSOR));
      Disconnect ();
      try
        {
          // The socket comes from TimedSocket.getSocket, given 5000. Reads then wait at most 3000
          // ms, the default that the command methods restore after changing it.
          s = TimedSocket.getSocket (hostname, port, 5000);
          s.setSoTimeout (3000);
          sin = new BufferedReader 
            (new InputStreamReader (s.getInputStream ()));
          sout = new PrintWriter (s.getOutputStream ());
          // The displayed host name is the reverse lookup of the connected address, or the text as
          // given if that lookup throws. The same value is copied into the New Server fields, so
          // they describe the server now connected.
          String host = hostname;
          try
          { host = InetAddress.getByName (s.getInetAddress ().getHostAddress ()).getHostName (); }
          catch (Exception Ehost)
          { }
          ServerHostname.setText (host);
          ServerHostname.setCaretPosition (0);
          NewServerHostname.setText (host);
          NewServerHostname.setCaretPosition (0);
          ServerPort.setText (""+port);
          NewServerPort.setText (""+port);
          // The "who" reply names the server. ServerName is later used in noPush suffixes and
          // compared with homeANSname. A failed exchange yields an empty name without ending the
          // connection.
          String name = SendANSConsoleCommand ("who");
          ServerName.setText (name);
          ServerName.setCaretPosition (0);
          NewServerName.setText (name);
          NewServerName.setCaretPosition (0);
          // Example: a reply of "2.8" gives 2.8, while "unknown" gives 0.0, which selects the
          // oldest command forms.
          String versionText = SendANSConsoleCommand ("version");
          try
          { version = (Double.valueOf (versionText)).doubleValue (); }
          catch (NumberFormatException nfe)
          { version = 0.0; }
          // Set only after both exchanges, which already used s; s is non-null at this point.
          // EnableComponents also clears the agent fields and both server tables.
          isConnected = true;
          EnableComponents ();
        }
      catch (Exception e)
        {
          System.err.println ("Problem connecting to "+hostname+":"+port);
          System.err.println (e);
          // Any exception, including a failed socket open, closes whatever was opened and disables
          // the controls; the result is then false.
          CloseConnection ();
        }
      NewServer.setCursor (new Cursor (java.awt.Cursor.DEFAULT_CURSOR));
      KnownServers.setCursor (new Cursor (java.awt.Cursor.DEFAULT_CURSOR));
      return isConnected;
    }


  /**
   * Uses the default reply wait of 3000 ms.
   */
  private
  String SendANSConsoleCommand (String command)
    {
      return SendANSConsoleCommand (command, 3000);
    }

  /**
   * Sends one command line and returns the first reply line, or an empty string when the command
   * is blank or the exchange fails. The reply, or the error text with any drained lines, is always
   * shown in the response area. A stream end without an error makes the reply null, which is
   * returned as is; the list parsers test for both null and the text "null".
   */
  private
  String SendANSConsoleCommand (String command, int timeout)
    {
      String response = "";
      boolean statusOK = true;

      // A blank command is neither sent nor locked on; the echo below still puts it in the command
      // line.
      if (isBlank (command))
        statusOK = false;

      CommandToServer.setText (command);
      CommandToServer.setCaretPosition (0);
      if (statusOK)
      {
        // Locking on s keeps this write and read from mixing with another exchange; s must be
        // non-null here.
        synchronized (s)
        {
          try
          {
            sout.println (command);
            sout.flush ();

            // The custom timeout applies only to this one read, for example 10000 ms for a lookup,
            // and 3000 ms is restored right after.
            s.setSoTimeout (timeout);
            response = sin.readLine ();
            s.setSoTimeout (3000);
          }
          catch (Exception excp)
          {
            response = "Error talking to Server: "+excp.toString ()+"\n";
            try
            {
              // drain whatever else the server sent until the short timeout hits
              s.setSoTimeout (500);
              // This loop ends only when a read throws, normally when 500 ms pass with no data,
              // or when the stream ends.
              // Everything drained this way is appended to the error text, and the call still
              // counts as failed.
              while (true)
              {
                String line = sin.readLine ();
                if (line == null)
                  throw new EOFException ();
                response += "\n"+line;
              }
            }
            catch (Exception ignore)
            { 
              try
              { s.setSoTimeout (3000); }
              catch (Exception sockExcp) {}
              // Reached after draining, so any failure makes the result empty even though the
              // drained text is displayed.
              statusOK = false;
            }
          }
        }
      }
      ServerCommandResponseText.setText (response);
      ServerCommandResponseText.setCaretPosition (0);
      if (statusOK)
        return response;
      return "";
    }


  /**
   * Runs after a successful connect. Besides enabling controls, it resets state: the agent fields
   * and list are emptied, No Push/Pull is unchecked, and both server tables are replaced by empty
   * ones. Previously discovered peers are therefore dropped until a list refresh.
   */
  private
  void EnableComponents ()
    {
      List.enableInputMethods (true);
      List.setEnabled (true);
      ListWildcardFilter.enableInputMethods (true);
      ListWildcardFilter.setEnabled (true);
      AgentList.enableInputMethods (true);
      AgentList.setEnabled (true);
      AddPeer.enableInputMethods (true);
      AddPeer.setEnabled (true);
      DelPeer.enableInputMethods (true);
      DelPeer.setEnabled (true);
      AddHierarchy.enableInputMethods (true);
      AddHierarchy.setEnabled (true);
      DelHierarchy.enableInputMethods (true);
      DelHierarchy.setEnabled (true);

      AgentName.setText ("");
      AgentHostname.setText ("");
      AgentPort.setText ("");
      AgentOptionsText.setText ("");
      AgentName.enableInputMethods (true);
      AgentName.setEnabled (true);
      AgentHostname.enableInputMethods (true);
      AgentHostname.setEnabled (true);
      AgentPort.enableInputMethods (true);
      AgentPort.setEnabled (true);
      AgentOptionsText.enableInputMethods (true);
      AgentOptionsText.setEnabled (true);
      agents = new Vector ();
      AgentList.setListData (agents);
      Unregister.enableInputMethods (true);
      Unregister.setEnabled (true);
      LookUp.enableInputMethods (true);
      LookUp.setEnabled (true);
      Register.enableInputMethods (true);
      Register.setEnabled (true);
      NoPushPull.setSelected (false);
      NoPushPull.enableInputMethods (true);
      NoPushPull.setEnabled (true);
      // Pairs with the removeNotify call in DisableComponents.
      NoPushPull.addNotify ();

      peerServers = new Hashtable ();
      peers = newServersVector (peerServers);
      Peers.setListData (peers);
      Peers.enableInputMethods (true);
      Peers.setEnabled (true);

      partnerServers = new Hashtable ();
      partners = newServersVector (partnerServers);
      Hierarchy.setListData (partners);
      Hierarchy.enableInputMethods (true);
      Hierarchy.setEnabled (true);

      GetPeers.enableInputMethods (true);
      GetPeers.setEnabled (true);
      GetHierarchy.enableInputMethods (true);
      GetHierarchy.setEnabled (true);
      ReDiscover.enableInputMethods (true);
      ReDiscover.setEnabled (true);

      CommandToServer.setText ("");
      CommandToServer.enableInputMethods (true);
      CommandToServer.setEnabled (true);
      ServerCommandResponseText.setText ("");
      ServerCommandResponseText.enableInputMethods (true);
      ServerCommandResponseText.setEnabled (true);

      Terminate.enableInputMethods (true);
      Terminate.setEnabled (true);
      Exit.enableInputMethods (true);
      Exit.setEnabled (true);
      Disconnect.enableInputMethods (true);
      Disconnect.setEnabled (true);
      HelpANSconsole.enableInputMethods (true);
      HelpANSconsole.setEnabled (true);
      ServerStatus.enableInputMethods (true);
      ServerStatus.setEnabled (true);
      HelpANSStartup.enableInputMethods (true);
      HelpANSStartup.setEnabled (true);
    }

    /**
     * Runs at start and on every disconnect. It clears the connected-server fields, resets the
     * filter to "all" and disables the connection-bound controls. Exit, ReDiscover, Connect, the
     * New Server fields and Graphical Manager HELP are left alone, so a new connection or
     * discovery is still possible.
     */
    private
    void DisableComponents ()
    {
      ServerName.setText ("");
      ServerHostname.setText ("");
      ServerPort.setText ("");
      List.enableInputMethods (false);
      List.setEnabled (false);
      ListWildcardFilter.setText ("all");
      ListWildcardFilter.enableInputMethods (false);
      ListWildcardFilter.setEnabled (false);
      AgentList.enableInputMethods (false);
      AgentList.setEnabled (false);
      AddPeer.enableInputMethods (false);
      AddPeer.setEnabled (false);
      DelPeer.enableInputMethods (false);
      DelPeer.setEnabled (false);
      AddHierarchy.enableInputMethods (false);
      AddHierarchy.setEnabled (false);
      DelHierarchy.enableInputMethods (false);
      DelHierarchy.setEnabled (false);

      AgentName.setText ("");
      AgentHostname.setText ("");
      AgentPort.setText ("");
      AgentOptionsText.setText ("");
      AgentName.enableInputMethods (false);
      AgentName.setEnabled (false);
      AgentHostname.enableInputMethods (false);
      AgentHostname.setEnabled (false);
      AgentPort.enableInputMethods (false);
      AgentPort.setEnabled (false);
      AgentOptionsText.enableInputMethods (false);
      AgentOptionsText.setEnabled (false);
      agents = new Vector ();
      AgentList.setListData (agents);
      Unregister.enableInputMethods (false);
      Unregister.setEnabled (false);
      LookUp.enableInputMethods (false);
      LookUp.setEnabled (false);
      Register.enableInputMethods (false);
      Register.setEnabled (false);
      // Unchecking the box through its model fires the change listener, which resets noPush
      // whenever it was set.
      NoPushPull.setSelected (false);
      NoPushPull.enableInputMethods (false);
      NoPushPull.setEnabled (false);
      NoPushPull.removeNotify ();


      // Outside console mode the peer list stays enabled and is refilled by SSDP discovery, so a
      // server can be picked without a connection. In console mode the list is emptied and
      // disabled.
      if (!GUIisANSconsole)
        updateDiscoveredPeers ();
      else
        {
          peerServers = new Hashtable ();
          peers = newServersVector (peerServers);
          Peers.setListData (peers);
          Peers.enableInputMethods (false);
          Peers.setEnabled (false);
        }

      // The hierarchy list is always emptied and disabled, because its partners come only from a
      // connected server.
      partnerServers = new Hashtable ();
      partners = newServersVector (partnerServers);
      Hierarchy.setListData (partners);
      Hierarchy.enableInputMethods (false);
      Hierarchy.setEnabled (false);

      GetPeers.enableInputMethods (false);
      GetPeers.setEnabled (false);
      GetHierarchy.enableInputMethods (false);
      GetHierarchy.setEnabled (false);

      CommandToServer.setText ("");
      CommandToServer.enableInputMethods (false);
      CommandToServer.setEnabled (false);
      ServerCommandResponseText.setText ("");
      ServerCommandResponseText.enableInputMethods (false);
      ServerCommandResponseText.setEnabled (false);

      Terminate.enableInputMethods (false);
      Terminate.setEnabled (false);
      Disconnect.enableInputMethods (false);
      Disconnect.setEnabled (false);
      HelpANSconsole.enableInputMethods (false);
      HelpANSconsole.setEnabled (false);
      ServerStatus.enableInputMethods (false);
      ServerStatus.setEnabled (false);
      HelpANSStartup.enableInputMethods (false);
      HelpANSStartup.setEnabled (false);
    }


  /**
   * In console mode, Disconnect means returning to the home server, which itself drops the current
   * connection. Otherwise the frame simply disconnects.
   */
  public
  void DisconnectActionPerformed (ActionEvent e)
    {
      if (GUIisANSconsole)
        ConnectToServer (homeANShost, homeANSport);
      else
        Disconnect ();
    }


  /**
   * Copies the selected peer into the New Server fields. Only events flagged as adjusting are
   * handled, as a mouse press in the list produces them; an event with the flag false changes
   * nothing.
   */
  public
  void PeersValueChanged (ListSelectionEvent e) 
    {
      if ((e.getValueIsAdjusting ()) && (e.getFirstIndex () >= 0))
      {
        String entry = (String)Peers.getSelectedValue ();
        if (isBlank (entry))
    	    return;
        URL url = new URL (entry);

        // Name source order: the "name" query value, then the path, then the file. This matches
        // how updateDiscoveredPeers stores names, while updatePeerList checks the path first.
        String name = url.getQueryValue ("name");
        if (isBlank (name))
    	    name = url.getPath ();
        if (isBlank (name))
    	    name = url.getFile ();
    
        NewServerName.setText (name);
        NewServerName.setCaretPosition (0);
        NewServerHostname.setText (url.getHostName ());
        NewServerHostname.setCaretPosition (0);
        NewServerPort.setText (""+url.getPort ());
      }
    }


  /**
   * Same as PeersValueChanged for the Hierarchy list. Both write the same New Server fields, so
   * the list clicked last wins.
   */
  public
  void HierarchyValueChanged (ListSelectionEvent e) 
    {
      if ((e.getValueIsAdjusting ()) && (e.getFirstIndex () >= 0))
      {
        String entry = (String)Hierarchy.getSelectedValue ();
        if (isBlank (entry))
    	    return;
        URL url = new URL (entry);

        String name = url.getQueryValue ("name");
        if (isBlank (name))
    	    name = url.getPath ();
        if (isBlank (name))
    	    name = url.getFile ();
    
        NewServerName.setText (name);
        NewServerName.setCaretPosition (0);
        NewServerHostname.setText (url.getHostName ());
        NewServerHostname.setCaretPosition (0);
        NewServerPort.setText (""+url.getPort ());
      }
    }


  /**
   * Asks the connected server to add the New Server entry to its peer list. All three fields are
   * required and are used untrimmed.
   */
  public
  void AddPeerActionPerformed (ActionEvent e)
    {
      String name = NewServerName.getText ();
      String host = NewServerHostname.getText ();
      String port = NewServerPort.getText ();

      if ((isBlank (name)) || (isBlank (host)) || (isBlank (port)))
        {
          CommandToServer.setText ("");
          ServerCommandResponseText.setText 
            ("Incomplete New Server Information.");
          return;
        }

      // Example: name "ans2", host "h2" and port "6677" send "peers ans2 h2:6677". The reply is
      // parsed as the server's updated peer list.
      String command = "peers "+name+" "+host+":"+port;
      String response = "";
      
      response = SendANSConsoleCommand (command);

      updatePeerList (response);
    }

  public
  void AddHierarchyActionPerformed (ActionEvent e)
    {
      String name = NewServerName.getText ();
      String host = NewServerHostname.getText ();
      String port = NewServerPort.getText ();

      if ((isBlank (name)) || (isBlank (host)) || (isBlank (port)))
        {
          CommandToServer.setText ("");
          ServerCommandResponseText.setText 
            ("Incomplete New Server Information.");
          return;
        }

      String command = "hierarchy "+name+" "+host+":"+port;
      String response = "";
      
      response = SendANSConsoleCommand (command);

      updateHierarchyList (response);
    }

  /**
   * Removal sends only the name, for example "peers ans2"; host and port are ignored.
   */
  public
  void DelPeerActionPerformed (ActionEvent e)
    {
      String name = NewServerName.getText ();

      if (isBlank (name))
        {
          CommandToServer.setText ("");
          ServerCommandResponseText.setText ("Missing Peer Server Name.");
          return;
        }

      String command = "peers "+name;
      String response = "";
      
      response = SendANSConsoleCommand (command);

      updatePeerList (response);
    }

  public
  void DelHierarchyActionPerformed (ActionEvent e)
    {
      String name = NewServerName.getText ();

      if (isBlank (name))
        {
          CommandToServer.setText ("");
          ServerCommandResponseText.setText ("Missing Partner Server Name.");
          return;
        }

      String command = "hierarchy "+name;
      String response = "";
      
      response = SendANSConsoleCommand (command);

      updateHierarchyList (response);
    }



  /**
   * A bare "peers" asks for the current list. A failed exchange returns an empty string, which
   * empties the displayed list.
   */
  public
  void GetPeersActionPerformed (ActionEvent e)
    {
      String command = "peers";
      String response = "";
      
      response = SendANSConsoleCommand (command);
      updatePeerList (response);
    }


  public
  void GetHierarchyActionPerformed (ActionEvent e)
    {
      String command = "hierarchy";
      String response = "";
      
      response = SendANSConsoleCommand (command);
      updateHierarchyList (response);
    }


  /**
   * When connected, the server is asked to rediscover and its one-line reply is shown, but the
   * lists are not refreshed until Update List is used. When disconnected, only standalone mode
   * searches, through SSDP; in console mode nothing happens.
   */
  public
  void ReDiscoverActionPerformed (ActionEvent e)
    {
      if (isConnected)
        SendANSConsoleCommand ("rediscover");
      else if (!GUIisANSconsole)
        updateDiscoveredPeers ();
    }


  /**
   * Refreshes the peer table from SSDP results for the service type "retsina:AgentNameServer". It
   * blocks the calling thread while it waits. The table is replaced only when at least one service
   * was found, so an empty search keeps the previous peers.
   */
  private
  void updateDiscoveredPeers ()
    {
      if (GUIisANSconsole)
        return;

      boolean isFirstTime = false;
      if (discoveryClient == null)
        try
          {
            isFirstTime = true;
            // The client name includes the current time in milliseconds, so separate runs get
            // different names.
            discoveryClient = new SSDP ("ansGUI"+System.currentTimeMillis (), 
              "retsina:AgentNameServer", true, 0);
          }
        catch (Exception cantDiscover)
          { discoveryClient = null; }
      if (discoveryClient != null)
        {
          Enumeration services = null;
          try
            { 
              discoveryClient.findServices ("retsina:AgentNameServer");
              // Results are read only after a fixed wait: 1 second, plus 2.5 seconds more the
              // first time after creating the client, so 3.5 seconds in all.
              try { Thread.sleep (1000); } catch (Exception interrupted) {}
              if (isFirstTime)
                { try { Thread.sleep (2500); } catch (Exception interrupted) {} }

              services = discoveryClient.getServicesFound ("retsina:AgentNameServer");
            }
          catch (Exception probWdiscovery)
            { }
          if ((services != null) && (services.hasMoreElements ()))
            {
              peerServers = new Hashtable ();
              while (services.hasMoreElements ())
                {
                  try
                    {
                      ServiceInfo si = (ServiceInfo)services.nextElement ();
                      URL url = si.toURL ();
                      String name = url.getQueryValue ("name");
                      if (isBlank (name))
                        name = url.getPath ();
                      if (isBlank (name))
                        name = url.getFile ();
                      if (!isBlank (name))
                        {
                          // Example: "uuid:ans7" becomes "ans7", which is both the table key and
                          // the displayed name.
                          if (name.startsWith ("uuid:"))
                            name = name.substring (5);
                          // The URL is rewritten so the path and the "name" query value both hold
                          // the name, protocol and file are cleared, and the query keeps only the
                          // name. Its string form is what appears in the Peers list.
                          url.setPath (name);
                          url.setFile ("");
                          url.setProtocol ("");
                          url.setQuery ("");
                          url.setQueryValue ("name", name);
                          peerServers.put (name, url);
                        }
                    }
                  catch (Exception probWurl)
                    { }
                }
              // Entries that throw are skipped, and for duplicate names the last one seen is kept.
              Peers.setSelectedIndex (0);
              peers = newServersVector (peerServers);
              Peers.setListData (peers);
              PeersScrollPane.getViewport ().setViewPosition (new Point (0, 0));
            }
        }
    }


  /**
   * Rebuilds the peer table from a reply such as "url1, url2". Tokens split on commas and spaces,
   * blank tokens and the word "null" are skipped, and a null or "null" message yields an empty
   * list. Each entry is keyed by its path, else its file, else its "name" query value. A later
   * entry with the same name replaces an earlier one.
   */
  public
  void updatePeerList (String message)
    {
      peerServers =   new Hashtable ();
      peers = new Vector ();

      if ((message == null) || (message.equals ("null")))
        { }
      else
        {
          StringTokenizer st = new StringTokenizer (message, ", ");
          while (st.hasMoreElements ())
            {
              String entry = (String)st.nextElement ();
              if ((isBlank (entry)) || (entry.equals ("null")))
        	      continue;
              URL url = new URL (entry);
              peers.addElement (entry);
              String ANSname = url.getPath ();
              if (isBlank (ANSname))
        	      ANSname = url.getFile ();
              if (isBlank (ANSname))
        	      ANSname = url.getQueryValue ("name");
              if (isBlank (ANSname))
        	      continue;  // skip entries without a server name
              peerServers.put (ANSname, url);
            }
        }

      // The list shows the table's URL strings in Hashtable enumeration order, which is neither
      // reply order nor sorted, and scrolls back to the top.
      Peers.setSelectedIndex (0);
      peers = newServersVector (peerServers);
      Peers.setListData (peers);
      PeersScrollPane.getViewport ().setViewPosition (new Point (0, 0));
    }


  /**
   * Same parsing as updatePeerList, applied to the hierarchy partners.
   */
  public
  void updateHierarchyList (String message)
    {
      partnerServers =  new Hashtable ();
      partners = new Vector ();

      if ((message == null) || (message.equals ("null")))
        { }
      else
        {
          StringTokenizer st = new StringTokenizer (message, ", ");
          while (st.hasMoreElements ())
            {
              String entry = (String)st.nextElement ();
              if ((isBlank (entry)) || (entry.equals ("null")))
        	      continue;
              URL url = new URL (entry);
              partners.addElement (entry);
              String ANSname = url.getPath ();
              if (isBlank (ANSname))
        	      ANSname = url.getFile ();
              if (isBlank (ANSname))
        	      ANSname = url.getQueryValue ("name");
              if (isBlank (ANSname))
        	      continue;  // skip entries without a server name
              partnerServers.put (ANSname, url);
            }
        }

      Hierarchy.setSelectedIndex (0);
      partners = newServersVector (partnerServers);
      Hierarchy.setListData (partners);
      HierarchyScrollPane.getViewport ().setViewPosition (new Point (0, 0));
    }


  /**
   * Returns the string form of every URL in the table, in key enumeration order; a null table
   * gives an empty vector. Keys must be Strings and values URLs, as every put in this class
   * ensures.
   */
  private
  Vector newServersVector (Hashtable table)
    {
      Vector serverValues = new Vector ();

      Enumeration serverNames = null;
      if (table != null)
        serverNames = table.keys ();
      if (serverNames != null)
        {
          while (serverNames.hasMoreElements ())
          {
            serverValues.addElement 
              (((URL)table.get ((String)serverNames.nextElement ())).toString ());
          }
          return serverValues;
        }
      return serverValues;
    }


  /**
   * Enter in the New Server fields does nothing; only the buttons act on them.
   */
  public
  void NewServerPortActionPerformed (ActionEvent e)
    {
    }


  public
  void NewServerHostnameActionPerformed (ActionEvent e)
    {
    }


  public
  void NewServerNameActionPerformed (ActionEvent e)
    {
    }


  /**
   * Enter in the agent name field performs a lookup.
   */
  public
  void AgentNameActionPerformed (ActionEvent e)
    {
      LookUpActionPerformed ();
    }


  public
  void AgentHostnameActionPerformed (ActionEvent e)
    {
    }


  public
  void AgentPortActionPerformed (ActionEvent e)
    {
    }


  /**
   * Registers the agent described by the Agent fields. Name and host are required. A blank or
   * invalid port is passed on as -1. Only the exact reply "success" adds the name to the agent
   * list, and only once.
   */
  public
  void RegisterActionPerformed (ActionEvent e)
    {
      String name = AgentName.getText ().trim ();
      String host = AgentHostname.getText ().trim ();
      String port = AgentPort.getText ().trim ();
      // Each options line becomes one query pair, so "a=1\nb=2" turns into "a=1&b=2".
      String opts = (AgentOptionsText.getText ().trim ()).replace ('\n', '&');

      if (isBlank (name)
        || isBlank (host))
        {
          CommandToServer.setText ("register ????");
          ServerCommandResponseText.setText ("Incomplete Agent Information.");
          return;
        }

      int portNum = -1;
      try
        { portNum = (Integer.valueOf (port)).intValue (); }
      catch (Exception badPort)
        { }
      URL url = new URL (host);
      if (isBlank (url.getProtocol ()))
        url.setProtocol ("tcp");
      if (url.getPort () < 1)
        url.setPort (portNum);
      else
        AgentPort.setText (""+url.getPort ());
      if (isBlank (url.getQuery ()))
        url.setQuery (opts);
      else
        AgentOptionsText.setText 
          ((url.getQuery ().trim ()).replace ('&', '\n'));

      // With noPush set, version 2.8 and later append ":" and the connected server's name.
      // Versions above 2.0 append "@ansGUIconsole(", this machine's host name and ")". Version 2.0
      // and below add nothing. Example: version 2.5 and agent "a1" give "register
      // a1@ansGUIconsole(myhost) " followed by the URL.
      String command = "register "+name;
      if (noPush)
        if (version >= 2.8)
          command += ":"+ServerName.getText ();
        else if (version > 2.0)
          {
            command += "@ansGUIconsole(";
            try
            { command += InetAddress.getLocalHost ().getHostName (); }
            catch (Exception gettingName) { }
            command += ")";
          }
      command += " "+(url.toString ());
      String response = "";
      
      response = SendANSConsoleCommand (command);

      // Any other reply, including the empty string from a failure, leaves the agent list
      // unchanged.
      if ("success".equals (response))
        if (!agents.contains (name))
          {
            agents.addElement (name);
            AgentList.setListData (agents);
          }
    }


  /**
   * Unregisters by name, with the same noPush suffix rules as RegisterActionPerformed. The host is
   * optional; when given, a URL is built from the fields exactly as for registering and appended.
   * A "success" reply removes the name from the agent list.
   */
  public
  void UnregisterActionPerformed (ActionEvent e)
    {
      String name = AgentName.getText ().trim ();
      String host = AgentHostname.getText ().trim ();
      String port = AgentPort.getText ().trim ();
      String opts = (AgentOptionsText.getText ().trim ()).replace ('\n', '&');

      if (isBlank (name))
        {
          CommandToServer.setText ("unregister ????");
          ServerCommandResponseText.setText ("Incomplete Agent Information.");
          return;
        }

      String command = "unregister "+name;
      if (noPush)
        if (version >= 2.8)
          command += ":"+ServerName.getText ();
        else if (version > 2.0)
          {
            command += "@ansGUIconsole(";
            try
            { command += InetAddress.getLocalHost ().getHostName (); }
            catch (Exception gettingName) { }
            command += ")";
          }

      if (!isBlank (host))
        {
          int portNum = -1;
          try
            { portNum = (Integer.valueOf (port)).intValue (); }
          catch (Exception badPort)
            { }
          URL url = new URL (host);
          if (isBlank (url.getProtocol ()))
            url.setProtocol ("tcp");
          if (url.getPort () < 1)
            url.setPort (portNum);
          else
            AgentPort.setText (""+url.getPort ());
          if (isBlank (url.getQuery ()))
            url.setQuery (opts);
          else
            AgentOptionsText.setText 
              ((url.getQuery ().trim ()).replace ('&', '\n'));
          command += " "+(url.toString ());
        }

      String response = "";
      
      response = SendANSConsoleCommand (command);

      if ("success".equals (response))
        {
          agents.removeElement (name);
          AgentList.setListData (agents);
        }
    }


  public
  void LookUpActionPerformed (ActionEvent e)
    {
      LookUpActionPerformed ();
    }


  /**
   * Looks up the agent name and fills the Agent fields from the returned URL. Host, port and
   * options are cleared first, so a failed or rejected lookup leaves them empty while the name
   * stays as typed.
   */
  public
  void LookUpActionPerformed ()
    {
      String name = AgentName.getText ();

      if (isBlank (name))
        {
          CommandToServer.setText ("lookup ????");
          ServerCommandResponseText.setText ("Missing Agent Name to Look Up.");
          return;
        }

      String command = "lookup "+(name.trim ());
      // The noPush suffix is ":server" from version 2.8, "@server" above 2.0, and absent
      // otherwise. For example, version 2.5 on server "ans1" gives "lookup a1@ans1".
      if (noPush)
        if (version >= 2.8)
          command += ":"+ServerName.getText ();
        else if (version > 2.0)
          command += "@"+ServerName.getText ();
      
      AgentInformation.setCursor 
        (new Cursor (java.awt.Cursor.WAIT_CURSOR));
      CurrentServerInformation.setCursor 
        (new Cursor (java.awt.Cursor.WAIT_CURSOR));
      String response = "";
      // Waits up to 10000 ms for the reply instead of the 3000 ms default, with wait cursors shown
      // meanwhile.
      response = SendANSConsoleCommand (command, 10000);
      AgentInformation.setCursor 
        (new Cursor (java.awt.Cursor.DEFAULT_CURSOR));
      CurrentServerInformation.setCursor 
        (new Cursor (java.awt.Cursor.DEFAULT_CURSOR));

      AgentHostname.setText ("");
      AgentPort.setText ("");
      AgentOptionsText.setText ("");

      // These replies count as not found: empty (which includes every failed exchange), "sorry",
      // "fail", or text starting with "Error " or "ERROR: ". Anything else is parsed as a URL.
      if ((isBlank (response)) 
	|| (response.equals ("sorry")) || (response.equals ("fail"))
	|| (response.startsWith ("Error ")) || (response.startsWith ("ERROR: ")))
        return;

      URL responseURL = new URL (response);
      if (responseURL == null)
        return;

      // A port outside 1 to 65535 also counts as not found, and the cleared fields stay empty.
      int port = responseURL.getPort ();
      if ((port < 1) || (port > 65535))
        return;

      // The name shown is the "name" query value, else the path, so it may differ from what was
      // typed.
      String temp = responseURL.getQueryValue ("name");
      if (isBlank (temp))
        temp = responseURL.getPath ();
      AgentName.setText (temp);
      AgentName.setCaretPosition (0);
      AgentHostname.setText (responseURL.getHostName ());
      AgentHostname.setCaretPosition (0);
      AgentPort.setText (""+port);
      String queryString = responseURL.getQuery ();
      if (queryString == null)
        queryString = "";
      // Query pairs go back to one per line, so "a=1&b=2" shows as two lines.
      AgentOptionsText.setText (queryString.replace ('&', '\n'));
      AgentOptionsText.setCaretPosition (0);
      AgentOptions.getViewport ().setViewPosition (new Point (0, 0));
    }


  /**
   * A left double click looks up the name that the first click copied into AgentName.
   */
  public
  void AgentListMouseClicked (MouseEvent e)
    {
        if (((e.getModifiers () & InputEvent.BUTTON1_MASK) != 0) 
          && (e.getClickCount () == 2))
          LookUpActionPerformed ();
    }


  /**
   * Lists the agent names matching the filter text, "list all" by default. The reply is split on
   * commas and spaces, blanks and "null" are dropped, and the result replaces the agent list, so a
   * failure empties it.
   */
  public
  void ListActionPerformed (ActionEvent e)
    {
      String wildcard = ListWildcardFilter.getText ();
      String command = "list "+wildcard;
      String response = "";
      
      response = SendANSConsoleCommand (command);

      StringTokenizer st = new StringTokenizer ((response == null) ? "" : response, ", ");
      agents = new Vector ();
      while (st.hasMoreElements ())
        {
          String entry = (String)st.nextElement ();
          if ((isBlank (entry)) || (entry.equals ("null")))
            continue;
          agents.addElement (entry);
        }
      AgentList.setListData (agents);
      AgentsScrollPane.getViewport ().setViewPosition (new Point (0, 0));
    }


  public
  void ListWildcardFilterActionPerformed (ActionEvent e)
    {
      ListActionPerformed (e);
    }


  /**
   * Keeps noPush equal to the checkbox, which the command builders read instead of the component.
   */
  public
  void NoPushPullStateChanged (ChangeEvent e)
    {
      noPush = NoPushPull.isSelected ();
    }


  /**
   * Status, console help and startup help all use the multi-line reader, because their replies
   * span several lines.
   */
  public
  void ServerStatusActionPerformed (ActionEvent e)
    {
      String command = "status";
      performCommandWithMultiLineOutput (command);
    }


  /**
   * Copies the selected name into AgentName and clears host, port and options, so another agent's
   * details are not registered under this name. Like the server lists, it handles only adjusting
   * events.
   */
  public 
  void AgentListValueChanged(ListSelectionEvent e) 
    {
      if ((e.getValueIsAdjusting ()) && (e.getFirstIndex () >= 0))
      {
        String selectedName = (String)AgentList.getSelectedValue ();
        if (isBlank (selectedName))
        {
          return;
        }
        AgentName.setText (selectedName.trim ());
        AgentName.setCaretPosition (0);
        AgentHostname.setText ("");
        AgentPort.setText ("");
        AgentOptionsText.setText ("");
      }
    }


  public
  void HelpANSconsoleActionPerformed (ActionEvent e)
    {
      String command = "help";
      performCommandWithMultiLineOutput (command);
    }


  /**
   * Reuses the help window while it reports itself active, bringing it to the front; otherwise it
   * builds a new one. Errors are printed, and the cursors are restored either way.
   */
  public
  void HelpGUIActionPerformed (ActionEvent e)
    {
      HelpGUI.setCursor (new Cursor (java.awt.Cursor.WAIT_CURSOR));
      GUIcontrols.setCursor (new Cursor (java.awt.Cursor.WAIT_CURSOR));
      try
      {
        if ((GUIhelpScreen != null) && (GUIhelpScreen.isActive))
          GUIhelpScreen.toFront ();
        else
          {
            GUIhelpScreen = new ansGUIframe2 ();
            GUIhelpScreen.initComponents();
            GUIhelpScreen.setVisible(true);
          }
      }
      catch (Exception ex)
      {
        System.err.println ("Unanticipated error opening Help Screen:");
        System.err.println (ex);
      }
      HelpGUI.setCursor (new Cursor (java.awt.Cursor.DEFAULT_CURSOR));
      GUIcontrols.setCursor (new Cursor (java.awt.Cursor.DEFAULT_CURSOR));
    }


  public
  void HelpANSStartupActionPerformed (ActionEvent e)
    {
      String command = "startup";
      performCommandWithMultiLineOutput (command);
    }


  /**
   * Enter in the command line sends the typed text as a raw console command and shows every reply
   * line.
   */
  public
  void CommandToServerActionPerformed (ActionEvent e)
    {
      String command = CommandToServer.getText ().trim ();
      performCommandWithMultiLineOutput (command);
    }


  /**
   * Sends one command and gathers its whole reply. The first line waits up to the socket's current
   * timeout, normally 3000 ms. Further lines are read until 500 ms pass without data or the stream
   * ends. Lines that arrive after that gap stay unread and are taken as the start of the next
   * reply. Blank commands are ignored, and nothing is returned; the text is only displayed.
   */
  public 
  void performCommandWithMultiLineOutput (String cmd)
    {
      if (isBlank (cmd))
        return;

      String command = cmd.trim ();
      CommandToServer.setText (command);
      CommandToServer.setCaretPosition (0);
      String response;
      synchronized (s)
      {
        try
        {
          sout.println (command);
          sout.flush ();
          response = sin.readLine ();
          // keep reading lines until the short timeout signals the end of output
          s.setSoTimeout (500);
          try
          {
            while (true)
            {
              String line = sin.readLine ();
              if (line == null)
                throw new EOFException ();
              response += "\n"+line;
            }
          }
          catch (Exception ignore)
          { s.setSoTimeout (3000); }
        }
        catch (Exception excp)
        {
          // On failure the error text is shown, followed by anything still arriving within 500 ms
          // gaps.
          response = "Error talking to Server: "+excp.toString ()+"\n";
          try
          {
            s.setSoTimeout (500);
            while (true)
            {
              String line = sin.readLine ();
              if (line == null)
                throw new EOFException ();
              response += "\n"+line;
            }
          }
          catch (Exception ignore)
          { 
            try
            { s.setSoTimeout (3000); }
            catch (Exception sockExcp) {}
          }
        }
      }
      ServerCommandResponseText.setText (response);
      ServerCommandResponseText.setCaretPosition (0);
    }


  /**
   * Repaints the component the pointer has left.
   */
  public
  void AgentListMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void PeersMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void HierarchyMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void NewServerNameMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void NewServerHostnameMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void NewServerPortMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void AgentNameMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void AgentHostnameMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void AgentPortMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void AgentOptionsTextMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void ListWildcardFilterMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void CommandToServerMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  public
  void ServerCommandResponseTextMouseExited (MouseEvent e)
    {
      e.getComponent ().repaint ();
    }


  /**
   * Repaints the whole frame when the pointer leaves it.
   */
  public
  void thisMouseExited (MouseEvent e)
    {
      repaint ();
    }

}
