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
		if (getControl() != null)
		{
			getControl().visit(item);
		}
	}

	/**
	 * Keeps the group's label, and hands it to the select control, where it heads the group.
	 */
	public void setLabel(final Widget label)
	{
		this.label = label;
		if (getControl() != null)
		{
			getControl().visit(label);
		}
	}

	private SelectControl getControl()
	{
		for (Node node = parent; node != null; node = node.parent)
		{
			if (node instanceof SelectControl)
			{
				return (SelectControl) node;
			}
		}
		return null;
	}
}
