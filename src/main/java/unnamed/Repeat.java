package unnamed;

/**
 * A repeat (tag "repeat"): its binding is a node set, and it shows one copy of its template
 * children for each node, built with that node as context.
 */
public final class Repeat extends Container implements IndexedItem
{
	private int index = -1;

	public Repeat()
	{
		super("repeat");
	}

	public void buildContent(final BuildContext context)
	{
		final Node[] nodes = getBoundNodes();

		members.removeAllElements();
		items.removeAllElements();
		for (int i = 0; i < nodes.length; i++)
		{
			context.pushNode(nodes[i]);
			for (int j = 0; j < childCount(); j++)
			{
				if (nodeAt(j) instanceof Widget)
				{
					final Widget copy = (Widget) nodeAt(j).copy(new CloneContext());

					copy.parent = this;
					copy.build(context);
					members.addElement(copy);
					items.addElement(copy);
				}
			}
			context.pop();
		}
	}

	public boolean handleEvent(final UiEvent event)
	{
		if (event.type == "xforms-model-construct-done")
		{
			build((BuildContext) event.target);
		}
		return false;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(final int index)
	{
		this.index = index;
	}
}
