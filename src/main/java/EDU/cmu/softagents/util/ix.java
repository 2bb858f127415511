/*
 * Draws bevelled and grooved rectangle borders with java.awt.Graphics, deriving light and dark
 * edge shades from one base color. Each shade is made by adding a fixed offset to every RGB
 * channel and clamping the result to 0..255. The overloads of d3rect, f3rect, dErect and fErect
 * fill in BACKGROUND, ALTITUDE or a raised look, turn a base color into edge colors, and pass them
 * to one manual-color method per family that does the drawing. The filled families paint the
 * interior with fillRect first and then draw the border over it. Every drawing call leaves the
 * Graphics set to the last edge color it used. A nested panel and main show a grid of every
 * variant in a Frame.
 */
package EDU.cmu.softagents.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;

/** <P>
    This class contains functions to aid in SGI IRIX style GUI design.

    <P> */

public abstract class ix {


    //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
    //  Members.
    //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_

    
    //! The default background color of SGI IRIX GUIs.
    public static final Color BACKGROUND = new Color(162, 162, 162);
    
    //! The default altittude of the 3D rectangles.
    public static final int ALTITUDE = 2;
    //! The canonical span of the 3D rectangles.
    public static final int SPAN = 2;
    //! The canonical step of highlights and shadows.
    public static final int STEP = 15;
    
    
    //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
    //  Highlighting and shadowing.
    //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_

    
    //! Quantities for coloring.
    public static final int GLOW = STEP, HIGHLIGHT = 2*STEP, HIGHLIGHT_MORE = 4*STEP, SHADOW = -STEP*5, SHADOW_MORE = -STEP*8;


    //! Highlight more (for solid borders) or lighten (only for semi-transparent fills) a color.
    static public Color highlight_more(Color c) {
        // Adds HIGHLIGHT_MORE, which is 4*STEP = 60, to each channel and caps the result at 255,
        // so the Color constructor never sees a value out of range. For example, BACKGROUND's 162
        // becomes 222, and 200 becomes 255. The result is always opaque, because the three-int
        // constructor sets full alpha.
        return new Color(Math.min(c.getRed() + HIGHLIGHT_MORE, 255),
                         Math.min(c.getGreen() + HIGHLIGHT_MORE, 255),
                         Math.min(c.getBlue() + HIGHLIGHT_MORE, 255));
    }
    
    
    //! Highlight a color.
    static public Color highlight(Color c) {
        // HIGHLIGHT is 2*STEP = 30, so 162 becomes 192. Channels above 225 are capped at 255.
        return new Color(Math.min(c.getRed() + HIGHLIGHT, 255),
                         Math.min(c.getGreen() + HIGHLIGHT, 255),
                         Math.min(c.getBlue() + HIGHLIGHT, 255));
    }
    
    
    //! Glow a color.
    static public Color glow(Color c) {
        // GLOW is STEP = 15, the smallest lift, so 162 becomes 177.
        return new Color(Math.min(c.getRed() + GLOW, 255),
                         Math.min(c.getGreen() + GLOW, 255),
                         Math.min(c.getBlue() + GLOW, 255));
    }
    
    
    //! Shadow a color.
    static public Color shadow(Color c) {
        // SHADOW is -5*STEP = -75, so 162 becomes 87. Math.max keeps each channel at zero or
        // above, so 50 becomes 0 and not a negative value the Color constructor would reject.
        return new Color(Math.max(c.getRed() + SHADOW, 0),
                         Math.max(c.getGreen() + SHADOW, 0),
                         Math.max(c.getBlue() + SHADOW, 0));
    }
    
    
    //! Shadow more (for solid borders) or darken (only for transparent fills) a color.
    static public Color shadow_more(Color c) {
        // SHADOW_MORE is -8*STEP = -120, so 162 becomes 42 and any channel below 120 becomes 0.
        return new Color(Math.max(c.getRed() + SHADOW_MORE, 0),
                         Math.max(c.getGreen() + SHADOW_MORE, 0),
                         Math.max(c.getBlue() + SHADOW_MORE, 0));
    }
    
    
    //! Default color rasied rectangle.
    static public void d3rect(Graphics g, int x_init, int y_init, int w, int h) {
        // Each default overload fills in BACKGROUND, ALTITUDE and a raised look as needed. All of
        // them end in the base-color version, which picks the edge shades.
        d3rect(g, BACKGROUND, x_init, y_init, w, h, ALTITUDE, false);
    }
    
    
    //! Default color rasied rectangle.
    static public void d3rect(Graphics g, int x_init, int y_init, int w, int h, boolean unraised) {
        d3rect(g, BACKGROUND, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Default color rasied rectangle, with altitude.
    static public void d3rect(Graphics g, int x_init, int y_init, int w, int h, int a) {
        d3rect(g, BACKGROUND, x_init, y_init, w, h, a, false);
    }
    
    
    //! Default color rasied rectangle, with altitude.
    static public void d3rect(Graphics g, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        d3rect(g, BACKGROUND, x_init, y_init, w, h, a, unraised);
    }
    
    
    //! Colored raised rectangle.
    static public void d3rect(Graphics g, Color base, int x_init, int y_init, int w, int h) {
        d3rect(g, base, x_init, y_init, w, h, ALTITUDE, false);
    }
    
    
    //! Colored raised rectangle.
    static public void d3rect(Graphics g, Color base, int x_init, int y_init, int w, int h, boolean unraised) {
        d3rect(g, base, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Colored raised rectangle, with altitude.
    static public void d3rect(Graphics g, Color base, int x_init, int y_init, int w, int h, int a) {
        // Raised mapping: top edge highlight, right edge shadow_more, bottom edge shadow, left
        // edge highlight_more. The top and left come out light and the right and bottom dark.
        d3rect(g, highlight(base), shadow_more(base), shadow(base), highlight_more(base),
               x_init, y_init, w, h, a);
    }
    
    
    //! Colored raised rectangle, with altitude.
    static public void d3rect(Graphics g, Color base, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        // unraised swaps the light and dark shades on every edge (top shadow, right
        // highlight_more, bottom highlight, left shadow_more), so the same box looks pressed in.
        if (!unraised)
            d3rect(g, highlight(base), shadow_more(base), shadow(base), highlight_more(base), x_init, y_init, w, h, a);
        else
            d3rect(g, shadow(base), highlight_more(base), highlight(base), shadow_more(base), x_init, y_init, w, h, a);
    }
    
    
    //! Manual color dedicated raised rectangle.
    static public void d3rect(Graphics g, Color hi_look, Color bot_look, Color lo_look, Color top_look,
                            int x_init, int y_init, int w, int h) {
        d3rect(g, hi_look, bot_look, lo_look, top_look, x_init, y_init, w, h, ALTITUDE);
    }
    
    
    //! Manual raised rectange with altitude: top, right, bottom and left edges in turn.
    static public void d3rect(Graphics g, Color hi_look, Color bot_look, Color lo_look, Color top_look, int x_init, int y_init, int w, int h, int a) {
        // right and bottom are x+w and y+h, so the outline covers w+1 by h+1 pixels, the same
        // extent as Graphics.drawRect. For example, x=10 and w=40 reach column 50.
        int right = x_init + w, bottom = y_init + h;
        
        g.setColor(hi_look);
        // Ring i is inset i pixels on every side, from a-1 down to 0. With a=2 the inner line is
        // drawn at y+1 and then the outer one at y. An altitude of zero or less draws nothing.
        for (int i = a - 1; i >= 0; i--)
            g.drawLine(x_init + i, y_init + i, right - i, y_init + i);
        // Each right-edge line starts on the top line's last pixel, so the right color overwrites
        // the top-right corner.
        g.setColor(bot_look);
        for (int i = a - 1; i >= 0; i--)
            g.drawLine(right - i, y_init + i, right - i, bottom - i);
        // The bottom lines run right to left from the right edge's end point, so the bottom color
        // takes the bottom-right corner.
        g.setColor(lo_look);
        for (int i = a - 1; i >= 0; i--)
            g.drawLine(right - i, bottom - i, x_init + i, bottom - i);
        // The left lines run upward from the bottom to the top line. Drawn last, they overwrite
        // both the bottom-left and top-left corner pixels.
        g.setColor(top_look);
        for (int i = a - 1; i >= 0; i--)
            g.drawLine(x_init + i, bottom - i, x_init + i, y_init + i);
    }

    
    //! Default color filled, raised rectangle.
    static public void f3rect(Graphics g, int x_init, int y_init, int w, int h) {
        f3rect(g, BACKGROUND, x_init, y_init, w, h, ALTITUDE, false);
    }
    
    
    //! Default color filled rectangle.
    static public void f3rect(Graphics g, int x_init, int y_init, int w, int h, boolean unraised) {
        f3rect(g, BACKGROUND, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Default color filled rectangle, with altitude.
    static public void f3rect(Graphics g, int x_init, int y_init, int w, int h, int a) {
        f3rect(g, BACKGROUND, x_init, y_init, w, h, a, false);
    }
    
    
    //! Default color filled rectangle, with altitude.
    static public void f3rect(Graphics g, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        f3rect(g, BACKGROUND, x_init, y_init, w, h, a, unraised);
    }
    
    
    //! Colored raised, filled rectangle.
    static public void f3rect(Graphics g, Color fill, int x_init, int y_init, int w, int h) {
        f3rect(g, fill, x_init, y_init, w, h, ALTITUDE, false);
    }
    
    
    //! Colored filled rectangle.
    static public void f3rect(Graphics g, Color fill, int x_init, int y_init, int w, int h, boolean unraised) {
        f3rect(g, fill, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Colored raised, filled rectangle.
    static public void f3rect(Graphics g, Color base, Color fill, int x_init, int y_init, int w, int h) {
        f3rect(g, base, fill, x_init, y_init, w, h, ALTITUDE, false);
    }
    
    
    //! Colored filled, raised rectangle.
    static public void f3rect(Graphics g, Color base, Color fill, int x_init, int y_init, int w, int h, boolean unraised) {
        f3rect(g, base, fill, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Colored filled, raised rectangle, with altitude.
    static public void f3rect(Graphics g, Color base, int x_init, int y_init, int w, int h, int a) {
        // Passes base as the fill, so the interior matches the base color the edges were derived
        // from.
        f3rect(g, base, highlight(base), shadow_more(base), shadow(base), highlight_more(base),
               x_init, y_init, w, h, a);
    }
    
    
    //! Colored filled, raised rectangle, with altitude.
    static public void f3rect(Graphics g, Color base, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        if (!unraised)
            f3rect(g, base, highlight(base), shadow_more(base), shadow(base), highlight_more(base), x_init, y_init, w, h, a);
        else
            f3rect(g, base, shadow(base), highlight_more(base), highlight(base), shadow_more(base), x_init, y_init, w, h, a);
    }
    
    
    //! Colored filled raised rectangle, with altitude.
    static public void f3rect(Graphics g, Color base, Color fill, int x_init, int y_init, int w, int h, int a) {
        // Here the edges come from base while fill only paints the interior. This lets a gray
        // bevel frame a colored face, or the reverse.
        f3rect(g, fill, highlight(base), shadow_more(base), shadow(base), highlight_more(base), x_init, y_init, w, h, a);
    }
    
    
    //! Colored filled, raised rectangle, with altitude.
    static public void f3rect(Graphics g, Color base, Color fill, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        if (!unraised)
            f3rect(g, fill, highlight(base), shadow_more(base), shadow(base), highlight_more(base), x_init, y_init, w, h, a);
        else
            f3rect(g, fill, shadow(base), highlight_more(base), highlight(base), shadow_more(base), x_init, y_init, w, h, a);
    }
    
    
    //! Manual color dedicated rectangle.
    static public void f3rect(Graphics g, Color fill, Color hi_look, Color bot_look, Color lo_look, Color top_look,
                            int x_init, int y_init, int w, int h) {
        f3rect(g, fill, hi_look, bot_look, lo_look, top_look, x_init, y_init, w, h, ALTITUDE);
    }
    
    
    //! Manual raised rectangle with altitude.
    static public void f3rect(Graphics g, Color fill, Color hi_look, Color bot_look, Color lo_look, Color top_look,
                            int x_init, int y_init, int w, int h, int a) {
        g.setColor(fill);
        // The fill starts a pixels in on the left and top and is w-(a+1) wide. For x=10, w=40, a=2
        // it covers columns 12 to 48, and the inner right ring sits at 49. The border drawn next
        // therefore lies on or beside the fill. If w or h is a+1 or less, nothing is filled.
        g.fillRect(x_init + a, y_init + a, w - (a + 1), h - (a + 1));
        d3rect(g, hi_look, bot_look, lo_look, top_look, x_init, y_init, w, h, a);
    }
    
    
    //! Raised, engraved rectangle with color.
    static public void dErect(Graphics g, Color base, int x_init, int y_init, int w, int h, boolean unraised) {
        // The five shades go from lightest to darkest: highlight_more, highlight, base, shadow,
        // shadow_more. dErect uses them as hi, mid_hi, mid, mid_lo and lo.
        dErect(g, highlight_more(base), highlight(base), base, shadow(base), shadow_more(base),
               x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Raised, engraved rectangle with color and altitude.
    static public void dErect(Graphics g, Color base, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        dErect(g, highlight_more(base), highlight(base), base, shadow(base), shadow_more(base),
               x_init, y_init, w, h, a, unraised);
    }
    
    
    //! Raised, engraved rectangle with colors.
    static public void dErect(Graphics g, Color hi_look, Color mid_hi_look, Color mid_look,
                                   Color mid_lo_look, Color lo_look, int x_init, int y_init, int w, int h, boolean unraised) {
        dErect(g, hi_look, mid_hi_look, mid_look, mid_lo_look, lo_look, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Raised rectangle with colors and altitude.
    static public void dErect(Graphics g, Color hi_look, Color mid_hi_look, Color mid_look,
                                   Color mid_lo_look, Color lo_look, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        // As in d3rect, right and bottom are inclusive pixel coordinates w and h past the origin.
        int right = x_init + w, bottom = y_init + h;
        int x = x_init, y = y_init;

        // Turns the altitude into the inset of the inner groove, never less than 1. ALTITUDE 2
        // gives 1, 4 gives 3, and 0 or 1 gives 1.
        a = Math.max(a - 1, 1);
        // Sunken look: the outer right and bottom lines take the lightest shade and the outer top
        // and left take the darker ones. The inner groove at inset a is lit the opposite way.
        if (unraised) {
            g.setColor(hi_look);
            g.drawLine(right, y + 1, right, bottom);
            g.drawLine(right - 1, bottom, x + 1, bottom);
            g.drawLine(x + a, bottom - a, x + a, y + a + 1);

            g.setColor(mid_hi_look);
            g.drawLine(x + a, y + a, right - a - 1, y + a);
            
            g.setColor(mid_look);
            // Single-pixel dots in mid_look join the corners where the light and dark outer lines
            // meet.
            g.drawLine(right - a, y + a, right - a, y + a);
            g.drawLine(x, bottom, x, bottom);
            
            // Fills the band between the outer frame and the inner groove with rings in mid_look,
            // which is still the current color. With a=1 the loop draws nothing. With a=3 it draws
            // rings at insets 2 and 1, and w-(i<<1) shrinks each ring by i pixels on both sides.
            for (int i = a - 1; i > 0; i--)
                g.drawRect(x + i, y + i, w - (i << 1), h - (i << 1));
            g.setColor(mid_lo_look);
            
            // mid_lo_look covers the outer top line and the inner bottom line, darkening the upper
            // outside and lower inside of the groove.
            g.drawLine(x, y, right, y);
            g.drawLine(x + a + 1, bottom - a, right - a - 1, bottom - a);
            
            g.setColor(lo_look);
            g.drawLine(x, y + 1, x, bottom - 1);
            g.drawLine(right - a, y + a + 1, right - a, bottom - a);
        }
        else {
            // Raised look: lightest on the outer left and on the inner bottom and right, darkest
            // on the outer right and inner left. The border reads as a ridge rather than a trough.
            g.setColor(hi_look);
            g.drawLine(x, y + 1, x, bottom - 1);
            g.drawLine(x + a, bottom - a, right - a, bottom - a);
            g.drawLine(right - a, bottom - a - 1, right - a, y + a);
            
            g.setColor(mid_hi_look);
            g.drawLine(x, y, right - 1, y);
            
            g.setColor(mid_look);
            // Corner dots again, this time at the top-right and bottom-left outer corners.
            g.drawLine(right, y, right, y);
            g.drawLine(x, bottom, x, bottom);
            

            // Same mid_look band as in the sunken branch, drawn before the mid_lo and lo lines so
            // those lines stay visible at insets 0 and a.
            for (int i = a - 1; i > 0; i--)
                g.drawRect(x + i, y + i, w - (i << 1), h - (i << 1));
            
            g.setColor(mid_lo_look);
            g.drawLine(x + a, y + a, right - a - 1, y + a);
            g.drawLine(x + 1, bottom, right - 1, bottom);
            
            g.setColor(lo_look);
            g.drawLine(x + a, y + a + 1, x + a, bottom - a - 1);
            g.drawLine(right, y + 1, right, bottom);
        }
    }
    
    
    //! Raised, filled engraved rectangle with color.
    static public void fErect(Graphics g, Color base, int x_init, int y_init, int w, int h, boolean unraised) {
        // The fill defaults to base, so the face matches the middle shade of the groove.
        fErect(g, highlight_more(base), highlight(base), base, shadow(base), shadow_more(base), base,
               x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Raised, filled engraved rectangle with color and altitude.
    static public void fErect(Graphics g, Color base, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        fErect(g, highlight_more(base), highlight(base), base, shadow(base), shadow_more(base), base,
               x_init, y_init, w, h, a, unraised);
    }
    
    
    //! Raised, filled engraved rectangle with color and fill.
    static public void fErect(Graphics g, Color base, Color fill, int x_init, int y_init, int w, int h, boolean unraised) {
        fErect(g, highlight_more(base), highlight(base), base, shadow(base),
               shadow_more(base), fill, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Raised, filled engraved rectangle with color, fill and altitude.
    static public void fErect(Graphics g, Color base, Color fill, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        fErect(g, highlight_more(base), highlight(base), base, shadow(base),
               shadow_more(base), fill, x_init, y_init, w, h, a, unraised);
    }
    
    
    //! Raised, filled engraved rectangle with colors.
    static public void fErect(Graphics g, Color hi_look, Color mid_hi_look, Color mid_look,
                                   Color mid_lo_look, Color lo_look, int x_init, int y_init, int w, int h, boolean unraised) {
        // Without a fill argument the interior takes mid_look, the middle of the five shades.
        fErect(g, hi_look, mid_hi_look, mid_look, mid_lo_look, lo_look, mid_look, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Raised, filled engraved rectangle with colors and altitude.
    static public void fErect(Graphics g, Color hi_look, Color mid_hi_look, Color mid_look,
                                   Color mid_lo_look, Color lo_look, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        fErect(g, hi_look, mid_hi_look, mid_look, mid_lo_look, lo_look, mid_look, x_init, y_init, w, h, a, unraised);
    }
    
    
    //! Raised, filled engraved rectangle with colors and fill.
    static public void fErect(Graphics g, Color hi_look, Color mid_hi_look, Color mid_look,
                                   Color mid_lo_look, Color lo_look, Color fill, int x_init, int y_init, int w, int h, boolean unraised) {
        fErect(g, hi_look, mid_hi_look, mid_look, mid_lo_look, lo_look, fill, x_init, y_init, w, h, ALTITUDE, unraised);
    }
    
    
    //! Raised rectangle with fill and altitude.
    static public void fErect(Graphics g, Color hi_look, Color mid_hi_look, Color mid_look,
                                   Color mid_lo_look, Color lo_look, Color fill, int x_init, int y_init, int w, int h, int a, boolean unraised) {
        // Raises the altitude to at least 2 before both the fill and dErect use it. With a=2 the
        // fill starts at inset 2 and dErect's groove sits at inset 1, so the fill begins just
        // inside the groove. With a=4 they are at 4 and 3.
        a = Math.max(a, 2);
        g.setColor(fill);
        g.fillRect(x_init + a, y_init + a, w - (a + 1), h - (a + 1));
        // The border is drawn after the fill so its lines stay on top of the interior.
        dErect(g, hi_look, mid_hi_look, mid_look, mid_lo_look, lo_look, x_init, y_init, w, h, a, unraised);
    }
    
    
    
    
    //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
    //  Examples.
    //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_


    private static class example_panel extends Panel {

        public example_panel() {}

        public void paint(Graphics g) {
            // A blue-violet sample color, used to contrast with the gray BACKGROUND in the demo.
            Color purple = new Color(82, 82, 222);
          
            // Clears the whole panel first, because the shapes are drawn straight onto the
            // component with no buffer.
            g.clearRect(0, 0, getSize().width, getSize().height);
            // Every row of four runs through the same variants: default, sunken, altitude 4, and
            // altitude 4 sunken. The rows differ in the method and in the colors they use.
            d3rect(g, 10, 10, 40, 40);
            d3rect(g, 60, 10, 40, 40, true);
            d3rect(g, 110, 10, 40, 40, 4);
            d3rect(g, 160, 10, 40, 40, 4, true);

            // The dErect row passes true (sunken) first and false second, the reverse of the flag
            // order in the d3rect row.
            dErect(g, ix.BACKGROUND, 10, 60, 40, 40, true);
            dErect(g, ix.BACKGROUND, 60, 60, 40, 40, false);
            dErect(g, ix.BACKGROUND, 110, 60, 40, 40, 4, true);
            dErect(g, ix.BACKGROUND, 160, 60, 40, 40, 4, false);

            // Passes purple as the only color, so it becomes both the edge base and the fill.
            f3rect(g, purple, 210, 110, 40, 40);
            f3rect(g, purple, 260, 110, 40, 40, true);
            f3rect(g, purple, 310, 110, 40, 40, 4);
            f3rect(g, purple, 360, 110, 40, 40, 4, true);

            fErect(g, purple, 210, 160, 40, 40, true);
            fErect(g, purple, 260, 160, 40, 40, false);
            fErect(g, purple, 310, 160, 40, 40, 4, true);
            fErect(g, purple, 360, 160, 40, 40, 4, false);

            // Gray BACKGROUND edges with a purple interior.
            f3rect(g, ix.BACKGROUND, purple, 210, 10, 40, 40);
            f3rect(g, ix.BACKGROUND, purple, 260, 10, 40, 40, true);
            f3rect(g, ix.BACKGROUND, purple, 310, 10, 40, 40, 4);
            f3rect(g, ix.BACKGROUND, purple, 360, 10, 40, 40, 4, true);
            
            fErect(g, ix.BACKGROUND, purple, 210, 60, 40, 40, true);
            fErect(g, ix.BACKGROUND, purple, 260, 60, 40, 40, false);
            fErect(g, ix.BACKGROUND, purple, 310, 60, 40, 40, 4, true);
            fErect(g, ix.BACKGROUND, purple, 360, 60, 40, 40, 4, false);

            // Swaps the roles: purple-derived edges around a gray interior.
            f3rect(g, purple, ix.BACKGROUND, 10, 110, 40, 40);
            f3rect(g, purple, ix.BACKGROUND, 60, 110, 40, 40, true);
            f3rect(g, purple, ix.BACKGROUND, 110, 110, 40, 40, 4);
            f3rect(g, purple, ix.BACKGROUND, 160, 110, 40, 40, 4, true);

            // fErect with a purple groove and a gray face. The two earlier fErect rows are all
            // purple and gray-around-purple.
            fErect(g, purple, ix.BACKGROUND, 10, 160, 40, 40, true);
            fErect(g, purple, ix.BACKGROUND, 60, 160, 40, 40, false);
            fErect(g, purple, ix.BACKGROUND, 110, 160, 40, 40, 4, true);
            fErect(g, purple, ix.BACKGROUND, 160, 160, 40, 40, 4, false);
        }
    
    }
    
    
    
    //-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/-\/
    //  Main.
    //_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_/\_
    
    
    //! Usage: java EDU.cmu.softagents.util.ix
    public static void main(String[] args) {
        // Builds a demo window whose background is BACKGROUND, so the panel's clearRect and the
        // default bevel shades match it.
        Frame window = new Frame("ix examples");
        
        window.setBackground(ix.BACKGROUND);
        window.setSize(420, 240);
        window.setLayout(new BorderLayout());
        
        Component child = new example_panel();
        // BorderLayout resizes the center child when the frame is laid out, so the 410 by 210 size
        // here holds only until then.
        child.setSize(410, 210);
        window.add(child, "Center");
        
        // Shows the frame. The panel's paint method then draws the example grid.
        window.show();
    }
    
    
}
