package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * The form document (tag "form"), and the context in which its controls are built and laid out.
 */
public class BuildContext extends CloneContext
{
	public String baseUrl;

	public Application viewport;

	public Application resourceLoader;

	public Vector expressions = new Vector();

	public Vector containers = new Vector();

	/**
	 * Focusable controls and tab groups of the current layout pass, in layout order.
	 */
	public Vector focusOrder = new Vector();

	public Vector posted = new Vector();

	private Stack models = new Stack();

	private Stack nodeStack = new Stack();

	public BuildContext()
	{
	}

	public void addExpression(final ExprBuilder expr)
	{
		expressions.addElement(expr);
	}

	public void addContainer(final Container2 container)
	{
		((IndexedItem) container).setIndex(containers.size());
		containers.addElement(container);
	}

	public void registerControl(final int index, final FormControl control)
	{
		focusOrder.addElement(control);
	}

	public void registerGroup(final int index, final TabBlock group)
	{
		focusOrder.addElement(group);
	}

	public void pushModel(final FormModel model)
	{
		models.push(model);
	}

	public void popModel()
	{
		models.pop();
	}

	public void pushNode(final Node node)
	{
		nodeStack.push(node);
	}

	public void pop()
	{
		nodeStack.pop();
	}

	/**
	 * The node pushed last, else the data root of the first instance of the current model.
	 */
	public Node getNodeset()
	{
		if (!nodeStack.empty() && nodeStack.peek() != null)
		{
			return (Node) nodeStack.peek();
		}
		final FormModel model = models.empty() ? firstModel() : (FormModel) models.peek();

		if (model == null || model.getInstance() == null)
		{
			return null;
		}
		return model.getInstance().getDataRoot();
	}

	public FormModel firstModel()
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			if (nodes.elementAt(i) instanceof FormModel)
			{
				return (FormModel) nodes.elementAt(i);
			}
		}
		return null;
	}

	public void postEvent(final UiEvent event)
	{
		posted.addElement(event);
	}

	/**
	 * Absolute URLs stay; "/x" takes the scheme and host of the base URL, other paths its folder.
	 */
	public String resolveUrl(final String url)
	{
		if (url.indexOf("://") > 0 || baseUrl == null)
		{
			return url;
		}
		if (url.startsWith("/"))
		{
			final int path = baseUrl.indexOf('/', baseUrl.indexOf("://") + 3);

			return (path < 0 ? baseUrl : baseUrl.substring(0, path)) + url;
		}
		return baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + url;
	}
}
