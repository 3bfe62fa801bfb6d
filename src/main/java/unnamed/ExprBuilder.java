/*
 * Operations arrive through addOperation as arrays built by the encode helpers, with slot 0 naming
 * the step. evaluate hands them to run, where node-set steps push Vectors, boolean and binary
 * steps pop their operands, and filter reruns a sub-program once per node. applyTo gives the
 * expression to a BoundElement under its name attribute. refresh drops the cache so that the next
 * evaluate recomputes.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * A compiled expression (the xpath "expr" element). Its "name" attribute says what it binds. The
 * program is a list of operations run by a small stack machine; the result is a Vector of nodes,
 * a String, a Boolean or an Integer, cached for the last context node until refresh.
 */
public final class ExprBuilder extends ElementNode
{
	/**
	 * Each entry is an Object[] whose slot 0 is the operation name. Copies made by createEmpty
	 * share this same Vector.
	 */
	private Vector operations = new Vector();

	private Node cachedContext;

	/**
	 * The cache counts only while this is non-null, so a program that yields null is rerun on
	 * every evaluate.
	 */
	private Object cachedResult;

	public ExprBuilder()
	{
		super("expr");
	}

	public static Object[] encode(final String op, final Object a)
	{
		return new Object[] { op, a };
	}

	public static Object[] encode(final String op, final Object a, final Object b)
	{
		return new Object[] { op, a, b };
	}

	public static Object[] encode(final String op, final Object a, final Object b, final Object c)
	{
		return new Object[] { op, a, b, c };
	}

	public static Object[] encodeName(final String op)
	{
		return new Object[] { op };
	}

	public void addOperation(final Object[] operation)
	{
		operations.addElement(operation);
	}

	public void applyTo(final Node owner)
	{
		if (owner instanceof BoundElement)
		{
			((BoundElement) owner).setBinding(getAttribute("name"), this);
		}
	}

	/**
	 * A node set starts at the root or at the context node.
	 */
	public boolean hasNodeset()
	{
		if (operations.isEmpty())
		{
			return false;
		}
		// Only the first operation decides; a program that starts with push reports false even if
		// a child step follows.
		final Object op = ((Object[]) operations.elementAt(0))[0];

		return "root".equals(op) || "self".equals(op);
	}

	public void refresh()
	{
		cachedContext = null;
		cachedResult = null;
	}

	public Object evaluate(final Node context)
	{
		// The context is compared by identity, so an equal but different node object forces a
		// rerun.
		if (cachedResult == null || cachedContext != context)
		{
			cachedResult = run(operations, context);
			cachedContext = context;
		}
		return cachedResult;
	}

	private static Object run(final Vector program, final Node context)
	{
		final Stack stack = new Stack();

		for (int i = 0; i < program.size(); i++)
		{
			final Object[] op = (Object[]) program.elementAt(i);
			final String name = (String) op[0];

			if (name.equals("push"))
			{
				stack.push(op[1]);
			}
			else if (name.equals("root"))
			{
				final Vector nodes = new Vector();
				Node node = context;

				// Climbs to the topmost ModelItem ancestor. A context that is not a ModelItem
				// yields an empty set.
				while (node instanceof ModelItem && node.parent instanceof ModelItem)
				{
					node = node.parent;
				}
				if (node instanceof ModelItem)
				{
					nodes.addElement(node);
				}
				stack.push(nodes);
			}
			else if (name.equals("self"))
			{
				final Vector nodes = new Vector();

				if (context != null)
				{
					nodes.addElement(context);
				}
				stack.push(nodes);
			}
			else if (name.equals("child") || name.equals("parent"))
			{
				final Vector from = (Vector) stack.pop();
				final Vector nodes = new Vector();

				for (int j = 0; j < from.size(); j++)
				{
					final Node node = (Node) from.elementAt(j);

					if (name.equals("parent"))
					{
						// Parents are collected once each, while child steps keep any duplicates
						// their inputs produce.
						if (node.parent instanceof ModelItem && !nodes.contains(node.parent))
						{
							nodes.addElement(node.parent);
						}
						continue;
					}
					final XmlElement element = node instanceof XmlElement ? (XmlElement) node : null;

					for (int k = 0; element != null && k < element.childCount(); k++)
					{
						final XmlElement child = element.elementAt(k);

						if (child != null
							&& ("*".equals(op[op.length - 1]) || child.localName.equals(op[op.length - 1])))
						{
							nodes.addElement(child);
						}
					}
				}
				stack.push(nodes);
			}
			else if (name.equals("filter"))
			{
				// The closure was pushed above the node set, so it is popped first. Each node
				// becomes the context of a fresh run of the closure, and nodes whose result is
				// true are kept in their order.
				final Object[] closure = (Object[]) stack.pop();
				final Vector from = (Vector) stack.pop();
				final Vector body = new Vector(closure.length);
				final Vector nodes = new Vector();

				for (int j = 0; j < closure.length; j++)
				{
					body.addElement(closure[j]);
				}
				for (int j = 0; j < from.size(); j++)
				{
					if (toBoolean(run(body, (Node) from.elementAt(j))))
					{
						nodes.addElement(from.elementAt(j));
					}
				}
				stack.push(nodes);
			}
			else if (name.equals("not"))
			{
				stack.push(new Boolean(!toBoolean(stack.pop())));
			}
			else
			{
				// Any other name is a binary operator. The right operand is on top, so b is popped
				// before a, and an unknown name throws in binary.
				final Object b = stack.pop();
				final Object a = stack.pop();

				stack.push(binary(name, a, b));
			}
		}
		// An empty program returns null.
		return stack.empty() ? null : stack.peek();
	}

	private static Object binary(final String name, final Object a, final Object b)
	{
		if (name.equals("and"))
		{
			return new Boolean(toBoolean(a) && toBoolean(b));
		}
		if (name.equals("or"))
		{
			return new Boolean(toBoolean(a) || toBoolean(b));
		}
		final String left = toText(a);
		final String right = toText(b);
		// Numeric rules apply only when both texts parse as int. "10" and "9" compare as 10 > 9,
		// while "10" and "x" compare as strings.
		final boolean numbers = isInteger(left) && isInteger(right);

		if (name.equals("add") || name.equals("sub") || name.equals("mul") || name.equals("div"))
		{
			// Non-numeric operands or a zero divisor give the string "NaN" instead of throwing.
			if (!numbers || name.equals("div") && Integer.parseInt(right) == 0)
			{
				return "NaN";
			}
			final int x = Integer.parseInt(left);
			final int y = Integer.parseInt(right);

			// Results wrap as Java int arithmetic does, and div truncates toward zero: 7 div 2
			// gives 3, and -7 div 2 gives -3.
			return new Integer(name.equals("add") ? x + y : name.equals("sub") ? x - y : name
				.equals("mul") ? x * y : x / y);
		}
		final int order = numbers ? compare(Integer.parseInt(left), Integer.parseInt(right)) : left
			.compareTo(right);

		if (name.equals("eq"))
		{
			return new Boolean(order == 0);
		}
		if (name.equals("ne"))
		{
			return new Boolean(order != 0);
		}
		if (name.equals("lt"))
		{
			return new Boolean(order < 0);
		}
		if (name.equals("le"))
		{
			return new Boolean(order <= 0);
		}
		if (name.equals("gt"))
		{
			return new Boolean(order > 0);
		}
		if (name.equals("ge"))
		{
			return new Boolean(order >= 0);
		}
		throw new RuntimeException("xforms-compute-exception: " + name);
	}

	private static int compare(final int x, final int y)
	{
		return x < y ? -1 : x == y ? 0 : 1;
	}

	private static boolean isInteger(final String text)
	{
		try
		{
			Integer.parseInt(text);
			return true;
		}
		catch (final NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * A node set reads as the text of its first node, an empty set as "".
	 */
	public static String toText(final Object value)
	{
		if (value instanceof Vector)
		{
			final Vector nodes = (Vector) value;

			return nodes.isEmpty() ? "" : ((Node) nodes.elementAt(0)).getText();
		}
		return value == null ? "" : value.toString();
	}

	public static boolean toBoolean(final Object value)
	{
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Integer)
		{
			return ((Integer) value).intValue() != 0;
		}
		if (value instanceof Vector)
		{
			return !((Vector) value).isEmpty();
		}
		// Any remaining value is cast to String and is true only when it is non-empty.
		return value != null && ((String) value).length() > 0;
	}

	/**
	 * Copies share the operations.
	 */
	public XmlElement createEmpty()
	{
		// The copy starts with an empty cache of its own.
		final ExprBuilder copy = new ExprBuilder();

		copy.operations = operations;
		return copy;
	}
}
