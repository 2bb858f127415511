package EDU.cmu.softagents.misc.KQMLParser;

import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.Location;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.misc.ANS.ANSClient.Status;
import EDU.cmu.softagents.util.Paneling;
import EDU.cmu.softagents.util.ix;
import EDU.cmu.softagents.util.okdialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Window for composing KQML messages, sending them through an ANS and
 * showing the messages received.
 */
public class KQMLMessageSenderGUI extends Frame implements Runnable {

    KMS_subpanel kms_sp;
    KQML_subpanel kqml_sp;
    Message_subpanel dmesg_sp;
    Message_subpanel rmesg_sp;
    Server_subpanel serv_sp;
    Control_subpanel ctrl_sp;
    //some state
    ANSClientInterface comm;
    ServerSocket listen_socket;

    String font_name;
    int font_size;
    String default_server;

    public KQMLMessageSenderGUI() {
        this(null, 12, "Dialog");
    }

    public KQMLMessageSenderGUI(String default_server) {
        this(default_server, 12, "Dialog");
    }

    public KQMLMessageSenderGUI(int font_size) {
        this(null, font_size, "Dialog");
    }

    public KQMLMessageSenderGUI(String default_server, int font_size) {
        this(default_server, font_size, "Dialog");
    }

    public KQMLMessageSenderGUI(int font_size, String font_name) {
        this(null, font_size, font_name);
    }

    public KQMLMessageSenderGUI(String default_server, int font_size, String font_name) {
        super("KQML Message Sender");
        GridBagConstraints gbc = new GridBagConstraints();

        GridBagLayout gbl1 = new GridBagLayout();
        GridBagLayout gbl3 = new GridBagLayout();
        GridBagLayout gbl5 = new GridBagLayout();
        Panel p1 = new Panel(gbl3);
        Panel p3 = new Panel(gbl5);
        setLayout(gbl1);
        setBackground(ix.BACKGROUND);
        setFont(new Font(font_name, Font.PLAIN, font_size));
        this.font_name = font_name;
        this.font_size = font_size;
        this.default_server = default_server;
        //construct subpanels and add them in appropriately
        ctrl_sp = new Control_subpanel(this);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        kms_sp = new KMS_subpanel(this);
        gbl3.setConstraints(kms_sp, gbc);
        p1.add(kms_sp);

        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.weighty = 0.8;
        gbc.gridheight = GridBagConstraints.RELATIVE;
        kqml_sp = new KQML_subpanel(this);
        gbl3.setConstraints(kqml_sp, gbc);
        p1.add(kqml_sp);

        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weighty = 0.1;
        serv_sp = new Server_subpanel(this);
        gbl3.setConstraints(serv_sp, gbc);
        p1.add(serv_sp);

        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbl1.setConstraints(p1, gbc);
        add(p1);

        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.weighty = 0.5;
        gbc.fill = GridBagConstraints.BOTH;
        rmesg_sp = new Message_subpanel(this, "Messages Received");
        gbl5.setConstraints(rmesg_sp, gbc);
        p3.add(rmesg_sp);

        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridheight = GridBagConstraints.RELATIVE;
        dmesg_sp = new Message_subpanel(this, "Debugging Messages");
        gbl5.setConstraints(dmesg_sp, gbc);
        p3.add(dmesg_sp);

        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl5.setConstraints(ctrl_sp, gbc);
        p3.add(ctrl_sp);

        gbc.gridx = -1;
        gbc.gridy = 0;
        gbc.weighty = 1.0;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        gbl1.setConstraints(p3, gbc);
        add(p3);

        // I use TAOutputStream to redirect the stdout (system.out) to a TextArea
        // use PrintStream to encapsulate the TAOutputStream
        // using dmesg_sp (the debugging message sub-panel) may not be the best ->
        // (maybe we can actually add a new sub-panel for only redirected stdout). 
        TAOutputStream taout = new TAOutputStream(this, dmesg_sp.core);
        PrintStream pout = new PrintStream(taout, true);
        System.setErr(pout);
        System.setOut(pout);
    }

    public static String endOfTransmissionHACK = "\u0004";
    public static char[] endOfTransmissionCharsHACK = endOfTransmissionHACK.toCharArray();

    public static boolean DEBUG = true;
    public static int SLEEPTICKS = 100;

    public static class Connection extends java.lang.Thread {

        protected Socket client;
        protected BufferedInputStream bin;
        ANSClientInterface comm;
        private final KQMLMessageSenderGUI qmlms;

        public Connection(KQMLMessageSenderGUI qmlms, java.net.Socket client_socket, ANSClientInterface comm) {
            this.qmlms = qmlms;

            System.out.println("Got a new connection");

            client = client_socket;
            this.comm = comm;
            try {
                bin = new BufferedInputStream(client.getInputStream());
            } catch (IOException e) {
                try {
                    client.close();
                } catch (IOException e1) {
                    System.err.println(e + "Exception while getting socket streams");
                }
            }

            this.start();
        }// Connection

        private boolean endsInEOT(String s) {
            for (int i = 0; i < endOfTransmissionCharsHACK.length; i++) {
                if (s.endsWith(String.valueOf(endOfTransmissionCharsHACK[i]))) {
                    return true;
                }
            }
            return false;
        }

        public void run() {
            int total;
            byte[] readBuffer;
            String readString;
            String tokenString;
            String saveString = null;
            StringTokenizer parser;
            int numberOfTokens;
            int count = 0;

            try {
                while (true) {
                    if ((total = bin.available()) != 0) {
                        count += 1;
                        readBuffer = new byte[total];
                        bin.read(readBuffer, 0, total);
                        readString = new String(readBuffer, 0, total);
                        if (saveString == null) {
                            saveString = readString;
                        } else {
                            saveString = saveString.concat(readString);
                        }
                        if (DEBUG) {
                            System.out.println("Connection." + count + ": readString=\"" + readString + "\"");
                            System.out.println("Connection." + count + ": saveString=\"" + saveString + "\"");
                            System.out.println("Connection." + count + ": readString len = " + readString.length());
                            System.out.println("Connection." + count + ": saveString len = " + saveString.length());
                        }
                        // every token but the last is a complete message
                        parser = new StringTokenizer(saveString, endOfTransmissionHACK);
                        numberOfTokens = parser.countTokens();
                        for (int i = 0; i < numberOfTokens - 1; i++) {
                            tokenString = parser.nextToken();
                            if (DEBUG) {
                                System.out.println("Connection." + count + ": token=\"" + tokenString + "\"");
                            }
                            qmlms.displayLine(tokenString);
                        }
                        if (numberOfTokens == 0) {
                            tokenString = "";
                        } else {
                            tokenString = parser.nextToken();
                        }
                        if (endsInEOT(saveString)) {
                            if (DEBUG) {
                                System.out.println("Connection." + count + ": token=\"" + tokenString + "\"");
                            }
                            qmlms.displayLine(tokenString);
                            saveString = null;
                        } else {
                            // keep the unfinished message for the next read
                            saveString = tokenString;
                            if (DEBUG) {
                                System.out.println("Connection." + count + ": final saveString=\"" + saveString + "\"");
                            }
                        }
                    } else {
                        // block for the next byte so that the end of the stream is noticed
                        bin.mark(1);
                        if (bin.read() == -1) {
                            break;
                        }
                        bin.reset();
                        Thread.yield();
                        Thread.sleep(SLEEPTICKS);
                    }
                }
            } catch (IOException io_e) {
                System.err.println(io_e);
            } catch (InterruptedException i_e) {
                System.err.println(i_e);
            } finally {
                try {
                    client.close();
                } catch (IOException c_e) {
                    System.err.println(c_e);
                }
            }
        }
    }

    private void displayLine(String readString) {
        boolean arrow = readString.indexOf("magic") != -1;

        now();
        String string = "Received message " + readString;
        int columns = rmesg_sp.core.getColumns();
        if (columns <= 35 || string == "\n") {
            this.rmesg_sp.core.append(string);
            this.dmesg_sp.core.append(string);
        } else {
            for (int i = 0; i < string.length(); i += (columns - 11)) {
                if ((string.length() - i) + 11 <= columns) {
                    this.rmesg_sp.core.append(now(i, arrow)
                            + string.substring(i) + "\n");
                    this.dmesg_sp.core.append(now(i, arrow)
                            + string.substring(i) + "\n");
                } else {
                    this.rmesg_sp.core.append(now(i, arrow)
                            + string.substring(i, i + (columns - 11)) + "\n");
                    this.dmesg_sp.core.append(now(i, arrow)
                            + string.substring(i, i + (columns - 11)) + "\n");
                }
            }
        }
    }

    static class KMS_subpanel extends Paneling {

        GridBagLayout core_l, bpgbl;
        Label title;
        Panel core;
        Panel bpanel;
        String name_d, host_d, port_d;
        java.awt.TextField name_tf;
        java.awt.TextField host_tf;
        java.awt.TextField port_tf;
        button register,  unregister,  receive;
        private final KQMLMessageSenderGUI qmlms;

        public KMS_subpanel(KQMLMessageSenderGUI qmlms) {
            super("Agent");
            this.qmlms = qmlms;
            try {
                host_d = InetAddress.getLocalHost().getHostName().toLowerCase();
            } catch (UnknownHostException e) {
                host_d = e.toString();
            }
            name_d = "KQMLMessageSender";
            port_d = "6566";
            // config:
            core_l = new GridBagLayout();
            bpgbl = new GridBagLayout();

            //two panels, core panel and bpanel
            core = new Panel(core_l);

            this.addd(new Label(qmlms, "Name", Label.LEFT), 0, 0);
            name_tf = new java.awt.TextField(name_d, (int) (name_d.length() * 1.5));
            this.addd(name_tf, 1, 0, 2);

            this.addd(new Label(qmlms, "Host", Label.LEFT), 0, 1);
            host_tf = new java.awt.TextField(host_d);
            this.addd(host_tf, 1, 1);

            this.addd(new Label(qmlms, "Port", Label.RIGHT), 2, 1, 1);
            port_tf = new java.awt.TextField(port_d);
            this.addd(port_tf, 3, 1);

            //button panel
            bpanel = new Panel(bpgbl);

            register = new button(qmlms, "register");
            register.addActionListener(
                    qmlms.ctrl_sp);
            this.addd(register, 0, 0);

            unregister = new button(qmlms, "unregister");
            unregister.addActionListener(
                    qmlms.ctrl_sp);
            this.addd(unregister, 1, 0);

            receive = new button(qmlms, "begin listening");
            receive.addActionListener(
                    qmlms.ctrl_sp);
            this.addd(receive, 2, 0);
            this.addd(bpanel, 0, 2, true);
            this.add(core, "Center");
        }// Constructor: kms subpanel

        //button panel
        public void addd(button b, int x, int y) {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = x;
            c.gridy = y;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            bpgbl.setConstraints(b, c);
            this.bpanel.add(b);
        }

        // text field
        public void addd(Component c, int x, int y) {
            this.addd(c, x, y, 0);
        }

        public void addd(Component c, int x, int y, boolean vertical) {
            GridBagConstraints co = new GridBagConstraints();
            co.gridx = x;
            co.gridy = y;
            co.gridwidth = 4;
            co.fill = GridBagConstraints.HORIZONTAL;
            co.weightx = 1.0;
            this.core_l.setConstraints(c, co);
            this.core.add(c);
        }

        public void addd(Component c, int x, int y, int state) {
            GridBagConstraints co = new GridBagConstraints();
            co.gridx = x;
            co.gridy = y;
            co.anchor = GridBagConstraints.WEST;
            co.insets = new Insets(2, 3, 2, 3);
            switch (state) {
                case 1:
                    co.ipadx = 10;
                    break;
                case 2:
                    co.gridwidth = 3;
                default:
            }
            this.core_l.setConstraints(c, co);
            this.core.add(c);
        }
    }

    static class KQML_subpanel extends Paneling implements ItemListener {

        GridBagLayout core_l;
        Label title;
        Panel core;
        Choice performative_c,  receiver_c,  content_c,  replywith_c;
        Choice ontology_c,  language_c;
        java.awt.Choice template_c;
        TextField performative_tf,  receiver_tf,  replywith_tf;
        TextField inreplyto_tf,  ontology_tf,  language_tf;
        TextArea content_ta;
        button send;
        String[] performative_d,  replywith_d;
        String[] ontology_d,  language_d;
        String[] template_d;
        private final KQMLMessageSenderGUI qmlms;

        public KQML_subpanel(KQMLMessageSenderGUI qmlms) {
            super("KQML");
            this.qmlms = qmlms;

            performative_d = new String[]{"ask-one",
                "ask-all",
                "ask-if",
                "tell",
                "insert",
                "uninsert",
                "sorry",
                "error"
            };
            replywith_d = new String[]{"generated string"};
            ontology_d = new String[]{
                "default-ontology",
                "agent",
                "satellites",
                "stocks"
            };
            language_d = new String[]{"default-language",
                "simple-query"
            };
            template_d = new String[]{"blank template",
                "advertisement #1",
                "some other thing"
            };
            // config:
            core_l = new GridBagLayout();
            //core panel
            core = new Panel(core_l);

            this.addd(new Label(qmlms, "Performative", Label.LEFT), 0, 0);
            this.addd(new Label(qmlms, "Receiver", Label.LEFT), 0, 1);
            this.addd(new Label(qmlms, "Content", Label.LEFT), 0, 2, false);
            this.addd(new Label(qmlms, "Reply-with", Label.LEFT), 0, 3);
            this.addd(new Label(qmlms, "In-reply-to", Label.LEFT), 0, 4);
            this.addd(new Label(qmlms, "Ontology", Label.LEFT), 0, 5);
            this.addd(new Label(qmlms, "Language", Label.LEFT), 0, 6);

            template_c = new java.awt.Choice();
            for (int i = 0; i < template_d.length; i++) {
                template_c.add(template_d[i]);
            }
            template_c.select("blank template");
            this.addd(template_c, 0, 7);
            template_c.addItemListener(this);

            send = new button(qmlms, "send message");
            send.addActionListener(
                    qmlms.ctrl_sp);
            this.addd(send, 1, 7);

            performative_c = this.addchoice(performative_d, "other", 1, 0);

            content_ta = new TextArea(qmlms, "", 5, 5);
            this.addd(content_ta, 1, 2, 2, 1);
            enableEvents(AWTEvent.KEY_EVENT_MASK);
            content_ta.addKeyListener(new KeyAdapter() {

                public void keyPressed(KeyEvent ke) {
                }
            });

            replywith_c = this.addchoice(replywith_d, "generated string", 1, 3);
            ontology_c = this.addchoice(ontology_d, "default-ontology", 1, 5);
            language_c = this.addchoice(language_d, "default-language", 1, 6);

            this.addd(performative_c.tf, 2, 0);
            receiver_tf = this.addtextf("", true, 2, 1);
            this.addd(replywith_c.tf, 2, 3);
            inreplyto_tf = this.addtextf("", true, 2, 4);
            this.addd(ontology_c.tf, 2, 5);
            this.addd(language_c.tf, 2, 6);

            this.add(core, "Center");
        }

        public void itemStateChanged(ItemEvent ie) {
            if (((java.awt.Choice) (ie.getSource())).equals(template_c)) {
                if (((String) ie.getItem()).equals("blank template")) {
                    qmlms.kqml_sp.performative_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.performative_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "other", 1));
                    qmlms.kqml_sp.performative_c.select("other");
                    qmlms.kqml_sp.content_ta.setText("");
                    qmlms.kqml_sp.replywith_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.replywith_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "generated string", 1));
                    qmlms.kqml_sp.replywith_c.select("generated string");
                    qmlms.kqml_sp.ontology_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.ontology_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "default-ontology", 1));
                    qmlms.kqml_sp.ontology_c.select("default-ontology");
                    qmlms.kqml_sp.language_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.language_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "default-language", 1));
                    qmlms.kqml_sp.language_c.select("default-language");
                } else if (((String) ie.getItem()).equals("advertisement #1")) {
                    qmlms.kqml_sp.performative_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.performative_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "other", 1));
                    qmlms.kqml_sp.performative_c.select("other");
                    qmlms.kqml_sp.content_ta.setText("content for advertisement #1");
                    qmlms.kqml_sp.replywith_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.replywith_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "generated string", 1));
                    qmlms.kqml_sp.replywith_c.select("generated string");
                    qmlms.kqml_sp.ontology_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.ontology_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "default-ontology", 1));
                    qmlms.kqml_sp.ontology_c.select("default-ontology");
                    qmlms.kqml_sp.language_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.language_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "default-language", 1));
                    qmlms.kqml_sp.language_c.select("default-language");
                } else if (((String) ie.getItem()).equals("some other thing")) {
                    qmlms.kqml_sp.performative_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.performative_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "other", 1));
                    qmlms.kqml_sp.performative_c.select("other");
                    qmlms.kqml_sp.content_ta.setText("some other thing");
                    qmlms.kqml_sp.replywith_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.replywith_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "generated string", 1));
                    qmlms.kqml_sp.replywith_c.select("generated string");
                    qmlms.kqml_sp.ontology_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.ontology_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "default-ontology", 1));
                    qmlms.kqml_sp.ontology_c.select("default-ontology");
                    qmlms.kqml_sp.language_c.processItemEvent(
                            new ItemEvent(qmlms.kqml_sp.language_c,
                            ItemEvent.ITEM_STATE_CHANGED,
                            "default-language", 1));
                    qmlms.kqml_sp.language_c.select("default-language");
                }
            } else {
                Choice ch;
                ch = (Choice) ie.getSource();
                if (ch.equals(replywith_c)) {
                    if (((String) ie.getItem()).equals("generated string")) {
                        ch.tf.setText(qmlms.generateRandomTag());
                    }
                }
            }
        }

        public TextField addtextf(
                String text, boolean editable, int x, int y) {
            TextField tf;
            tf = new TextField(qmlms, text);
            tf.setEditable(editable);
            this.addd(tf, x, y);
            return tf;
        }// addtextf

        public Choice addchoice(String choices[], String initial_choice, int x, int y) {
            Choice cc;
            cc = new Choice(qmlms, choices, initial_choice,
                    20);
            cc.addItemListener(this);
            this.addd(cc, x, y);
            return cc;
        }// addchoice

        public void addd(Component com, int x, int y) {
            this.addd(com, x, y, 1, 1);
        }

        public void addd(Component com, int x, int y, boolean vertical) {
            this.addd(com, x, y, 1, 1, vertical);
        }

        public void addd(Component com, int x, int y, int w, int h) {
            this.addd(com, x, y, w, h, true);
        }

        public void addd(Component com, int x, int y, int w, int h, boolean vertical) {
            GridBagConstraints co = new GridBagConstraints();
            co.gridx = x;
            co.gridy = y;
            co.gridwidth = w;
            co.gridheight = h;
            co.insets = new Insets(2, 3, 2, 3);
            if (com.equals(content_ta)) {
                co.weighty = 1.0;
                co.fill = GridBagConstraints.VERTICAL;
            } else if (com.equals(send)) {
                co.gridwidth = 3;
                co.weightx = 1.0;
                co.fill = GridBagConstraints.HORIZONTAL;
            }
            co.fill = vertical ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
            co.anchor = vertical ? GridBagConstraints.WEST : GridBagConstraints.NORTHWEST;

            this.core_l.setConstraints(com, co);
            this.core.add(com);
        }
    }

    static class Message_subpanel extends Paneling {

        TextArea core;
        private final KQMLMessageSenderGUI qmlms;

        public Message_subpanel(KQMLMessageSenderGUI qmlms, String title) {
            super(title);
            this.qmlms = qmlms;
            core = new TextArea(qmlms, "", 10, 58);
            core.setEditable(false);
            core.setFont(
                    new Font("DialogInput", Font.PLAIN, qmlms.font_size));

            this.add(core, "Center");
        }
    }

    public static class Server_subpanel extends Paneling {

        GridBagLayout core_l;
        Label title;
        Panel core;
        String host_d, port_d;
        java.awt.TextField host_tf;
        java.awt.TextField port_tf;
        private final KQMLMessageSenderGUI qmlms;

        public Server_subpanel(KQMLMessageSenderGUI qmlms) {
            super("ANS");
            this.qmlms = qmlms;
            if (qmlms.default_server == null) {
                try {
                    host_d = InetAddress.getLocalHost().getHostName().toLowerCase();
                } catch (UnknownHostException e) {
                    host_d = e.toString();
                }
            } else {
                if (qmlms.default_server.equals("a")) {
                    host_d = "ans-server.example";
                } else {
                    host_d = qmlms.default_server;
                }
            }
            port_d = "6677";
            // config:
            core_l = new GridBagLayout();

            //core panel
            core = new Panel(core_l);
            this.addd(new Label(qmlms, "Host", Label.LEFT), 0, 0);
            host_tf = new java.awt.TextField(host_d);
            this.addd(host_tf, 1, 0);

            this.addd(new Label(qmlms, "Port", Label.RIGHT), 2, 0, false);
            port_tf = new java.awt.TextField(port_d);
            this.addd(port_tf, 3, 0);
            this.add(core, "Center");
        }

        public void addd(Component com, int x, int y) {
            this.addd(com, x, y, true);
        }

        public void addd(Component com, int x, int y, boolean unpadded) {
            GridBagConstraints co = new GridBagConstraints();
            co.gridx = x;
            co.gridy = y;
            co.anchor = GridBagConstraints.WEST;
            co.insets = new Insets(2, 3, 2, 3);
            if (!unpadded) {
                co.ipadx = 10;
            }
            this.core_l.setConstraints(com, co);
            this.core.add(com);
        }
    }

    public static class Control_subpanel extends Panel implements ActionListener {

        GridBagLayout core_l;
        String ans_host,  ans_port;
        button revert,  clear,  preferences,  quit;
        int listen_state;
        private final KQMLMessageSenderGUI qmlms;

        public Control_subpanel(KQMLMessageSenderGUI qmlms) {
            this.qmlms = qmlms;
            ans_host = "";
            ans_port = "";
            listen_state = 0;

            core_l = new GridBagLayout();
            this.setLayout(core_l);
            GridBagConstraints co = new GridBagConstraints();

            co.gridx = 0;
            co.gridy = 0;
            co.weightx = 1.0;
            co.fill = GridBagConstraints.HORIZONTAL;
            revert = new button(qmlms, "revert to defaults");
            revert.addActionListener(this);
            core_l.setConstraints(revert, co);
            this.add(revert);

            co.gridx = 1;
            clear = new button(qmlms, "clear messages");
            clear.addActionListener(this);
            core_l.setConstraints(clear, co);
            this.add(clear);

            co.gridx = 2;
            preferences = new button(qmlms, "preferences");
            preferences.addActionListener(this);
            core_l.setConstraints(preferences, co);
            this.add(preferences);

            co.gridx = 3;
            quit = new button(qmlms, "quit");
            quit.addActionListener(this);
            core_l.setConstraints(quit, co);
            this.add(quit);
        }

        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            if (source.equals(qmlms.kqml_sp.send)) {
                if (qmlms.kqml_sp.receiver_tf.getText().equals("")) {
                    new okdialog("Receiver field is unset.  No reason to send a message to no one.", qmlms.font_name, qmlms.font_size);
                    qmlms.kqml_sp.send.endOver();
                } else if (ans_host.equals(qmlms.serv_sp.host_tf.getText())
                        && ans_port.equals(qmlms.serv_sp.port_tf.getText())) {
                    String message =
                            "(" + qmlms.kqml_sp.performative_c.tf.getText() +
                            " :sender " + qmlms.kms_sp.name_tf.getText() +
                            " :receiver " + qmlms.kqml_sp.receiver_tf.getText() +
                            " :content (" + qmlms.kqml_sp.content_ta.getText() + ")" +
                            " :reply-with " + qmlms.kqml_sp.replywith_c.tf.getText() +
                            " :in-reply-to " + qmlms.kqml_sp.inreplyto_tf.getText() +
                            " :language " + qmlms.kqml_sp.language_c.tf.getText() +
                            " :ontology " + qmlms.kqml_sp.ontology_c.tf.getText() + ")";
                    Location loc = null;
                    try {
                        loc = qmlms.comm.lookUp(qmlms.kqml_sp.receiver_tf.getText());
                    } catch (NoANSfoundException noANS_e) {
                        System.err.println(noANS_e);
                    }
                    if (loc == null) {
                        new okdialog("Could not find receiver " +
                                qmlms.kqml_sp.receiver_tf.getText() + " through the ANS.", qmlms.font_name, qmlms.font_size);
                        qmlms.kqml_sp.send.endOver();
                        return;
                    }
                    String host = loc.getHostName();
                    int port = loc.getPort();
                    Socket controller_socket = null;
                    try {
                        controller_socket = new Socket(host, port);
                        PrintWriter pw;
                        pw = new PrintWriter (controller_socket.getOutputStream(), true);
                        pw.print(message + "\u0004");
                        pw.flush();
                        if (pw.checkError()) {
                            throw new IOException("Could not write the message");
                        }
                        System.out.println("Sending message: " + message);
                        Connection connection = new Connection(qmlms, controller_socket, qmlms.comm);
                    } catch (java.io.IOException ioe) {
                        System.err.println("Sending message failed: " + ioe);
                        new okdialog("Could not send the message to " + host + ":" + port, qmlms.font_name, qmlms.font_size);
                        qmlms.kqml_sp.send.endOver();
                        if (controller_socket != null) {
                            try {
                                controller_socket.close();
                            } catch (java.io.IOException close_e) {
                            }
                        }
                    }

                } else {
                    new okdialog("Not yet registered with ANS " +
                            qmlms.serv_sp.host_tf.getText() + ".  Use \"Register\"", qmlms.font_name, qmlms.font_size);
                    qmlms.kqml_sp.send.endOver();
                }
            } else if (source.equals(qmlms.kms_sp.register)) {
                if (ans_host.equals(qmlms.serv_sp.host_tf.getText()) &&
                        ans_port.equals(qmlms.serv_sp.port_tf.getText())) {
                    new okdialog("Already successfully registered with ANS " +
                            ans_host, qmlms.font_name, qmlms.font_size);
                    qmlms.kms_sp.register.endOver();
                } else {
                    ans_host = qmlms.serv_sp.host_tf.getText();
                    ans_port = qmlms.serv_sp.port_tf.getText();
                    // register with the ANS and open the listening socket;
                    // forget the ANS again if that fails

                    boolean registered;
                    try {
                        registered = qmlms.setupMessageRouter(ans_host, Integer.parseInt(ans_port));
                    } catch (NumberFormatException nf_e) {
                        System.err.println(nf_e);
                        registered = false;
                    }
                    if (!registered) {
                        ans_host = "";
                        ans_port = "";
                        System.err.println("failure!");
                    }
                }

            } else if (source.equals(qmlms.kms_sp.unregister)) {
                try {
                    qmlms.comm.lookUp(qmlms.kms_sp.name_tf.getText());
                    qmlms.comm.unRegister(qmlms.kms_sp.name_tf.getText());
                } catch (Exception except) {
                    System.err.println("No unregistration: " + except);
                }
            } else if (source.equals(qmlms.kms_sp.receive)) {
                if (ans_host.equals(qmlms.serv_sp.host_tf.getText()) &&
                        ans_port.equals(qmlms.serv_sp.port_tf.getText())) {
                    switch (listen_state) {
                        case 0:
                            qmlms.beginListening();
                            qmlms.kms_sp.receive.setLabel("suspend listening");
                            listen_state = 1;

                            break;
                        case 1:
                            qmlms.setListenSuspended(true);
                            qmlms.kms_sp.receive.setLabel("resume listening");
                            listen_state = 2;

                            break;
                        case 2:
                            qmlms.setListenSuspended(false);
                            qmlms.kms_sp.receive.setLabel("suspend listening");
                            listen_state = 1;
                        default:
                    }
                } else {
                    new okdialog("Not yet registered with ANS " +
                            qmlms.serv_sp.host_tf.getText() + ".  Use \"Register\"", qmlms.font_name, qmlms.font_size);
                    qmlms.kms_sp.receive.endOver();
                }

            } else if (source.equals(revert)) {
                qmlms.kms_sp.name_tf.setText(qmlms.kms_sp.name_d);
                qmlms.kms_sp.port_tf.setText(qmlms.kms_sp.port_d);

                qmlms.kqml_sp.performative_c.processItemEvent(
                        new ItemEvent(qmlms.kqml_sp.performative_c,
                        ItemEvent.ITEM_STATE_CHANGED,
                        "other", 1));
                qmlms.kqml_sp.performative_c.select("other");
                qmlms.kqml_sp.receiver_tf.setText("");
                qmlms.kqml_sp.content_ta.setText("");
                qmlms.kqml_sp.replywith_c.processItemEvent(
                        new ItemEvent(qmlms.kqml_sp.replywith_c,
                        ItemEvent.ITEM_STATE_CHANGED,
                        "generated string", 1));
                qmlms.kqml_sp.replywith_c.select("generated string");
                qmlms.kqml_sp.ontology_c.processItemEvent(
                        new ItemEvent(qmlms.kqml_sp.ontology_c,
                        ItemEvent.ITEM_STATE_CHANGED, "default-ontology", 1));
                qmlms.kqml_sp.ontology_c.select("default-ontology");
                qmlms.kqml_sp.language_c.processItemEvent(
                        new ItemEvent(qmlms.kqml_sp.language_c,
                        ItemEvent.ITEM_STATE_CHANGED,
                        "default-language", 1));
                qmlms.kqml_sp.language_c.select("default-language");

                qmlms.serv_sp.host_tf.setText(qmlms.serv_sp.host_d);
                qmlms.serv_sp.port_tf.setText(qmlms.serv_sp.port_d);
            } else if (source.equals(clear)) {
                qmlms.rmesg_sp.core.setText("");
                qmlms.dmesg_sp.core.setText("");
            } else if (source.equals(preferences)) {
                PreferencesDialog pd = new PreferencesDialog(qmlms);
                pd.addNotify();

                Dimension d = pd.getLayout().
                        preferredLayoutSize(pd);
                pd.setSize(d.width, d.height);
                pd.setVisible(true);
            } else if (source.equals(qmlms.kqml_sp.template_c)) {
                qmlms.kqml_sp.content_ta.setText("");
            } else if (source.equals(quit)) {
                System.exit(0);
            }

        }// actionPerformed
    }

    public String generateRandomTag() {
        //generates a tag from the low digits of the current time followed by the host name
        String tag = "";
        String hostname;
        try {
            hostname = new StringTokenizer(InetAddress.getLocalHost().getHostName(), ".").
                    nextToken();
        } catch (UnknownHostException e) {
            hostname = "unknown";
        }
        String timestring = Long.toString(new Date().getTime());
        tag = "KMS" + timestring.substring(6) +
                (hostname.length() > 6 ? hostname.substring(0, 5) : hostname);

        return tag;
    }

    public boolean setupMessageRouter(String anshost, int ansport) {
        try {
            comm = new DirectCommunicationWithANS(anshost, ansport);
            Status stat = comm.register(kms_sp.name_tf.getText(),
                    kms_sp.host_tf.getText(),
                    Integer.parseInt(kms_sp.port_tf.getText()));
            System.out.println("Registration with the ANS returned " + stat.get());
            if (stat.get().equalsIgnoreCase("success")) {
                int listen_port = Integer.parseInt(kms_sp.port_tf.getText());
                if (listen_socket == null || listen_socket.isClosed()
                        || listen_socket.getLocalPort() != listen_port) {
                    if (listen_socket != null) {
                        listen_socket.close();
                    }
                    listen_socket = new ServerSocket(listen_port);
                }
            } else {
                return false;
            }
        } catch (IOException e) {
            System.err.println(e + "Exception creating server socket");
            return false;
        } catch (NoANSfoundException ans_e) {
            System.err.println(ans_e);
            return false;
        }

        return true;
    }


    Thread listen;
    private boolean listenSuspended;
    private final Object listenLock = new Object();

    private void setListenSuspended(boolean suspended) {
        synchronized (listenLock) {
            listenSuspended = suspended;
            listenLock.notifyAll();
        }
    }

    public void beginListening() {
        listen = new Thread(this);
        System.out.println("Calling the run method");
        listen.start();
    }

    public void run() {
        Socket client_socket;
        try {
            while (true) {
                System.out.println("listening...");
                client_socket = listen_socket.accept();
                synchronized (listenLock) {
                    while (listenSuspended) {
                        listenLock.wait();
                    }
                }
                System.out.println("Starting a new Connection thread");
                Connection connection = new Connection(this, client_socket, comm);
            }
        } catch (IOException e) {
            System.err.println(e + "Exception while listening for connections");
        } catch (InterruptedException i_e) {
            System.err.println(i_e);
        }
    }


    public static class TextArea extends java.awt.TextArea {

        private final KQMLMessageSenderGUI qmlms;

        public TextArea(KQMLMessageSenderGUI qmlms) {
            this.qmlms = qmlms;
        }

        public TextArea(KQMLMessageSenderGUI qmlms, String text) {
            super(text);
            this.qmlms = qmlms;
        }

        public TextArea(KQMLMessageSenderGUI qmlms, String text, int row, int col) {
            super(text, row, col);
            this.qmlms = qmlms;
        }

        public TextArea(KQMLMessageSenderGUI qmlms, String text, int row, int col, int sbvis) {
            super(text, row, col, sbvis);
            this.qmlms = qmlms;
        }

        // Ctrl-S and Ctrl-M fill in sample contents
        public void processKeyEvent(KeyEvent ke) {
            TextArea ta;
            ta = (TextArea) (ke.getSource());
            if (ke.isControlDown()) {
                if (ke.getKeyCode() == KeyEvent.VK_S) {
                    ta.setText("");
                    ta.setText(
                            "objective :name \"getInformation\" :parameters (listof (pval \"primary-keys\" \"(IBM)\"))");
                } else if (ke.getKeyCode() == KeyEvent.VK_M) {
                    String tst = "objective :name \"getInformation\"" +
                           " :parameters (listof" +
                           " (pval \"primary-keys\" \"(IBM)\")" +
                           " (pval \"trigger\" \"any-change\")" +
                           " (pval \"period\" \"20000\"))";
                    ta.setText("");
                    ta.setText(tst);
                }
            }
        }
    }

    public static class TextField extends java.awt.TextField {

        Choice parent;
        boolean other;
        private final KQMLMessageSenderGUI qmlms;

        public TextField(KQMLMessageSenderGUI qmlms) {
            this.qmlms = qmlms;
            other = true;
            this.e();
        }

        public TextField(KQMLMessageSenderGUI qmlms, int columns) {
            super(columns);
            this.qmlms = qmlms;
            other = true;
            this.e();
        }

        public TextField(KQMLMessageSenderGUI qmlms, String text) {
            super(text);
            this.qmlms = qmlms;
            other = true;
            this.e();
        }

        public TextField(KQMLMessageSenderGUI qmlms, String text, int columns) {
            super(text, columns);
            this.qmlms = qmlms;
            other = true;
            this.e();
        }

        public void e() {
            this.enableEvents(AWTEvent.KEY_EVENT_MASK);
        }

        public void setOther(boolean b) {
            other = b;
        }

        public boolean isOther() {
            return other;
        }

        public void processKeyEvent(KeyEvent ke) {
            if (!(isOther())) {
                if (ke.getID() == KeyEvent.KEY_PRESSED) {
                    ke.getKeyChar();
                    ke.getKeyCode();
                    // keys that do not edit the text leave the chosen item selected
                    switch (ke.getKeyCode()) {
                        case KeyEvent.VK_UNDEFINED:
                        case KeyEvent.VK_CANCEL:
                        case KeyEvent.VK_TAB:
                        case KeyEvent.VK_ENTER:
                        case KeyEvent.VK_SHIFT:
                        case KeyEvent.VK_CONTROL:
                        case KeyEvent.VK_ALT:
                        case KeyEvent.VK_PAUSE:
                        case KeyEvent.VK_CAPS_LOCK:
                        case KeyEvent.VK_KANA:
                        case KeyEvent.VK_FINAL:
                        case KeyEvent.VK_KANJI:
                        case KeyEvent.VK_ESCAPE:
                        case KeyEvent.VK_CONVERT:
                        case KeyEvent.VK_NONCONVERT:
                        case KeyEvent.VK_ACCEPT:
                        case KeyEvent.VK_MODECHANGE:
                        case KeyEvent.VK_PAGE_UP:
                        case KeyEvent.VK_PAGE_DOWN:
                        case KeyEvent.VK_END:
                        case KeyEvent.VK_HOME:
                        case KeyEvent.VK_LEFT:
                        case KeyEvent.VK_UP:
                        case KeyEvent.VK_RIGHT:
                        case KeyEvent.VK_DOWN:
                        case KeyEvent.VK_ADD:
                        case KeyEvent.VK_F1:
                        case KeyEvent.VK_F2:
                        case KeyEvent.VK_F3:
                        case KeyEvent.VK_F4:
                        case KeyEvent.VK_F5:
                        case KeyEvent.VK_F6:
                        case KeyEvent.VK_F7:
                        case KeyEvent.VK_F8:
                        case KeyEvent.VK_F9:
                        case KeyEvent.VK_F10:
                        case KeyEvent.VK_F11:
                        case KeyEvent.VK_F12:
                        case KeyEvent.VK_NUM_LOCK:
                        case KeyEvent.VK_SCROLL_LOCK:
                        case KeyEvent.VK_PRINTSCREEN:
                        case KeyEvent.VK_INSERT:
                        case KeyEvent.VK_HELP:
                        case KeyEvent.VK_META:
                        break;
                        default:
                            this.setOther(true);
                            parent.select("other");
                    }
                }
            }
            super.processKeyEvent(ke);
        }
    }

    public static class Choice extends java.awt.Choice {

        TextField tf;
        String[] choices;
        boolean empty;
        private final KQMLMessageSenderGUI qmlms;

        public Choice(KQMLMessageSenderGUI qmlms, String[] c, String sc, int numcols) {
            this.qmlms = qmlms;
            empty = true;
            for (int i = 0; i < c.length; i++) {
                this.add(c[i]);
            }
            this.add("other");
            if (sc.equals("other")) {
                tf = new TextField(qmlms, numcols);
            } else {
                tf = new TextField(qmlms, sc, numcols);
                tf.setOther(false);
            }
            tf.parent = this;
            this.select(sc);
            choices = c;
            this.enableEvents(AWTEvent.ITEM_EVENT_MASK);
        }

        public void invalidate() {
            super.invalidate();
            tf.invalidate();
        }

        public void validate() {
            super.validate();
            tf.validate();
        }

        public void processItemEvent(ItemEvent ie) {
            Choice choice;
            String sp;

            choice = (Choice) (ie.getSource());
            sp = (String) (ie.getItem());
            if (sp.equals("other")) {
                choice.tf.setText("");
                choice.tf.setOther(true);
                choice.tf.requestFocus();
            } else {
                choice.tf.setText(sp);
                choice.tf.setOther(false);
            }
            super.processItemEvent(ie);
        }

        public boolean isFocusTraversable() {
            return false;
        }
    }

    public static class Label extends java.awt.Label {

        private final KQMLMessageSenderGUI qmlms;

        public Label(KQMLMessageSenderGUI qmlms) {
            this.qmlms = qmlms;
        }

        public Label(KQMLMessageSenderGUI qmlms, String s) {
            super(s);
            this.qmlms = qmlms;
        }

        public Label(KQMLMessageSenderGUI qmlms, String s, int ty) {
            super(s, ty);
            this.qmlms = qmlms;
        }

        public Dimension getPreferredSize() {
            FontMetrics f = this.getFontMetrics(this.getFont());
            int height = f.getHeight() + f.getLeading();

            int width = f.stringWidth(this.getText());
            width += 4;

            return new Dimension(width, height);
        }

        public Dimension getMinimumSize() {
            FontMetrics f = this.getFontMetrics(this.getFont());
            int height = f.getHeight() + f.getLeading();

            int width = f.stringWidth(this.getText());
            width += 4;

            return new Dimension(width, height);
        }
    }

    public static class button extends EDU.cmu.softagents.util.button {

        private final KQMLMessageSenderGUI qmlms;

        public button(KQMLMessageSenderGUI qmlms) {
            super();
            this.qmlms = qmlms;
        }

        public button(KQMLMessageSenderGUI qmlms, String S) {
            super(S);
            this.qmlms = qmlms;
        }

        public button(KQMLMessageSenderGUI qmlms, String s, boolean afterglow) {
            super(s, afterglow);
            this.qmlms = qmlms;
        }

        public Dimension getMinimumSize() {
            return super.getPreferredSize();
        }
    }

    public static class PreferencesDialog extends Frame implements ActionListener {

        button cancel,  apply,  ok;
        java.awt.TextField size;
        java.awt.Choice name;
        Panel south,  center;
        String[] fonts;
        String fn;
        int fs;
        private final KQMLMessageSenderGUI qmlms;

        public PreferencesDialog(KQMLMessageSenderGUI qmlms) {
            super("Preferences");
            this.qmlms = qmlms;

            // generate the contents of the window
            fonts = Toolkit.getDefaultToolkit().getFontList();
            fn = qmlms.font_name;
            fs = qmlms.font_size;
            setBackground(ix.BACKGROUND);
            //areas
            setLayout(new BorderLayout());
            center = new Panel();
            center.setLayout(new FlowLayout());
            center.add(new Label(qmlms, "Font"));
            name = new java.awt.Choice();
            for (int i = 0; i < fonts.length; i++) {
                name.add(fonts[i]);
            }

            name.select(qmlms.font_name);

            center.add(name);
            center.add(new Label(qmlms, "     Size"));

            size = new java.awt.TextField(Integer.toString(qmlms.font_size));
            center.add(size);
            add(center, "Center");

            //buttons
            south = new Panel();
            south.setLayout(new GridLayout(1, 3, 20, 20));
            cancel = new button(qmlms, "cancel");
            cancel.addActionListener(this);
            south.add(cancel);

            apply = new button(qmlms, "apply");
            apply.addActionListener(this);
            south.add(apply);

            ok = new button(qmlms, "okay");
            ok.addActionListener(this);
            south.add(ok);

            add(south, "South");
        }

        public void actionPerformed(ActionEvent evt) {
            int hash = evt.getSource().hashCode();
            //okay or cancel buttons

            if (hash == cancel.hashCode()) {
                //restore old state
                if (qmlms.font_name != fn || qmlms.font_size != fs) {
                    this.applyFont(fn, fs);
                }
                this.dispose();
            } else if (hash == apply.hashCode()) {
                if (qmlms.font_name != name.getSelectedItem() ||
                        qmlms.font_size != Integer.parseInt(size.getText())) {
                    this.applyFont(name.getSelectedItem(),
                            Integer.parseInt(size.getText()));
                }
            } else if (hash == ok.hashCode()) {
                if (qmlms.font_name != name.getSelectedItem() ||
                        qmlms.font_size != Integer.parseInt(size.getText())) {
                    this.applyFont(name.getSelectedItem(),
                            Integer.parseInt(size.getText()));
                }

                this.dispose();
            }
        }

        public void applyFont(String newfontname, int newfontsize) {
            qmlms.font_name = newfontname;
            qmlms.font_size = newfontsize;
            Font newfont = new Font(qmlms.font_name, Font.PLAIN, qmlms.font_size);
            for (int i = 0; i < qmlms.kms_sp.getComponentCount(); i++) {
                qmlms.kms_sp.getComponent(i).setFont(newfont);
                qmlms.kms_sp.getComponent(i).invalidate();
            }
            for (int i = 0; i < qmlms.kqml_sp.getComponentCount(); i++) {
                // The panel that holds the content area keeps its font and its parts get the new
                // one: on the X toolkit a TextArea whose panel changes font overflows the stack on
                // the next layout.
                if (qmlms.kqml_sp.getComponent(i) == qmlms.kqml_sp.core) {
                    for (int j = 0; j < qmlms.kqml_sp.core.getComponentCount(); j++) {
                        qmlms.kqml_sp.core.getComponent(j).setFont(newfont);
                    }
                } else {
                    qmlms.kqml_sp.getComponent(i).setFont(newfont);
                }
                qmlms.kqml_sp.getComponent(i).invalidate();
            }
            for (int i = 0; i < qmlms.rmesg_sp.getComponentCount(); i++) {
                qmlms.rmesg_sp.getComponent(i).setFont(new Font(
                        "DialogInput", Font.PLAIN, newfontsize));
                qmlms.rmesg_sp.getComponent(i).invalidate();
            }
            for (int i = 0; i < qmlms.dmesg_sp.getComponentCount(); i++) {
                qmlms.dmesg_sp.getComponent(i).setFont(new Font(
                        "DialogInput", Font.PLAIN, newfontsize));
                qmlms.dmesg_sp.getComponent(i).invalidate();
            }
            for (int i = 0; i < qmlms.serv_sp.getComponentCount(); i++) {
                qmlms.serv_sp.getComponent(i).setFont(newfont);
                qmlms.serv_sp.getComponent(i).invalidate();
            }
            for (int i = 0; i < qmlms.ctrl_sp.getComponentCount(); i++) {
                qmlms.ctrl_sp.getComponent(i).setFont(newfont);
                qmlms.ctrl_sp.getComponent(i).invalidate();
            }
            for (int i = 0; i < this.center.getComponentCount(); i++) {
                this.center.getComponent(i).setFont(newfont);
                this.center.getComponent(i).invalidate();
            }
            for (int i = 0; i < this.south.getComponentCount(); i++) {
                this.south.getComponent(i).setFont(newfont);
                this.south.getComponent(i).invalidate();
            }
            qmlms.kms_sp.invalidate();
            qmlms.kqml_sp.invalidate();
            qmlms.rmesg_sp.invalidate();
            qmlms.dmesg_sp.invalidate();
            qmlms.serv_sp.invalidate();
            qmlms.ctrl_sp.invalidate();
            this.invalidate();
            qmlms.kms_sp.getParent().validate();
            qmlms.ctrl_sp.getParent().validate();
            qmlms.kms_sp.getParent().getParent().validate();
            Dimension d = qmlms.kms_sp.getParent().getParent().getLayout().
                    preferredLayoutSize(qmlms.kms_sp.getParent().getParent());
            qmlms.kms_sp.getParent().getParent().setSize(d.width, d.height);
            d = this.getLayout().preferredLayoutSize(this);
            this.setSize(d.width, d.height);
        }
    }

    public static class TAOutputStream extends OutputStream {

        // when you create this class, you have to specify the TextArea you want to write to
        // when System.out.println is invoked, the string to be printed will be appended to the ta
        TextArea ta;
        String string;
        int columns;
        private final KQMLMessageSenderGUI qmlms;

        public TAOutputStream(KQMLMessageSenderGUI qmlms, TextArea ta) {
            this.qmlms = qmlms;
            this.ta = ta;
        }

        public void write(byte[] b) throws IOException {
            string = new String(b);
            ta.append(string);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            string = new String(b, off, len);
            ta.append(string);
        }

        public void write(int b) throws IOException {
            string = new String(new byte[]{(byte) b});
            ta.append(string);
        }
    }

    protected static String twoDigits(Calendar time, int field) {
        String str = null;

        switch (field) {
            case Calendar.YEAR:
                str = String.valueOf(time.get(field));
                str = str.substring(str.length() - 2);
                break;
            case Calendar.MONTH:
                str = String.valueOf(time.get(field) + 1);
                break;
            default:
                str = String.valueOf(time.get(field));
                break;
        }

        return (str.length() == 1 ? "0".concat(str) : str);
    }

    protected static String now(int index, boolean arrow) {
        String retstr;

        if (index == 0) {
            retstr = now();
        } else {
            if (arrow) {
                retstr = " ----->   ";
            } else {
                retstr = "          ";
            }
        }

        return retstr;
    }

    protected static String now() {
        Calendar time = Calendar.getInstance();
        return twoDigits(time, Calendar.HOUR_OF_DAY) + ":" +
                twoDigits(time, Calendar.MINUTE) + ":" +
                twoDigits(time, Calendar.SECOND) + "  ";
    }

    public static void main(String[] args) {
        KQMLMessageSenderGUI kqml = null;
        switch (args.length) {
            case 0:
                kqml = new KQMLMessageSenderGUI();

                break;
            case 1:
                try {
                    int i = Integer.parseInt(args[0]);
                    kqml = new KQMLMessageSenderGUI(i);
                } catch (Exception e) {
                    kqml = new KQMLMessageSenderGUI(args[0]);
                }
                break;
            case 2:
                try {
                    int i = Integer.parseInt(args[0]);
                    kqml = new KQMLMessageSenderGUI(i, args[1]);
                } catch (Exception e) {
                    kqml = new KQMLMessageSenderGUI(args[0],
                            Integer.parseInt(args[1]));
                }
                break;
            case 3:
                kqml = new KQMLMessageSenderGUI(args[0],
                        Integer.parseInt(args[1]), args[2]);
                break;
            default:
                kqml = new KQMLMessageSenderGUI();
                break;
        }

        kqml.addNotify();

        Dimension d = kqml.getLayout().preferredLayoutSize(kqml);
        kqml.setSize(d.width, d.height);
        kqml.setVisible(true);
        kqml.kqml_sp.itemStateChanged(new ItemEvent(kqml.kqml_sp.replywith_c,
                ItemEvent.ITEM_STATE_CHANGED, "generated string", 1));
        kqml.kqml_sp.performative_c.tf.requestFocus();
    }
}
