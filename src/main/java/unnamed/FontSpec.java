/*
 * Keeps one shared default, a FontCache built lazily from the platform's default font on the first
 * getDefault call. Subclasses supply line height, text widths and line-break positions.
 */
package unnamed;

import com.nttdocomo.ui.Font;

/**
 * Text metrics of a font.
 */
public abstract class FontSpec
{
	private static FontSpec defaultFont;

	public static FontSpec getDefault()
	{
		if (defaultFont == null)
		{
			defaultFont = new FontCache(Font.getDefaultFont());
		}
		return defaultFont;
	}

	public abstract int getLineHeight();

	public abstract int measureWidth(String text);

	public abstract int measureLineBreak(String text, int begin, int lineWidth);

	public abstract FontSpec resolveFont(Widget widget);
}
