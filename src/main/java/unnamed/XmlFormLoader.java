/*
 * Turns a pull-parser event stream into a form document. In template mode, start tags in the form
 * namespace are mapped through the shared tag table to node classes; unknown names become
 * ValueElement, and tags in other namespaces become ModelItem. These nodes are kept on
 * elementStack, attached to their parent when they open and applied to it when they close. Tags in
 * the expression namespace instead build up an ExprBuilder, which is applied to the innermost open
 * node. Without template mode, handleStructure builds a plain ModelItem tree by following parent
 * links. registerTags must run before parse, or every form tag becomes a ValueElement.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class XmlFormLoader
{
	private StreamUtil parser;

	private CloneContext document;

	/**
	 * Static, so one table is shared by every loader; it maps a local tag name to the Class that
	 * is instantiated for it.
	 */
	private static Hashtable tagClasses = new Hashtable();

	private ExprBuilder currentExpr;

	/**
	 * Nodes opened in template mode, innermost on top; each start tag pushes one and each end tag
	 * pops one.
	 */
	private Stack elementStack = new Stack();

	private String baseUrl;

	private boolean templateMode;

	/**
	 * Innermost open element outside template mode; each end tag moves it up to its parent.
	 */
	private XmlElement currentElement;

	/**
	 * True between a clspush start tag and its end tag; while it is set, operations go to
	 * pushedArgs instead of the expression.
	 */
	private boolean collectingArgs;

	/**
	 *
	 * Holds arguments that are pushed onto stack to be collected into array containing all arguments of a function call.
	 */
	private Vector pushedArgs;

	/**
	 * Fills the shared tag map once, and later calls return early. If a lookup fails, the tags
	 * registered before it stay and the rest are missing. "view" and "block" share a class, as do
	 * "inline" and "label", and "inline-block" and "inline-group".
	 */
	public static final void registerTags()
	{
		// A non-empty table means the tags are already registered.
		if (!tagClasses.isEmpty())
		{
			return;
		}

		try
		{
			tagClasses.put("form", Class.forName("unnamed.BuildContext"));
			tagClasses.put("submission", Class.forName("unnamed.Submission"));
			tagClasses.put("model", Class.forName("unnamed.FormModel"));
			tagClasses.put("instance", Class.forName("unnamed.Instance"));
			tagClasses.put("bind", Class.forName("unnamed.PropertyValue"));
			tagClasses.put("view", Class.forName("unnamed.Container"));
			tagClasses.put("button", Class.forName("unnamed.ButtonControl"));
			tagClasses.put("upload", Class.forName("unnamed.UploadControl"));
			tagClasses.put("image", Class.forName("unnamed.ImageControl"));
			tagClasses.put("textbox", Class.forName("unnamed.TextBox"));

			tagClasses.put("block", Class.forName("unnamed.Container"));
			tagClasses.put("inline-block", Class.forName("unnamed.InlineBlock"));
			tagClasses.put("inline-group", Class.forName("unnamed.InlineBlock"));
			tagClasses.put("inline", Class.forName("unnamed.TextRun"));
			tagClasses.put("label", Class.forName("unnamed.TextRun"));

			tagClasses.put("choice", Class.forName("unnamed.ChoiceControl"));
			tagClasses.put("select", Class.forName("unnamed.SelectControl"));
			tagClasses.put("tab-block", Class.forName("unnamed.TabBlock"));
			tagClasses.put("item", Class.forName("unnamed.Item"));
			tagClasses.put("choices", Class.forName("unnamed.ItemVisitor"));
			tagClasses.put("itemset", Class.forName("unnamed.ItemSet"));

			tagClasses.put("repeat", Class.forName("unnamed.Repeat"));

			tagClasses.put("action", Class.forName("unnamed.EventAction"));
		}
		catch (final ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	public XmlFormLoader(final StreamUtil parser, final String baseUrl, final boolean template)
	{
		this.parser = parser;
		this.baseUrl = baseUrl;
		templateMode = template;
	}

	/**
	 * The base URL is copied to the document on each read, and only when the document is a BuildContext.
	 */
	public final CloneContext getDocument()
	{
		if (document instanceof BuildContext)
		{
			((BuildContext) document).baseUrl = baseUrl;
		}
		return document;
	}

	public final void parse() throws IOException, ParseException
	{
		// event type 1 marks the end of the document
		for (int type = parser.eventType; type != 1; type = parser
			.next())
		{
			if (templateMode)
			{
				// start of document
				if (type == 0)
				{
					continue;
				}
				else if ("http://grain.jp/xpath/".equals(parser.namespaceUri()))
				{
					handleExpressionEvent();
				}
				else
				{
					handleEvent();
				}
			}
			else
			{
				document = new CloneContext();
				handleStructure();
			}
		}
		// Start and end tags balance only in template mode, so an entry left here means an element
		// was never closed.
		if (!elementStack.empty())
		{
			throw new ParseException("Illegal xml data");
		}
	}

	private void handleStructure() throws ParseException, IOException
	{
		switch (parser.eventType)
		{
			case 3: // end tag
				// Closing a child moves back to its parent; closing the element that has no parent
				// makes it the document root, but only if no root is set yet.
				if (currentElement.getParent() != null)
				{

					currentElement = currentElement.getParent();
				}
				else if (document != null && document.root == null)
				{
					document.setRoot(currentElement);
				}
				break;
			case 2: // start tag
				final ModelItem modelItem = new ModelItem(parser.localName(), parser.prefix(),
					parser.namespaceUri());

				copyAttributes(modelItem);

				if (currentElement != null)
				{
					currentElement.appendChild(modelItem);
				}
				currentElement = modelItem;

				break;
			case 0: // start of document
				document = new CloneContext();
				break;
			case 4: // text
				// setText replaces the element's first text child, so when text events repeat, the
				// latest one wins.
				currentElement.setText(parser.text);
				break;
			case 5: // value node
				final ValueNode valueNode = new ValueNode();

				valueNode.uri = parser.readValue();
				currentElement.appendChild(valueNode);
			default:
				break;
		}
	}

	public final void copyAttributes(final XmlElement element)
	{
		// Copies each attribute with its namespace and prefix, in parser order.
		for (int i = 0; i < parser.attributeCount(); i++)
		{
			element.addAttribute(parser.attributeName(i), parser.attributeNamespace(i), parser
				.attributePrefix(i), parser.attributeValue(i));
		}
	}

	private void handleExpressionEvent() throws ParseException
	{
		switch (parser.eventType)
		{
			case 3: // end tag
				final String qname;

				if ( (qname = parser.localName()).equals("expr"))
				{
					// The finished expression is applied to the innermost open node and then
					// registered with the document.
					currentExpr.applyTo((Node) elementStack.peek());
					if (document != null)
					{
						((BuildContext) document).addExpression(currentExpr);
					}
					currentExpr = null;
				}
				else if (qname.equals("clspush"))
				{
					// The operations gathered inside clspush become a single push whose operand is
					// their array; for example, two spush children give one push carrying two
					// encoded operations.
					final Object[] array = new Object[pushedArgs.size()];

					pushedArgs.copyInto(array);

					currentExpr.addOperation(ExprBuilder.encode("push", array));

					collectingArgs = false;

					pushedArgs = null;
				}
				break;
			case 2: // start tag
				final String name;

				if ( (name = parser.localName()).equals("expr"))
				{
					currentExpr = new ExprBuilder();
					copyAttributes(currentExpr);
				}
				else if (name.equals("clspush"))
				{
					collectingArgs = true;
					pushedArgs = new Vector();
				}
				else
				{
					// Any other element in the expression namespace is a single operand or
					// operator.
					final Object[] operation = parseOperands();

					if (collectingArgs)
					{
						pushedArgs.addElement(operation);
					}
					else
					{
						// parseOperands gives null for four or more attributes, and such an
						// element adds nothing.
						if (operation != null)
						{
							currentExpr.addOperation(operation);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private Object[] parseOperands() throws ParseException
	{
		final String name = parser.localName();
		final String op = "push";

		// Literal forms are handled first: spush pushes its first attribute value, names starting
		// with true or false push a Boolean, "_x" pushes the string "x", and "N42" pushes Integer
		// 42. Any other name is an operator, and its number of attributes sets how many operands
		// it takes.
		if (name.equals("spush"))
		{
			return ExprBuilder.encode(op, parser.attributeValue(0));
		}
		if (name.startsWith("true"))
		{
			return ExprBuilder.encode(op, new Boolean(true));
		}
		if (name.startsWith("false"))
		{
			return ExprBuilder.encode(op, new Boolean(false));
		}
		if (name.startsWith("_"))
		{
			return ExprBuilder.encode(op, name.substring(1));
		}
		if (name.startsWith("N"))
		{
			return ExprBuilder.encode(op, Integer.valueOf(name.substring(1)));
		}

		final int count = parser.attributeCount();

		switch (count)
		{
			case 0:
				return ExprBuilder.encodeName(name);
			case 1:
				return ExprBuilder.encode(name, parser.attributeValue(0));
			case 2:
				final Object[] argsArray = new Object[count];

				for (int i = 0; i < count; i++)
				{
					// The digits after the first character give the slot, so an attribute named x1
					// fills slot 1 whatever the parser order. A slot outside the array throws
					// ArrayIndexOutOfBoundsException.
					final int nameIndex = Integer.parseInt(parser.attributeName(i).substring(1));
					final String value = parser.attributeValue(i);

					argsArray[nameIndex] = "".equals(value) ? null : value;
				}
				return ExprBuilder.encode(name, argsArray[0], argsArray[1]);
			case 3:
				final Object[] argsArray2 = new Object[count];

				for (int i = 0; i < count; i++)
				{
					final int nameIndex = Integer.parseInt(parser.attributeName(i).substring(1));
					final String value = parser.attributeValue(i);

					// Unlike the two-operand case, empty values stay as "" instead of becoming
					// null.
					argsArray2[nameIndex] = value;
				}
				return ExprBuilder.encode(name, argsArray2[0], argsArray2[1], argsArray2[2]);
		}
		return null;
	}

	public final void handleEvent() throws ParseException
	{
		final int eventType = parser.eventType;
		final String name = parser.localName();
		Node node;

		switch (eventType)
		{
			case 3: // end tag

				// The closed node is applied to the node now on top, which is its parent; popping
				// with no open element throws EmptyStackException.
				final Node popped = (Node) elementStack.pop();

				if (!elementStack.empty())
				{
					popped.applyTo((Node) elementStack.peek());
				}

				if (popped instanceof Container2 && document != null)
				{
					((BuildContext) document).addContainer((Container2) popped);
				}
				break;
			case 2: // start tag
				System.out.print("<" + name);
				node = createNode(name);

				// The first BuildContext opened becomes the document.
				if (node instanceof BuildContext && document == null)
				{
					document = (BuildContext) node;
				}
				else if (node instanceof Instance)
				{
					final Instance instance = (Instance) node;

					// Fills the instance with name/value pairs, taking their count from
					// childCountAt at the position after the current one.
					for (int i = 0; i < parser.childCountAt(parser.currentPosition + 1); i++)
					{
						instance.setData(parser.childName(i), parser.childValue(i));

					}
				}

				if (!elementStack.empty())
				{
					// The node is attached to its parent before it is pushed, so it is linked
					// before its own children arrive.
					node.attachToParent((Node) elementStack.peek());
				}
				elementStack.push(node);
				break;
			case 4: // text
				if (elementStack.empty())
				{
					throw new ParseException("there is no root element but text is found");
				}

				final XmlElement currentNode = (XmlElement) elementStack.peek();

				// Text goes to the innermost open element and replaces its first text child.
				currentNode.setText(parser.text);
				break;
			default:
				break;
		}
	}

	private Node createNode(final String name) throws ParseException
	{
		Node node = null;

		try
		{
			// Only tags in the form namespace go through the tag table; elements from other
			// namespaces are kept as generic ModelItem data.
			if ("http://grain.jp/gud/".equals(parser.namespaceUri()))
			{
				Class cls;

				if ( (cls = (Class) tagClasses.get(name)) == null)
				{
					node = new ValueElement(name);
				}
				else
				{
					// newInstance needs an accessible no-argument constructor; if it fails, the
					// error is rethrown as ParseException.
					node = (Node) cls.newInstance();
				}
			}
			else
			{
				node = new ModelItem(name, parser.prefix(), parser.namespaceUri());
			}
			// Attributes are copied once; the form itself keeps none.
			if (node instanceof XmlElement)
			{
				copyAttributes((XmlElement) node);
			}
			for (int i = 0; i < parser.attributeCount(); i++)
			{

				// The root element is not yet the document when its own id is registered.
				if (parser.attributeName(i).equals("id"))
				{
					((BuildContext) (document == null ? node : document)).registerId(parser
						.attributeValue(i), node);
				}
			}
			return node;
		}
		catch (final InstantiationException e)
		{
			throw new ParseException(e.toString());
		}
		catch (final IllegalAccessException e)
		{
			throw new ParseException(e.toString());
		}
	}
}
