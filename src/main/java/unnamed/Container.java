package unnamed;

import java.util.Vector;

/**
 * A block (tags "view" and "block") that stacks its items top to bottom. Its items are its widget
 * children, less those that removed themselves.
 */
public class Container extends Widget
{
	/**
	 * Every widget of this container, in document order.
	 */
	public Vector members = new Vector();

	/**
	 * The widgets shown.
	 */
	public Vector items = new Vector();

	public Container()
	{
		super("block");
	}

	public Container(final String name)
	{
		super(name);
	}

	public XmlElement insertChild(final int index, final Node node)
	{
		super.insertChild(index, node);
		if (node instanceof Widget)
		{
			members.addElement(node);
			items.addElement(node);
		}
		return this;
	}

	public void buildContent(final BuildContext context)
	{
		super.buildContent(context);
		for (int i = 0; i < members.size(); i++)
		{
			((Widget) members.elementAt(i)).build(context);
		}
	}

	public void removeItem(final IndexedItem item)
	{
		items.removeElement(item);
	}

	/**
	 * Shows a member again, in its place among the others.
	 */
	public void addItem(final int index, final Widget item)
	{
		if (items.contains(item) || !members.contains(item))
		{
			return;
		}
		int position = 0;

		for (int i = 0; members.elementAt(i) != item; i++)
		{
			if (items.contains(members.elementAt(i)))
			{
				position++;
			}
		}
		items.insertElementAt(item, position);
	}

	public boolean isFocusedChild(final Widget item)
	{
		return item instanceof FormControl && ((FormControl) item).focused && items.contains(item);
	}

	/**
	 * Takes the parent's width, the viewport's for the root, less its own frame.
	 */
	public void computeLayout(final BuildContext context)
	{
		final int available = parent instanceof Widget ? ((Widget) parent).width : context.viewport
			.getWidth();

		width = available - (margin + borderWidth + padding) * 2;
		height = 0;
	}

	public void layout(final BuildContext context)
	{
		super.layout(context);
		layoutChildren(context);
	}

	public void layoutChildren(final BuildContext context)
	{
		for (int i = 0; i < items.size();)
		{
			final Widget item = (Widget) items.elementAt(i);

			item.setPosition(0, height);
			item.layout(context);
			// a control that is not shown removes itself while it is laid out
			if (i < items.size() && items.elementAt(i) == item)
			{
				height += item.getHeight();
				i++;
			}
		}
	}

	public void paint(final GraphicsContext graphics)
	{
		for (int i = 0; i < items.size(); i++)
		{
			final Widget item = (Widget) items.elementAt(i);

			item.paint(graphics.subContext(x + item.left, y + item.top));
		}
	}
}
