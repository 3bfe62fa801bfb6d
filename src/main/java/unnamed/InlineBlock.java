package unnamed;

/**
 * An inline block (tags "inline-block" and "inline-group"): items left to right in rows that wrap
 * when the width is full.
 */
public final class InlineBlock extends Container
{
	public InlineBlock()
	{
		super("inline-block");
	}

	public void layoutChildren(final BuildContext context)
	{
		int rowWidth = 0;
		int rowHeight = 0;

		for (int i = 0; i < items.size();)
		{
			final Widget item = (Widget) items.elementAt(i);

			item.layout(context);
			if (i < items.size() && items.elementAt(i) == item)
			{
				if (rowWidth > 0 && rowWidth + item.getWidth() > width)
				{
					height += rowHeight;
					rowWidth = 0;
					rowHeight = 0;
				}
				item.setPosition(rowWidth, height);
				rowWidth += item.getWidth();
				rowHeight = Math.max(rowHeight, item.getHeight());
				i++;
			}
		}
		height += rowHeight;
	}
}
