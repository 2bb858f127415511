package EDU.cmu.softagents.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/** 
	Double buffered panel in which to place control GUIs.

	<P>
	This panel is double buffered to reduce flicker. */

public class panel extends Panel {
   
  public panel() {
    super();
  }
  
  public panel(LayoutManager layout) {
    super(layout);
  }
  
  public void paint(Graphics g) {
	Dimension d = getSize();         
	// Every paint renders the children into a new panel-sized image and copies it to the screen in
	// one draw.
	Image panel_image = createImage(d.width,d.height);
	
	Graphics panel_graphics = panel_image.getGraphics();
	try {
	  super.paint(panel_graphics);
	} finally {
	  panel_graphics.dispose();
	}
	g.drawImage(panel_image,0,0,this);
  }

}
