/*
 * Handles model events and returns true for the five types it knows, false for any other.
 * Construction runs rebuild, recalculate and revalidate in that order. rebuild swaps in any newly
 * loaded instance data, then builds each PropertyValue and Submission child while this model is
 * pushed on the BuildContext, so their expressions resolve against this model's first instance. A
 * refresh only marks the dispatcher's layout invalid.
 */
package unnamed;

/**
 * A model (tag "model"): its instances, binds and submissions.
 */
public final class FormModel extends ElementNode
{
	public FormModel()
	{
		super("model");
	}

	public boolean dispatchEvent(final UiEvent event)
	{
		final String type = event.type;

		if (type.equals("xforms-model-construct"))
		{
			rebuild();
			recalculate();
			revalidate(event);
		}
		else if (type.equals("xforms-rebuild"))
		{
			rebuild();
		}
		else if (type.equals("xforms-recalculate"))
		{
			recalculate();
		}
		else if (type.equals("xforms-revalidate"))
		{
			revalidate(event);
		}
		else if (type.equals("xforms-refresh"))
		{
			event.dispatcher.invalidate();
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * The first instance of this model.
	 */
	public Instance getInstance()
	{
		for (int i = 0; i < childCount(); i++)
		{
			if (elementAt(i) instanceof Instance)
			{
				return (Instance) elementAt(i);
			}
		}
		return null;
	}

	private void rebuild()
	{
		for (int i = 0; i < childCount(); i++)
		{
			if (elementAt(i) instanceof Instance && ((Instance) elementAt(i)).source != null)
			{
				final Instance instance = (Instance) elementAt(i);
				final XmlElement oldRoot = instance.getDataRoot();

				if (oldRoot != null)
				{
					instance.removeChild(oldRoot);
				}
				// The loaded document's root replaces the old data root, and clearing source makes
				// the next rebuild keep it.
				instance.appendChild(instance.source.root);
				instance.source = null;
			}
		}
		final BuildContext context = (BuildContext) getContext();

		// While pushed, this model is the fallback for getNodeset, so the pop must follow the
		// builds.
		context.pushModel(this);
		for (int i = 0; i < childCount(); i++)
		{
			if (elementAt(i) instanceof PropertyValue || elementAt(i) instanceof Submission)
			{
				((BoundElement) elementAt(i)).build(context);
			}
		}
		context.popModel();
	}

	private void recalculate()
	{
		for (int i = 0; i < childCount(); i++)
		{
			if (elementAt(i) instanceof PropertyValue)
			{
				((PropertyValue) elementAt(i)).recalculate();
			}
		}
	}

	private void revalidate(final UiEvent event)
	{
		for (int i = 0; i < childCount(); i++)
		{
			if (elementAt(i) instanceof PropertyValue)
			{
				((PropertyValue) elementAt(i)).revalidate(event);
			}
		}
	}
}
