// Stand-in for the phone's canvas: repaint paints at once into an image of the screen, and
// imeOn prints the text the editor opens with; Phone delivers keys and committed text.
package com.nttdocomo.ui;

import java.awt.image.BufferedImage;

import com.nttdocomo.opt.ui.Graphics2;

public abstract class Canvas extends Frame
{
	public static final int IME_COMMITTED = 0;

	public static final int IME_CANCELED = 1;

	private BufferedImage screen;

	public abstract void paint(Graphics g);

	public void processEvent(final int type, final int param)
	{
	}

	public void processIMEEvent(final int type, final String text)
	{
	}

	public synchronized void repaint()
	{
		if (screen == null)
		{
			screen = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		}
		final Graphics2 g = new Graphics2(screen);

		paint(g);
		g.dispose();
	}

	/**
	 * The screen as last painted.
	 */
	public synchronized BufferedImage getScreen()
	{
		return screen;
	}

	public void imeOn(final String text, final int displayMode, final int inputMode)
	{
		System.out.println("[editor] " + text);
	}
}
