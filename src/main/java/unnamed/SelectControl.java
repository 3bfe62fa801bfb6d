package unnamed;

import java.util.Vector;

/**
 * A multiple choice (tag "select"): its label, then one line per item with its mark. Left and
 * right move the cursor, select toggles the item under it and writes the selection.
 */
public class SelectControl extends FormControl
{
	public ItemSource itemSource;

	/**
	 * Items, itemsets and the labels of groups of choices, in document order.
	 */
	private Vector sources = new Vector();

	private int cursor;

	public SelectControl()
	{
		this("select");
	}

	public SelectControl(final String name)
	{
		super(name);
		margin = 1;
		padding = 1;
	}

	public void visit(final Item item)
	{
		sources.addElement(item);
	}

	public void visit(final ItemSet itemSet)
	{
		sources.addElement(itemSet);
	}

	public void visit(final Widget groupLabel)
	{
		sources.addElement(groupLabel);
	}

	/**
	 * A copy (a row of a repeat) gets items of its own, so that it keeps its own selection.
	 */
	public XmlElement createEmpty()
	{
		final SelectControl copy = (SelectControl) super.createEmpty();

		for (int i = 0; i < sources.size(); i++)
		{
			Object source = sources.elementAt(i);

			if (source instanceof Item)
			{
				final Item item = new Item();

				item.nameSource = ((Item) source).nameSource;
				item.valueSource = ((Item) source).valueSource;
				source = item;
			}
			copy.sources.addElement(source);
		}
		copy.itemSource = itemSource;
		return copy;
	}

	public static String joinStrings(final Vector strings)
	{
		final StringBuffer joined = new StringBuffer();

		for (int i = 0; i < strings.size(); i++)
		{
			if (i > 0)
			{
				joined.append(' ');
			}
			joined.append(strings.elementAt(i));
		}
		return joined.toString();
	}

	/**
	 * The lines below the label: the items, with the itemsets' items in their place, and the
	 * labels of groups.
	 */
	private Vector getLines()
	{
		final Vector lines = new Vector();

		for (int i = 0; i < sources.size(); i++)
		{
			if (! (sources.elementAt(i) instanceof ItemSet))
			{
				lines.addElement(sources.elementAt(i));
			}
			else if ( ((ItemSet) sources.elementAt(i)).getItems() != null)
			{
				final Item[] set = ((ItemSet) sources.elementAt(i)).getItems();

				for (int j = 0; j < set.length; j++)
				{
					lines.addElement(set[j]);
				}
			}
		}
		return lines;
	}

	public final Item[] getItems()
	{
		final Vector items = getLines();

		for (int i = items.size() - 1; i >= 0; i--)
		{
			if (! (items.elementAt(i) instanceof Item))
			{
				items.removeElementAt(i);
			}
		}
		final Item[] array = new Item[items.size()];

		items.copyInto(array);
		return array;
	}

	/**
	 * Builds the itemsets and marks the items whose value is in the bound value. An item with no
	 * value text (one of an itemset that copies its nodes) keeps its mark.
	 */
	public void buildContent(final BuildContext context)
	{
		super.buildContent(context);
		for (int i = 0; i < sources.size(); i++)
		{
			if (sources.elementAt(i) instanceof ItemSet)
			{
				((ItemSet) sources.elementAt(i)).build(context);
			}
		}
		final String selection = " " + getBoundValue() + " ";
		final Item[] items = getItems();

		for (int i = 0; i < items.length; i++)
		{
			if (items[i].getValue().length() > 0)
			{
				items[i].selected = selection.indexOf(" " + items[i].getValue() + " ") >= 0;
			}
		}
	}

	public void measure(final BuildContext context)
	{
		super.measure(context);
		final Vector lines = getLines();
		int contentWidth = label == null ? 0 : label.getWidth();

		height = label == null ? 0 : label.getHeight();
		for (int i = 0; i < lines.size(); i++)
		{
			if (lines.elementAt(i) instanceof Widget)
			{
				final Widget groupLabel = (Widget) lines.elementAt(i);

				groupLabel.readAttributes(context);
				contentWidth = Math.max(contentWidth, groupLabel.getWidth());
				height += groupLabel.getHeight();
				continue;
			}
			contentWidth = Math.max(contentWidth, font.measureWidth("[x] "
				+ ((Item) lines.elementAt(i)).getLabel()));
			height += font.getLineHeight();
		}
		if (width < 0)
		{
			width = contentWidth;
		}
	}

	public void paint(final GraphicsContext graphics)
	{
		if (graphics.getAbsoluteY() + getHeight() < 0
			|| graphics.getAbsoluteY() > getForm().viewport.getHeight())
		{
			return;
		}
		if (focused)
		{
			graphics.setColor(0xff6666);
			graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		graphics.setColor(0x0);
		graphics.setFont(font);
		int lineY = y;

		final Vector lines = getLines();
		int index = 0;

		for (int i = -1; i < lines.size(); i++)
		{
			final Object line = i < 0 ? label : lines.elementAt(i);

			if (line instanceof Widget)
			{
				// a sub-context moves the shared origin: put it back for the lines below
				((Widget) line).paint(graphics.subContext(x, lineY));
				graphics.setOffset(0, 0);
				graphics.setFont(font);
				lineY += ((Widget) line).getHeight();
			}
			else if (line instanceof Item)
			{
				if (focused && index == cursor)
				{
					graphics.setColor(0xccccff);
					graphics.fillRect(x, lineY, width, font.getLineHeight());
					graphics.setColor(0x0);
				}
				graphics.drawText(mark(((Item) line).selected) + ((Item) line).getLabel(), x, lineY);
				lineY += font.getLineHeight();
				index++;
			}
		}
	}

	public String mark(final boolean selected)
	{
		return selected ? "[x] " : "[ ] ";
	}

	public void select(final Item[] items, final int index)
	{
		items[index].selected = !items[index].selected;
	}

	public boolean handleEvent(final UiEvent event)
	{
		if (super.handleEvent(event))
		{
			return true;
		}
		final Item[] items = getItems();

		if (event.type == "grain-left" || event.type == "grain-right")
		{
			cursor = Math.max(0, Math.min(items.length - 1, cursor
				+ (event.type == "grain-left" ? -1 : 1)));
			event.dispatcher.repaint();
			return true;
		}
		if (event.type == "DOMActivate" && items.length > 0)
		{
			select(items, cursor);
			if (itemSource != null)
			{
				itemSource.writeSelection((ModelItem) getBoundNode());
			}
			else
			{
				final Vector values = new Vector();

				for (int i = 0; i < items.length; i++)
				{
					if (items[i].selected)
					{
						values.addElement(items[i].getValue());
					}
				}
				setBoundValue(joinStrings(values));
			}
			getForm().postEvent(new UiEvent("grain-input-commited", this, event));
			return true;
		}
		return false;
	}
}
