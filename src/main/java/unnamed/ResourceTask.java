package unnamed;

import java.io.InputStream;

/**
 * Fetches an image for a Paintable, then has the application lay out and paint again.
 */
public final class ResourceTask extends HttpRequest
{
	private Paintable target;

	private Application application;

	public ResourceTask(final String url, final Paintable target)
	{
		super(url, null);
		this.target = target;
	}

	public void start(final Application application)
	{
		this.application = application;
		start();
	}

	public void readResponse(final InputStream in) throws Exception
	{
		target.loadImage(in);
	}

	public void execute()
	{
		application.invalidate();
		application.repaint();
	}

	public void handleError(final Exception e)
	{
		e.printStackTrace();
	}
}
