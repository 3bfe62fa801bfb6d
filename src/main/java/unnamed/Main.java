package unnamed;

import com.nttdocomo.ui.IApplication;

/**
 * The start the phone calls: shows the form at the URL given as the first argument.
 */
public final class Main extends IApplication
{
	public void start()
	{
		XmlFormLoader.registerTags();
		new GbxmlRequest(new Application(), getArgs()[0], null).start();
	}
}
