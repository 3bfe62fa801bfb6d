package unnamed;

/**
 * Base of every node of a form or of its data. Start tags join a parent through attachToParent,
 * end tags hand the node to its parent through applyTo.
 */
public abstract class Node
{
	public Node parent;

	public XmlElement getParent()
	{
		return parent instanceof XmlElement ? (XmlElement) parent : null;
	}

	/**
	 * The nearest CloneContext up the parent chain, this node included.
	 */
	public CloneContext getContext()
	{
		for (Node node = this; node != null; node = node.parent)
		{
			if (node instanceof CloneContext)
			{
				return (CloneContext) node;
			}
		}
		return null;
	}

	public abstract String getText();

	public abstract void setText(String text);

	public Node copy(final CloneContext context)
	{
		return this;
	}

	public void attachToParent(final Node parent)
	{
	}

	public void applyTo(final Node parent)
	{
	}

	public boolean dispatchEvent(final UiEvent event)
	{
		return handleEvent(event);
	}

	public boolean handleEvent(final UiEvent event)
	{
		return false;
	}
}
