package EDU.cmu.softagents.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** <P>
    Simple modal message dialog.

    <BR>
    A very small class that shows one or more lines of text
    with an okay button. */

public class okdialog extends Dialog {
  

  //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
  /// Classes.
  //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_



  //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
  //! Springy label.
  public static class Label extends java.awt.Label {
      
      private okdialog owner;
      
      public Label (okdialog owner) {
          super();
          this.owner = owner;
      }
      
      
      public Label (okdialog owner, String text) {
          super(text);
          this.owner = owner;
      }
      
      
      public Label (okdialog owner, String text, int alignment) {
          super(text, alignment);
          this.owner = owner;
      }
      
      
      //! We like springy labels.
      public Dimension getPreferredSize() {
          // Preferred size is the text width plus 4, and the height is one line plus leading.
          // getMinimumSize returns the same, so the layout never squeezes a line below its text.
          // Without a font of its own the label takes the owner's, as the button does.
          if (getFont() == null)
              setFont(owner.getFont());
          FontMetrics fm = getFontMetrics(getFont());
          int height = fm.getHeight() + fm.getLeading();
          int width = fm.stringWidth(getText()) + 4;
          
          return new Dimension(width, height);
      }
      
      
      //! We like springy labels.
      public Dimension getMinimumSize() {
          return getPreferredSize();
      }
  }
  
  
  
  //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
  //! Springy, straight, simple button.
  public static class button extends EDU.cmu.softagents.util.button {
      
      private okdialog owner;
      
      public button (okdialog owner) {
          super();
          this.owner = owner;
      }

      
      public button (okdialog owner, String label) {
          super(label);
          this.owner = owner;
      }

      
      public button (okdialog owner, String label, boolean afterglow) {
          super(label, afterglow);
          this.owner = owner;
      }

      
      //! We like springy buttons.
      public Dimension getMinimumSize() {
          // Minimum equals preferred, so GridBagLayout does not shrink the button below its label.
          return super.getPreferredSize();
      }
  }
  
  
  

  //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
  /// Members.
  //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_


  //! Font name.
  String font_name;
  
  //! Font size.
  int font_size;
  


  //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
  /// Methods.
  //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_
  
  
  //! Allows the font feed-through to work.
  public Font getFont() {
      // A name and a non-zero size give a new plain font on every call. These fields are assigned
      // only after the Dialog superclass constructor returns, so before then this walks up the
      // parents and falls back to plain 12-point Dialog.
      if (font_name != null && font_size != 0)
          return new Font(font_name, Font.PLAIN, font_size);
      
      else {
          Component c = this;
          Font f = super.getFont();
          
          while (c.getParent() != null && f == null) {
              c = c.getParent();
              f = c.getFont();
          }
          
          if (f != null)
              return f;
          else
              return new Font("Dialog", Font.PLAIN, 12);
      }
  }
  
  
  

  //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
  /// Constructors.
  //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_


  //! Single line message with the default title.
  public okdialog (String message) {
      this("you erred!", message);
  }
  
  
  //! Single line message with the default title and a font.
  public okdialog (String message, String fn, int fs) {
      this("you erred!", message, fn, fs);
  }
  
  
  //! Multi-line message with the default title.
  public okdialog (String[] message) {
      this("you erred!", message);
  }
  
  
  //! Multi-line message with the default title and a font.
  public okdialog (String[] message, String fn, int fs) {
      this("you erred!", message, fn, fs);
  }
  
  
  //! Single line message with a title.
  public okdialog (String title, String message) {
      this(title, message, "Dialog", 12);
  }
  
  
  //! Multi-line message with a title.
  public okdialog (String title, String[] message) {
      this(title, message, "Dialog", 12);
  }


  //! Multi-line message with a title and a font.
  public okdialog (String title, String[] message, String fn, int fs) {
      // Each dialog is modal and owned by its own new Frame. The show() at the end blocks until
      // the okay button disposes the dialog.
      super(new Frame(), title, true);
      font_name = fn;
      font_size = fs;
      
      int longest_line = 0, longest_index = 0;
      
      // Declared as the package's button but built as the nested okdialog.button, whose name
      // shadows it inside this class.
      EDU.cmu.softagents.util.button okay = new button(this, "okay");
      okay.addActionListener(new ActionListener() {
                            // The source is always the nested okdialog.button added straight to
                            // this dialog, so its parent is the dialog to dispose.
                            public void actionPerformed(ActionEvent e) {
                                ((okdialog)((button)e.getSource()).getParent()).dispose();
                            }
                        });
      
      GridBagLayout gbl = new GridBagLayout();
      setLayout(gbl);
      GridBagConstraints c = new GridBagConstraints();
      c.gridx=0;
      
      // Labels are added as components 0 to n-1 in row order, so a line's index is also its
      // component index. The longest line is chosen by character count, and ties keep the first.
      for (int i = 0; i < message.length; i++) {
          c.gridy = i;
          Label l;
          gbl.setConstraints(l=new Label(this, message[i]), c);
          add(l);
          
          if (message[i].length() > longest_line) {
              longest_line = message[i].length();
              longest_index = i;
          }
      }

      // The button takes the row after the last line and stretches across the full width.
      c.gridy = message.length;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      gbl.setConstraints(okay, c);
      add(okay);
      
      // Width is the longest label's preferred width plus 8. With an empty message array,
      // component 0 is the okay button itself. Height adds 1.45 button heights to the layout's, so
      // a 20-pixel button adds 29.
      setSize(getComponent(longest_index).getPreferredSize().width + 8, 
              getLayout().preferredLayoutSize(this).height + 
              (int)Math.round(okay.getPreferredSize().height*1.45));
      
      setBackground(ix.BACKGROUND);
      show();
      getOwner().dispose();
  }
  
  public okdialog (String title, String message, String fn, int fs) {
      super(new Frame(), title, true);
      font_name = fn;
      font_size = fs;
      
      EDU.cmu.softagents.util.button okay = new button(this, "okay");
      okay.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                ((okdialog)((button)e.getSource()).getParent()).dispose();
                            }
                        });
      
      // Dialog's default BorderLayout puts the unconstrained label in the center.
      add(new Label(this, message));
      add(okay, "South");
      
      // Height is 3.5 button heights, for example 70 for a 20-pixel button.
      setSize(getComponent(0).getPreferredSize().width + 8, (int)Math.round(okay.getPreferredSize().height*3.5));
      setBackground(ix.BACKGROUND);
      show();
      getOwner().dispose();
  }
  


  //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
  /// Main.
  //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_


  public static void main(String args[]) {
      // Each constructor returns only after its dialog is dismissed, so the two dialogs appear in
      // turn before the exit.
      new okdialog("EBS", "This is a test.  Had this been an actual error, you would have been told what had gone wrong.");
      String[] test = {"This is a test of multi-line okay dialogs.",
                       "This is still a test of multi-line okay dialogs."};
      new okdialog("EBS", test);
      System.exit(0);
  }

}
