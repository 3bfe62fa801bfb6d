// Stand-in for the phone's image: an AWT image.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

import com.nttdocomo.opt.ui.Graphics2;

public final class Image
{
	public BufferedImage awt;

	public Image(final BufferedImage awt)
	{
		this.awt = awt;
	}

	public static Image createImage(final int width, final int height)
	{
		return new Image(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
	}

	public Graphics getGraphics()
	{
		return new Graphics2(awt);
	}

	public int getWidth()
	{
		return awt.getWidth();
	}

	public int getHeight()
	{
		return awt.getHeight();
	}

	public void dispose()
	{
		awt = null;
	}
}
