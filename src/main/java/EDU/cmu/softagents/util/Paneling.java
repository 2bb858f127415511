/*
 * Lays out a titled group box: a left-aligned label at the North of a BorderLayout, content in the
 * Center, and a border drawn in paint inside a uniform margin.
 */
package EDU.cmu.softagents.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;

/**
 * A panel with a bold title label at the top and an etched border.
 */
public class Paneling extends panel {

  int margin;
  Label label;


  public Paneling( String labelText ) {
    this( labelText, 7 );
  }


  /**
   * The margin, 7 by default, becomes all four insets.
   */
  public Paneling( String labelText, int mgn ) {
    setLayout( new BorderLayout() );
    label = new Label( labelText, Label.LEFT );
    add( label, "North" );
    margin = mgn;
  }


  /**
   * Adds the component to the center of the panel.
   */
  public Component add( Component c ) {
    // BorderLayout holds one component per region, so only the last component added this way is
    // laid out in the center.
    add( c, "Center" );
    return c;
  }


  public void setEnabled( boolean enabled ) {
    label.setEnabled( enabled );
  }


  public Insets insets() {
    return new Insets( margin, margin, margin, margin );
  }


  public void paint( Graphics g ) {
    Dimension s = getSize();
    // getInsets goes through the insets override, giving the margin on every side.
    Insets i = getInsets();
    if ( label.getFont() != null ) {
      label.setFont( new Font( label.getFont().getName(), Font.BOLD, label.getFont().getSize() ) );
    } else if ( getParent() != null && getParent().getFont() != null ) {
      label.setFont( new Font( getParent().getFont().getName(), Font.BOLD, getParent().getFont().getSize() ) );
    } else {
      label.setFont( new Font( "Dialog", Font.BOLD, 12 ) );
    }
    // Offsets by half of each inset: a margin of 7 on a 200 by 100 panel gives offsets of 3 and a
    // 193 by 93 size.
    ix.dErect( g, getBackground(), i.top / 2, i.left / 2, s.width - 1 - i.left / 2 - i.right / 2, s.height - 1 - i.top / 2 - i.bottom / 2, ix.ALTITUDE, true );
  }
}
