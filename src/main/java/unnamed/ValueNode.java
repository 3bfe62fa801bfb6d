package unnamed;

/**
 * A resource the data refers to, such as an image URL, kept as a CDATA section.
 */
public final class ValueNode extends Node
{
	public String uri;

	public String getText()
	{
		return uri;
	}

	public void setText(final String text)
	{
		uri = text;
	}

	public Node copy(final CloneContext context)
	{
		final ValueNode copy = new ValueNode();

		copy.uri = uri;
		return copy;
	}
}
