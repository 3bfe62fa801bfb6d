package unnamed;

/**
 * A group of choices (tag "choices"): hands its items on to the select control above it.
 */
public final class ItemVisitor extends ElementNode
{
	public Widget label;

	public ItemVisitor()
	{
		super("choices");
	}

	public void visit(final Item item)
	{
		for (Node node = parent; node != null; node = node.parent)
		{
			if (node instanceof SelectControl)
			{
				((SelectControl) node).visit(item);
				return;
			}
		}
	}

	public void setLabel(final Widget label)
	{
		this.label = label;
	}
}
