package unnamed;

/**
 * Something laid out and painted. Its box is the content (width, height) within padding, border
 * and margin; x and y are the content origin inside the box, left and top its place in the
 * parent's content.
 */
public abstract class Widget extends BoundElement
{
	public Widget label;

	public int width = -1;

	public int height = -1;

	public int prefWidth = -1;

	public int prefHeight = -1;

	public int margin;

	public int borderWidth;

	public int padding;

	public FontSpec font;

	public int x;

	public int y;

	public int left;

	public int top;

	public Widget(final String name)
	{
		super(name);
	}

	public void buildContent(final BuildContext context)
	{
		prefWidth = getIntAttribute("width", -1);
		prefHeight = getIntAttribute("height", -1);
		if (label != null)
		{
			label.build(context);
		}
		load(context);
	}

	public void load(final BuildContext context)
	{
	}

	public void layout(final BuildContext context)
	{
		computeLayout(context);
		readAttributes(context);
		measure(context);
		x = margin + borderWidth + padding;
		y = x;
	}

	public void computeLayout(final BuildContext context)
	{
		width = prefWidth;
		height = prefHeight;
	}

	public void readAttributes(final BuildContext context)
	{
		font = FontSpec.getDefault().resolveFont(this);
	}

	public void measure(final BuildContext context)
	{
	}

	public final void setPosition(final int left, final int top)
	{
		this.left = left;
		this.top = top;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public final int getWidth()
	{
		return width + (margin + borderWidth + padding) * 2;
	}

	public final int getHeight()
	{
		return height + (margin + borderWidth + padding) * 2;
	}

	public final int getOuterWidth()
	{
		return getWidth();
	}

	/**
	 * The absolute y of the box in the document.
	 */
	public final int getOffset()
	{
		return parent instanceof Widget ? ((Widget) parent).getOffset() + ((Widget) parent).y + top
			: top;
	}

	public final Container getContainer()
	{
		for (Node node = parent; node != null; node = node.parent)
		{
			if (node instanceof Container)
			{
				return (Container) node;
			}
		}
		return null;
	}

	public final BuildContext getForm()
	{
		return (BuildContext) getContext();
	}

	public final ModelItem getModelItem()
	{
		return getBoundNode() instanceof ModelItem ? (ModelItem) getBoundNode() : null;
	}

	/**
	 * Refuses events while the bound item is not relevant.
	 */
	public boolean filterEvent(final UiEvent event)
	{
		return getModelItem() == null || getModelItem().isRelevant();
	}

	public void paint(final GraphicsContext graphics)
	{
	}

	/**
	 * Creates the same class, so copies keep it.
	 */
	public XmlElement createEmpty()
	{
		try
		{
			final Widget copy = (Widget) getClass().newInstance();

			copy.localName = localName;
			return copy;
		}
		catch (final Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}
}
