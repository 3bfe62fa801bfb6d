package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A bind (tag "bind"): its binding is the nodeset expression, the other expressions are kept by
 * name. It gives itself as each property it has to the nodes it binds, and holds the evaluated
 * required (value), relevant (state) and readonly (computed) results.
 */
public final class PropertyValue extends BoundElement
{
	public static final PropertyValue EMPTY = new PropertyValue();

	public boolean value;

	public boolean state = true;

	public boolean computed;

	private Hashtable expressions = new Hashtable();

	public PropertyValue()
	{
		super("bind");
	}

	public void setBinding(final String name, final ExprBuilder binding)
	{
		if (name == null || name.equals("nodeset") || name.equals("ref"))
		{
			super.setBinding(name, binding);
		}
		else
		{
			expressions.put(name, binding);
			binding.parent = this;
		}
	}

	/**
	 * A node that already has this bind is left alone; one that has another bind for the same
	 * property throws.
	 */
	public void buildContent(final BuildContext context)
	{
		final Node[] nodes = getBoundNodes();

		for (int i = 0; i < nodes.length; i++)
		{
			if (!(nodes[i] instanceof ModelItem))
			{
				continue;
			}
			final ModelItem item = (ModelItem) nodes[i];

			if (expressions.containsKey("type") && item.type != this)
			{
				item.setType(this);
			}
			if (expressions.containsKey("readonly") && item.readonly != this)
			{
				item.setReadonly(this);
			}
			if (expressions.containsKey("required") && item.required != this)
			{
				item.setRequired(this);
			}
			if (expressions.containsKey("relevant") && item.relevant != this)
			{
				item.setRelevant(this);
			}
			if (expressions.containsKey("constraint") && item.constraint != this)
			{
				item.setConstraint(this);
			}
			if (expressions.containsKey("calculate") && item.calculate != this)
			{
				item.setCalculate(this);
			}
		}
	}

	public void recalculate()
	{
		final ExprBuilder calculate = (ExprBuilder) expressions.get("calculate");
		final Node[] nodes = getBoundNodes();

		for (int i = 0; calculate != null && i < nodes.length; i++)
		{
			calculate.refresh();
			nodes[i].setText(ExprBuilder.toText(calculate.evaluate(nodes[i])));
		}
	}

	/**
	 * Evaluates required, relevant and readonly against the first bound node. A change of relevant
	 * or readonly is dispatched, with this bind as target, to the controls bound to its nodes and
	 * to each part registered with the document: a control bound with bind=, or one still bound to
	 * the nodes a rebuild replaced, takes it when this bind is its node's property.
	 */
	public void revalidate(final UiEvent event)
	{
		final Node node = getBoundNode();
		final boolean oldState = state;
		final boolean oldComputed = computed;

		value = evaluate("required", node, value);
		state = evaluate("relevant", node, state);
		computed = evaluate("readonly", node, computed);
		if (state != oldState)
		{
			notifyControls(state ? "xforms-enabled" : "xforms-disabled", event);
		}
		if (computed != oldComputed)
		{
			notifyControls(computed ? "xforms-readonly" : "xforms-readwrite", event);
		}
	}

	private boolean evaluate(final String name, final Node node, final boolean current)
	{
		final ExprBuilder expr = (ExprBuilder) expressions.get(name);

		if (expr == null || node == null)
		{
			return current;
		}
		expr.refresh();
		return ExprBuilder.toBoolean(expr.evaluate(node));
	}

	private void notifyControls(final String type, final UiEvent event)
	{
		final Node[] nodes = getBoundNodes();
		final Vector parts = ((BuildContext) getContext()).containers;

		for (int i = 0; i < parts.size(); i++)
		{
			((Node) parts.elementAt(i)).dispatchEvent(new UiEvent(type, this, event));
		}

		for (int i = 0; i < nodes.length; i++)
		{
			if (!(nodes[i] instanceof ModelItem))
			{
				continue;
			}
			final ModelItem item = (ModelItem) nodes[i];

			for (int j = 0; j < item.boundItems.size(); j++)
			{
				final Node control = ((Node) item.boundItems.elementAt(j)).parent;

				if (control != null)
				{
					control.dispatchEvent(new UiEvent(type, this, event));
				}
			}
		}
	}
}
