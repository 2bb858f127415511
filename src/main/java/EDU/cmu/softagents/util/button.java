package EDU.cmu.softagents.util;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;

/**
 *  A button drawn on a Canvas that glows when the mouse passes over it.
 */
public class button extends Canvas
{
    // the default altitude of buttons
    public static final int ALTITUDE = 2;

    // true if mouse is inside the button, but 
    // button has not been released
    protected boolean pressed_over = false;

    // true if the button is drawn glowing
    // (mouse over it, or afterglow after a click).
    protected boolean over = false;

    // true if mouse has been pressed, but not yet released.
    protected boolean pressed = false;

    // True if the button is enabled, else false.
    protected boolean enabled = true;

    // true if the button keeps glowing after it is released.
    protected boolean afterglow = true;

    // the object that is notified when the button is clicked.
    protected ActionListener actionListener;

    // The button label
    protected String label;

    // The altitude of the button
    protected int altitude;

    // the button's glow color when the mouse passes over.
    protected Color glow;
    
    // the action command to be sent with the action event.
    protected String action_command;

    // The disabled image of this button.
    protected Image disabled;

    public button()
    {
        this("", ALTITUDE, null);
     }

    public button(String label)
    {
        this(label, ALTITUDE, null);
    }

    public button(String label, boolean afterglow)
    {
        this(label, ALTITUDE, null, afterglow);
    }

    public button(String label, Color glow)
    {
        this(label, ALTITUDE, glow);
    }

    public button(String label, Color glow, boolean afterglow)
    {
        this(label, ALTITUDE, glow, afterglow);
    }

    public button(String label, int altitude)
    {
        this(label, altitude, null);
    }

    public button(String label, int altitude, boolean afterglow)
    {
        this(label, altitude, null, afterglow);
    }

    public button(String label, int altitude, Color glow)
    {
        this(label, altitude, glow, true);
    }

    /**
     * All other constructors delegate here. A null glow makes paint fall back to ix.glow of the
     * background. The action command starts out as the label, and setLabel does not change it.
     */
    public button(String label, int altitude, Color glow, boolean afterglow)
    {
        this.glow = glow;
        this.label = label;
        this.altitude = altitude;
        this.afterglow = afterglow;
        this.action_command = label;

        // tells the Canvas to listen for mouse and mouse motion events.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }
    
    /* Paints directly without clearing the background first.
     */
    public void update(Graphics g)
    {
        // While disabled, repaint draws nothing, so setEnabled paints the disabled image itself.
        if ( enabled )
            paint(g);
    }
    
    /* Builds the disabled image of this button: the button is
     * drawn with createImage() and then passed through a
     * transparent image filter.
     */
    protected void createDisabled()
    {
        TransparentImageFilter filter = new TransparentImageFilter (0.6f);
        
        if ( getFont() == null )
        {
            if ( getParent() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else if ( getParent().getFont() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else
                setFont(getParent().getFont());
        }
        FontMetrics fm = getFontMetrics(getFont());
        Dimension size = getSize();
        // The disabled face is drawn at the current size, altitude and label. setLabel and
        // setAltitude rebuild it for that reason.
        Image image = createImage( size.width, size.height );
        if ( image == null ) { disabled = null; return; }
        Graphics ig = image.getGraphics();
        
        ix.f3rect(ig, getBackground(), 0,0,size.width-1, size.height-1,
            altitude, false);
        
        ig.setColor( getForeground() );
        if ( label != null )
            ig.drawString(label, (size.width - fm.stringWidth(label) ) / 2,
            (size.height - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
        ig.dispose();
        disabled = createImage( new FilteredImageSource( image.getSource(),
            filter ));
    }
    /* The paint method for this object checks to
     * see if it should draw un-grayed or grayed.
     */
    public void paint(Graphics g)
    {
        if ( getFont() == null )
        {
            if ( getParent() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else if ( getParent().getFont() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else
                setFont(getParent().getFont());
        }

        FontMetrics fm = getFontMetrics(getFont());
        Dimension size = getSize();
        // Drawing into an offscreen image and copying it in one drawImage call avoids flicker,
        // which is why update does not clear first.
        Image image = createImage( size.width, size.height );
        Graphics ig = image.getGraphics();
        
        Color bg = getBackground();
        Color fg = glow;
        // An explicit glow color wins over the derived one. pressed_over selects the pressed look.
        if ( fg == null ) fg = ix.glow(bg);

        if ( enabled )
        {
            if ( over )
                ix.f3rect(ig, bg, fg, 0,0,size.width-1, size.height-1, altitude,
                pressed_over);
            else
                ix.f3rect(ig, bg, 0,0,size.width-1, size.height-1, altitude,
                pressed_over);
                
            ig.setColor( getForeground() ); 					    
                        
            // Centres the baseline vertically. With height 21, ascent 12 and descent 3, the
            // baseline is (21 - 15) / 2 + 12 = 15.
            if ( label != null )
                ig.drawString(label, (size.width - fm.stringWidth(label) ) / 2,
                (size.height - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());

                
            g.drawImage(image, 0, 0, this);
        } else {
            // The disabled image is built on the first disabled paint and reused after that.
            if ( disabled == null ) createDisabled();
            g.clearRect(0, 0, size.width, size.height);
            g.drawImage(disabled, 0, 0, this);
        }
        ig.dispose();
    }
    
    
    /** The dimensions of this object--included so the button is readable.
     */
    public Dimension getPreferredSize()
    {
        if ( getFont() == null )
            if ( getParent() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else if ( getParent().getFont() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else
                setFont(getParent().getFont());
        FontMetrics fm = getFontMetrics(getFont());
        
        // With height 17, leading 2, altitude 2 and a label 60 wide, the result is 17 + 2 + 4 = 23
        // high and 60 + 4 + 4 = 68 wide.
        int height = fm.getHeight() + fm.getLeading() + altitude * 2;
        int width = fm.stringWidth(label)  + altitude * 2+4;
        return new Dimension(width, height);
    }
    
    /** The minimum dimensions of this object: the label plus the altitude.
     */
    public Dimension getMinimumSize()
    {
        if ( getFont() == null )
            if ( getParent() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else if ( getParent().getFont() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else
                setFont(getParent().getFont());
        FontMetrics fm = getFontMetrics(getFont());
        
        // With ascent 12, descent 3, altitude 2 and a label 60 wide, the result is 19 high and 64
        // wide.
        int height = fm.getAscent() + fm.getDescent() + altitude * 2;
        int width = fm.stringWidth(label)  + altitude * 2;
        return new Dimension(width, height);
    }
    /** The maximum dimensions of this object: twice the minimum size.
     */
    public Dimension getMaximumSize()
    {
        if ( getFont() == null )
        {
            if ( getParent() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else if ( getParent().getFont() == null )
                setFont(new Font("Dialog", Font.PLAIN, 12));
            else
                setFont(getParent().getFont());
        }
        FontMetrics fm = getFontMetrics(getFont());
        
        // The same example gives 38 high and 128 wide.
        int height = 2 * (fm.getAscent() + fm.getDescent() + altitude * 2);
        int width = 2 * (fm.stringWidth(label)  + altitude * 2);
        return new Dimension(width, height);
    }
    
    public void invalidate()
    {
        super.invalidate();
        // Revalidates the parent at once, so a new label or altitude resizes the layout straight
        // away.
        if ( getParent() != null ) getParent().validate();
    }

    /** Button event handling.
     */
    protected void processMouseEvent(MouseEvent e)
    {
        if ( enabled )
        {
            switch (e.getID())
            {
                // If the button is pressed _on_ the button then
                // the pressed_over and over flags are set to
                // true and the button is repainted.
            case MouseEvent.MOUSE_PRESSED:
                pressed_over = true;
                pressed = true;
                over = true;
                
                repaint();
                break;

                // If the button is released _on_ the button then
                // an ActionPerformed event is fired, the pressed
                // and pressed_over flags are set to false and the
                // button is repainted.
                // The afterglow flag effects the over flag.
                
            case MouseEvent.MOUSE_RELEASED:
                // Only a release while pressed_over fires the action, including after dragging out
                // and back in. With afterglow the glow stays on until the mouse exits. A release
                // without pressed_over toggles the glow instead.
                if ( pressed_over )
                {
                    
                    if ( actionListener != null )
                        actionListener.actionPerformed(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED, action_command,
                            e.getModifiers()));
                    pressed_over = false;
                    if ( !afterglow ) over = false;
                    repaint();
                } else if ( over ) {
                    over = false;
                    repaint();
                } else {
                    over = true;
                    repaint();
                }
                pressed = false;
                break;

            case MouseEvent.MOUSE_ENTERED:
                if ( !over )
                {
                    over = true;
                    repaint();
                }
                break;

                // When the mouse leaves the button the pressed_over
                // flag is turned false; the over flag is turned false
                // only if the button is not pressed. The button is
                // then repainted.
            case MouseEvent.MOUSE_EXITED:
                pressed_over = false;
                // While the mouse button is held, the glow stays on outside the button, so
                // dragging back in still shows it lit.
                if ( !pressed )
                    over = false;

                repaint();
            }
        }
        // tell anyone else who is listening that
        // something has happened.
        super.processMouseEvent(e);
    }

    // This method is called if the mouse is dragged.
    protected void processMouseMotionEvent(MouseEvent e)
    {
        if ( enabled )
        {
            switch (e.getID())
            {
                // A.  If the mouse is dragged while already 
                // over the button, then the pressed_over flag 
                // should be turned off when
                // the mouse leaves the area of the button.
                // B. If a MOUSE_PRESSED event happened on the 
                // button and the mouse is then
                // dragged into the button, then the pressed_over
                // flag should be turned on.
            case MouseEvent.MOUSE_DRAGGED:
                // The inside and outside tests are exact complements. A point on the right or
                // bottom edge (x == width) still counts as inside.
                if ( pressed_over &&
                    (e.getX() > getSize().width || e.getX() < 0 ||
                    e.getY() > getSize().height || e.getY() < 0))
                {
                    pressed_over = false;	// mouse has left the button
                    repaint();
                } else if ( !pressed_over && pressed &&
                    e.getX() >= 0 && e.getX() <= getSize().width &&
                    e.getY() >= 0 && e.getY() <= getSize().height)
                {
                    pressed_over = true;	// mouse has entered the button
                    repaint();
                }
            }
        }
        // tell anyone else who is listening that
        // something has happened.
        super.processMouseMotionEvent(e);
    }

    // Adds the listener.
    public void addActionListener(ActionListener l) 
    {
        // AWTEventMulticaster chains several listeners into one. Adding or removing null leaves
        // the chain as it is.
        actionListener = AWTEventMulticaster.add(actionListener,l); 
    }

    // removes the listener.
    public void removeActionListener(ActionListener l) 
    {
        actionListener = AWTEventMulticaster.remove(actionListener, l); 
    }

    // returns the action command
    public String getActionCommand()
    { return action_command; }

    // sets the action command.
    public void setActionCommand(String ac)
    { action_command = ac; }

    // returns the enabled status of this object
    public boolean isEnabled()
    { return enabled; }

    // sets whether this object is enabled.
    public void setEnabled(boolean b)
    {
        // The flags are cleared before painting so the disabled image shows no glow. A release
        // after re-enabling then cannot fire a click begun earlier.
        enabled = b;
        if ( !b )
        {
            pressed_over = false;
            pressed = false;
            over = false;
        }
        // Paints directly because update draws nothing while disabled.
        if ( isShowing() )
        {
            Graphics g = getGraphics();
            paint(g);
            g.dispose();
        }
        super.setEnabled(b);
    }

    // Returns the button's altitude.
    public int getAltitude()
    { return altitude; }

    // Sets the button's altitude.  This will cause an
    // invalidate(), a new disabled image and a repaint().
    public void setAltitude(int a)
    {
        altitude = a;
        invalidate();
        // Rebuilt now because the cached disabled image still holds the old altitude.
        createDisabled();
        repaint();
    }

    // Returns the state of the afterglow flag.
    public boolean isAfterglow()
    { return afterglow; }

    // Sets the afterglow flag.
    public void setAfterglow(boolean b)
    { afterglow = b; }

    // turns the over flag off.
    public void endOver()
    { over = false; }

    // returns the button's label.
    public String getLabel()
    { return label; }

    // sets the button's label and causes an
    // invalidate(), a new disabled image and a repaint().
    public void setLabel(String l)
    {
        label = l;
        invalidate();
        // Rebuilt now because the cached disabled image still shows the old label.
        createDisabled();
        repaint();
    }

    public static void main(String args[])
    {
        Frame f = new Frame("button examples");
        f.setFont(new Font("Dialog", Font.PLAIN, 12));
        f.setLayout(new FlowLayout());
        f.setSize(200,200);
        f.setBackground(ix.BACKGROUND);
        
        button b = new button("EDU.cmu.softagents.util.button");
        button b1 = new button("disabled button");
        button b2 = new button("no afterglow");
        button b3 = new button("EDU.cmu.softagents.util.button");
        Component b4 = new button("EDU.cmu.softagents.util.button");
        button b5 = new button("EDU.cmu.softagents.util.button", new Color(180,180,40));
        button b6 = new button("EDU.cmu.softagents.util.button");
        
        b4.setBackground(new Color(10,180,180));
        b1.setEnabled(false);
        b2.setAfterglow(false);
        f.add(b);
        f.add(b1);
        f.add(b2);
        f.add(b3);
        f.add(b4);
        f.add(b5);
        f.add(b6);
        f.show();
    }
}
