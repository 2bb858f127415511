package EDU.cmu.softagents.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel that holds one component in its center and draws a border n pixels wide around it in a
 * colour. With a null colour the border is left in the panel's background.
 */
public class NPixelBorder extends Panel
{
  Color color;
  int n;

  public NPixelBorder(Component comp, Color color, int n) {
    super(new BorderLayout());
    this.color = color;
    this.n = n;
    add(comp, BorderLayout.CENTER);
  }

  public Insets getInsets() {
    return new Insets(n, n, n, n);
  }

  public void paint(Graphics g) {
    if (color != null) {
      Dimension d = getSize();
      g.setColor(color);
      g.fillRect(0, 0, d.width, n);
      g.fillRect(0, d.height - n, d.width, n);
      g.fillRect(0, 0, n, d.height);
      g.fillRect(d.width - n, 0, n, d.height);
    }
    super.paint(g);
  }
}
