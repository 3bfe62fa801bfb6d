package unnamed;

/**
 * A single choice (tag "choice"): selecting one item clears the others.
 */
public final class ChoiceControl extends SelectControl
{
	public ChoiceControl()
	{
		super("choice");
	}

	public String mark(final boolean selected)
	{
		return selected ? "(o) " : "( ) ";
	}

	public void select(final Item[] items, final int index)
	{
		for (int i = 0; i < items.length; i++)
		{
			items[i].selected = i == index;
		}
	}
}
