// Stand-in for the phone's graphics: draws with AWT on an image, relative to a settable origin.
package com.nttdocomo.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Graphics
{
	protected Graphics2D g;

	protected int originX;

	protected int originY;

	private Color color = Color.BLACK;

	public Graphics(final BufferedImage target)
	{
		g = target.createGraphics();
		setFont(Font.getDefaultFont());
	}

	public static int getColorOfRGB(final int r, final int g, final int b)
	{
		// Packs the parts as 0xRRGGBB, which setColor in this stub reads back as RGB, whereas on
		// the phone the layout of the color value depends on the handset, so callers should only
		// pass it on to setColor.
		return r << 16 | g << 8 | b;
	}

	public void setColor(final int rgb)
	{
		color = new Color(rgb);
		g.setColor(color);
	}

	public void setFont(final Font font)
	{
		g.setFont(font.awt);
	}

	public void setOrigin(final int x, final int y)
	{
		originX = x;
		originY = y;
	}

	public void clipRect(final int x, final int y, final int width, final int height)
	{
		g.clipRect(originX + x, originY + y, width, height);
	}

	public void clearClip()
	{
		g.setClip(null);
	}

	public void fillRect(final int x, final int y, final int width, final int height)
	{
		g.fillRect(originX + x, originY + y, width, height);
	}

	public void clearRect(final int x, final int y, final int width, final int height)
	{
		g.setColor(Color.WHITE);
		fillRect(x, y, width, height);
		g.setColor(color);
	}

	public void drawRect(final int x, final int y, final int width, final int height)
	{
		g.drawRect(originX + x, originY + y, width, height);
	}

	public void drawLine(final int x1, final int y1, final int x2, final int y2)
	{
		g.drawLine(originX + x1, originY + y1, originX + x2, originY + y2);
	}

	public void drawString(final String text, final int x, final int y)
	{
		g.drawString(text, originX + x, originY + y);
	}

	public void drawImage(final Image image, final int x, final int y)
	{
		g.drawImage(image.awt, originX + x, originY + y, null);
	}

	public void fillPolygon(final int[] xs, final int[] ys, final int count)
	{
		g.translate(originX, originY);
		g.fillPolygon(xs, ys, count);
		g.translate(-originX, -originY);
	}

	public void dispose()
	{
		g.dispose();
	}
}
