package unnamed;

/**
 * An action (tag "action"): when its control receives the event named by "event", it sends the
 * submission named by "submission".
 */
public final class EventAction extends BoundElement
{
	public EventAction()
	{
		super("action");
	}

	public void attachToParent(final Node parent)
	{
		if (parent instanceof FormControl)
		{
			((FormControl) parent).addHandler(this);
		}
		else
		{
			super.attachToParent(parent);
		}
	}

	public boolean listensTo(final String type)
	{
		return type.equals(getAttribute("event"));
	}

	public void execute(final UiEvent event)
	{
		final Node submission = getContext().lookup(getAttribute("submission"));

		if (submission instanceof Submission)
		{
			((Submission) submission).submit(event.dispatcher);
		}
	}

	public void buildContent(final BuildContext context)
	{
	}

	public XmlElement createEmpty()
	{
		return new EventAction();
	}
}
