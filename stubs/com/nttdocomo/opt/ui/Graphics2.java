// Stand-in for the phone's extended graphics: scaled image drawing with AWT.
package com.nttdocomo.opt.ui;

import java.awt.image.BufferedImage;

import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;

public class Graphics2 extends Graphics
{
	public Graphics2(final BufferedImage target)
	{
		super(target);
	}

	/**
	 * Draws the source rectangle at (sx, sy), swidth by sheight, of the image into the rectangle at
	 * (dx, dy), width by height.
	 */
	public void drawScaledImage(final Image image, final int dx, final int dy, final int width,
		final int height, final int sx, final int sy, final int swidth, final int sheight)
	{
		g.drawImage(image.awt, originX + dx, originY + dy, originX + dx + width, originY + dy
			+ height, sx, sy, sx + swidth, sy + sheight, null);
	}
}
