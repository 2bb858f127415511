/*
 * Panel that, after its normal painting, draws a one-pixel black frame around its edge and a white
 * line just inside the top edge.
 */
package EDU.cmu.softagents.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;

public class BorderedPanel extends Panel {
  Color myTan = new Color(227,226,159);

  public BorderedPanel(){
    super();
  } //BorderedPanel()

  public BorderedPanel(LayoutManager theLayoutMgr){
    super(theLayoutMgr);
  } //BorderedPanel(LayoutManager)

  public void paint(Graphics g){
    Color theColor;
    Dimension d;

    super.paint(g);

    theColor = this.getBackground();
    theColor.darker();
    theColor.brighter();

    d = this.getSize();
    g.setColor(Color.black);
    
    // Width and height minus one keep the right and bottom edges of the frame inside the panel.
    g.drawRect(0, 0, d.width - 1, d.height - 1);

    g.setColor(Color.white);
    g.drawLine(1, 1, d.width, 1);
  } //paint()


} //BorderedPanel
