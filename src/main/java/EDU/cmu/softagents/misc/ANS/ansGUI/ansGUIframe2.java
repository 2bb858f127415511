/*
 * Shows a read-only help window. initComponents stacks a scroll pane holding a non-editable editor
 * pane above a "Close Window" button, then loads an HTML help page from a fixed URL, or shows a
 * message in the pane if loading throws. The button and the window's close box both lead to
 * close(), which clears isActive, hides the frame and disposes it. addNotify grows the frame's
 * height once by the menu bar's preferred height.
 */
package EDU.cmu.softagents.misc.ANS.ansGUI;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.text.html.HTMLEditorKit;

public class ansGUIframe2          extends JFrame {

	JScrollPane ScrollPane = new JScrollPane();
	JEditorPane HelpText = new JEditorPane();
	JButton Close = new JButton();
	/**
	 * The fields are created with the object, but nothing is added to the frame, sized or wired
	 * until this runs.
	 */
	public void initComponents() throws Exception {
		ScrollPane.setVisible(true);
		ScrollPane.setAutoscrolls(true);
		ScrollPane.getViewport().add(HelpText);
		HelpText.setVisible(true);
		HelpText.setEditable(false);
		Close.setVisible(true);
		Close.setAlignmentY(0.0F);
		Close.setAlignmentX(0.5F);
		Close.setText("Close Window");
		Close.setHorizontalTextPosition(SwingConstants.CENTER);
		setLocation(new Point(0, 0));
		setSize(new Dimension(548, 480));
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		setTitle("ANS Server GUI Manager Help Screen");
		getContentPane().add(ScrollPane);
		getContentPane().add(Close);

		Close.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				CloseActionPerformed(e);
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { thisWindowClosing(e); }
		});
		String helpFile = "http://help.example/ans/ansGUI.html";
		try {
			HelpText.setEditorKit(new HTMLEditorKit());
			HelpText.setPage(new URL(helpFile));
		} catch(Exception loadingHelp) {
			HelpText.setText("Couldn't load help text from: '" + helpFile + "'");
		}
	}

	/**
	 * Set by the first addNotify, so the height is grown only once even if addNotify runs again
	 * after dispose and a later show.
	 */
	private boolean mShown = false;

	public void addNotify() {
		super.addNotify();
		if (mShown) { return; }
		JMenuBar jMenuBar = getJMenuBar();
		if (jMenuBar != null) {
			// For example, a 480-pixel frame with a 20-pixel menu bar becomes 500 pixels high,
			// which keeps the content area at 480.
			int jMenuBarHeight = jMenuBar.getPreferredSize().height;
			Dimension dimension = getSize();
			dimension.height += jMenuBarHeight;
			this.setSize(dimension);
		}
		mShown = true;
	}
	void thisWindowClosing(WindowEvent e) {
		close();
	}
	/**
	 * Starts true and stays true until close() runs; within this class it is only written, never
	 * read.
	 */
	public boolean isActive = true;
	public void CloseActionPerformed(ActionEvent e) {
		close();
	}
	protected void close() {
		isActive = false;
		this.setVisible(false);
		this.dispose();
	}
}
