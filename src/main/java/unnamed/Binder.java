package unnamed;

import java.util.Vector;

/**
 * Binds an expression to the nodes it selects, and registers it with each selected ModelItem.
 */
public final class Binder
{
	private Node[] nodes;

	private Binder(final Node[] nodes)
	{
		this.nodes = nodes;
	}

	public static Binder bind(final Node context, final ExprBuilder expr)
	{
		final Object result = expr.evaluate(context);

		if (!(result instanceof Vector))
		{
			return new Binder(new Node[0]);
		}
		final Node[] nodes = new Node[((Vector) result).size()];

		((Vector) result).copyInto(nodes);
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i] instanceof ModelItem)
			{
				((ModelItem) nodes[i]).addBoundItem(expr);
			}
		}
		return new Binder(nodes);
	}

	public Node[] getNodes()
	{
		return nodes;
	}
}
