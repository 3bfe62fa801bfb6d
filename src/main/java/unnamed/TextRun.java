package unnamed;

import java.util.Vector;

/**
 * Text (tags "inline" and "label"), broken into lines within its parent's width. As a label it
 * belongs to a control, a group of choices or a page of a tab block.
 */
public final class TextRun extends Widget
{
	private Vector lines = new Vector();

	public TextRun()
	{
		super("inline");
	}

	public TextRun(final String text)
	{
		this();
		setText(text);
	}

	public void attachToParent(final Node parent)
	{
		if (parent instanceof FormControl)
		{
			((FormControl) parent).setLabel(this);
		}
		else if (parent instanceof ItemVisitor)
		{
			((ItemVisitor) parent).setLabel(this);
			this.parent = parent;
		}
		else if (parent instanceof Container && parent.parent instanceof TabBlock
			&& ((Container) parent).label == null)
		{
			((Container) parent).label = this;
			this.parent = parent;
		}
		else
		{
			super.attachToParent(parent);
		}
	}

	public String getText()
	{
		return getBoundNode() == null ? super.getText() : getBoundValue();
	}

	/**
	 * Measures the text with the font, so that a label is sized when its control reads it.
	 */
	public void readAttributes(final BuildContext context)
	{
		super.readAttributes(context);
		int lineWidth = context.viewport.getWidth();

		for (Node node = parent; node != null; node = node.parent)
		{
			if (node instanceof Widget && ((Widget) node).width > 0)
			{
				lineWidth = ((Widget) node).width;
				break;
			}
		}
		final String text = getText();

		lines.removeAllElements();
		width = 0;
		for (int begin = 0; begin < text.length();)
		{
			final int count = Math.max(1, font.measureLineBreak(text, begin, lineWidth));
			final String line = text.substring(begin, begin + count);

			lines.addElement(line);
			width = Math.max(width, font.measureWidth(line));
			begin += count;
		}
		height = lines.size() * font.getLineHeight();
	}

	public void paint(final GraphicsContext graphics)
	{
		graphics.setColor(0x0);
		for (int i = 0; i < lines.size(); i++)
		{
			graphics.setFont(font);
			graphics.drawText((String) lines.elementAt(i), x, y + i * font.getLineHeight());
		}
	}
}
