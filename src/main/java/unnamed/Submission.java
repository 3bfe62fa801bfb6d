package unnamed;

/**
 * A submission (tag "submission"): sends its bound node, by default the data root of its model's
 * first instance, to its action URL. With replace="instance" the answer becomes that instance's
 * data, otherwise the answer is a new form.
 */
public final class Submission extends BoundElement
{
	public Submission()
	{
		super("submission");
	}

	public void buildContent(final BuildContext context)
	{
	}

	public void submit(final Application application)
	{
		final Instance instance = ((FormModel) parent).getInstance();
		final Node node = getBoundNode() != null ? getBoundNode() : instance.getDataRoot();
		final String url = ((BuildContext) getContext()).resolveUrl(getAttribute("action"));

		if ("instance".equals(getAttribute("replace")))
		{
			application.instance = instance;
			new GbxmlRequest(application, instance, url, node).start();
		}
		else
		{
			new GbxmlRequest(application, url, node).start();
		}
	}
}
