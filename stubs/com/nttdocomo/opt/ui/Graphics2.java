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
	 * Draws the source rectangle (sx1, sy1)-(sx2, sy2) of the image into (dx1, dy1)-(dx2, dy2).
	 */
	public void drawScaledImage(final Image image, final int dx1, final int dy1, final int dx2,
		final int dy2, final int sx1, final int sy1, final int sx2, final int sy2)
	{
		g.drawImage(image.awt, originX + dx1, originY + dy1, originX + dx2, originY + dy2, sx1,
			sy1, sx2, sy2, null);
	}
}
