/*
 * Scales each pixel's alpha by a factor from 0 to 1, default 0.75 (0xFF becomes 191), and keeps
 * RGB. canFilterIndexColorModel lets color palettes be filtered entry by entry.
 */
package EDU.cmu.softagents.util;

import java.awt.image.RGBImageFilter;

class TransparentImageFilter extends RGBImageFilter {

  float alphaPercent;

  public TransparentImageFilter() {
  	this(0.75f);
  }


  public TransparentImageFilter(float alphaPercent) throws IllegalArgumentException
  {
  	if (alphaPercent < 0.0 || alphaPercent > 1.0)
	{
	  throw new IllegalArgumentException();
  	}

  	this.alphaPercent = alphaPercent;
  	canFilterIndexColorModel = true;
  }


  public int filterRGB(int x, int y, int rgb)
  {
    rgb = (rgb & 0xffffff) | ((int)(((rgb >> 24) & 0xff) * alphaPercent) << 24);
    return rgb;
  }

}
