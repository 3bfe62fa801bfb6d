// Stand-in for the phone's fonts: AWT fonts and their metrics. The type picks the size
// (0x100 small, 0x200 medium, 0x300 large, 0x400 x-small) and the style (0x10000 bold,
// 0x20000 italic).
package com.nttdocomo.ui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public final class Font
{
	java.awt.Font awt;

	private FontMetrics metrics;

	private static Font defaultFont;

	private Font(final int size, final int style)
	{
		awt = new java.awt.Font(java.awt.Font.SANS_SERIF, style, size);
		metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(awt);
	}

	public static synchronized Font getDefaultFont()
	{
		if (defaultFont == null)
		{
			defaultFont = getFont(0);
		}
		return defaultFont;
	}

	public static Font getFont(final int type)
	{
		final int size = (type & 0xf00) == 0x100 ? 10 : (type & 0xf00) == 0x300 ? 16
			: (type & 0xf00) == 0x400 ? 8 : 12;

		return new Font(size, ( (type & 0x10000) != 0 ? java.awt.Font.BOLD : 0)
			| ( (type & 0x20000) != 0 ? java.awt.Font.ITALIC : 0));
	}

	public int getHeight()
	{
		return metrics.getHeight();
	}

	public int getAscent()
	{
		return metrics.getAscent();
	}

	public int getBBoxWidth(final String text)
	{
		return metrics.stringWidth(text);
	}

	/**
	 * The index after the longest part of text[offset, offset + length) that fits in width.
	 */
	public int getLineBreak(final String text, final int offset, final int length, final int width)
	{
		int end = offset;

		while (end < offset + length && metrics.stringWidth(text.substring(offset, end + 1)) <= width)
		{
			end++;
		}
		return end;
	}
}
