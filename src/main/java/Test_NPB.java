/*
 * Displays a centred label wrapped in two nested NPixelBorder panels, the inner built with no
 * colour and 5, the outer with blue and 2, in a frame sized 100 by 20.
 */
import EDU.cmu.softagents.util.NPixelBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;

public class Test_NPB extends Frame {
  public Test_NPB() {
    Rectangle r = new Rectangle(100,20);
    Label lab = new Label("NPixelBorder Test", Label.CENTER);
    NPixelBorder npb1 = new NPixelBorder(lab, null, 5);
    NPixelBorder npb2 = new NPixelBorder(npb1, Color.blue, 2);
    add(npb2);
    npb1.add(lab, BorderLayout.CENTER);
    npb2.add(npb1, BorderLayout.CENTER);
    addNotify();
    setBounds(r);
    setVisible(true);
  }

  public static void main(String[] args) {
    Test_NPB mw = new Test_NPB();
  }
}
