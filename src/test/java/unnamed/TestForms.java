/*
 * Test helpers that wrap a body in a form root element declaring two namespaces, parse it with
 * XmlFormLoader into a BuildContext, and hand that to a LoadThread so an Application shows the
 * form. The ref, expr and children helpers build the x:expr markup that selects nodes, and model
 * wraps instance data in a model element. capture must come before captured, since captured
 * restores the System.out that capture saved in shared static fields. Condition.await polls met
 * for up to about five seconds (200 tries, 25 ms apart) before failing.
 */
package unnamed;

import com.nttdocomo.ui.Display;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Builds forms from small documents and drives them as the phone does.
 */
final class TestForms
{
	static final String HEAD = "<form xmlns='http://grain.jp/gud/' xmlns:x='http://grain.jp/xpath/'>";

	static BuildContext parse(final String body) throws Exception
	{
		XmlFormLoader.registerTags();
		final XmlFormLoader loader = new XmlFormLoader(new StreamUtil(HEAD + body + "</form>"),
			"http://127.0.0.1/forms/start.gbxml", true);

		loader.parse();
		return (BuildContext) loader.getDocument();
	}

	/**
	 * Loads the form as a request does once the document is read.
	 */
	static Application show(final Application app, final String body) throws Exception
	{
		final LoadThread loader = new LoadThread(app);

		loader.prepareDocument(parse(body));
		// run is invoked directly rather than through a thread start, so its body executes before
		// show returns.
		loader.run();
		return app;
	}

	static Application show(final String body) throws Exception
	{
		return show(new Application(), body);
	}

	/**
	 * A ref expression from the root through the named children.
	 */
	static String ref(final String path)
	{
		return expr("ref", "<x:root/>" + children(path));
	}

	static String expr(final String name, final String operations)
	{
		return "<x:expr name='" + name + "'>" + operations + "</x:expr>";
	}

	static String children(final String path)
	{
		String operations = "";

		// For "a/b" the loop emits child a, then rest becomes "b" and emits child b, then rest
		// becomes "" and stops; an empty path gives no operations, a trailing slash adds none, and
		// "a//b" emits a child with an empty name.
		for (String rest = path; rest.length() > 0; rest = rest.indexOf('/') < 0 ? ""
			: rest.substring(rest.indexOf('/') + 1))
		{
			operations += "<x:child n='" + (rest.indexOf('/') < 0 ? rest : rest.substring(0, rest
				.indexOf('/'))) + "'/>";
		}
		return operations;
	}

	static String model(final String data, final String rest)
	{
		return "<model><instance><data xmlns=''>" + data + "</data></instance>" + rest + "</model>";
	}

	static void press(final Application app, final int key)
	{
		app.processEvent(Display.KEY_PRESSED_EVENT, key);
	}

	private static PrintStream out;

	private static ByteArrayOutputStream printed;

	/**
	 * Keeps what is printed from now on: the phone's stand-ins print the editors and dialogs
	 * they open.
	 */
	static void capture() throws Exception
	{
		out = System.out;
		printed = new ByteArrayOutputStream();
		// Autoflush and UTF-8 here match the charset captured decodes with.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	static String captured() throws Exception
	{
		System.setOut(out);
		return printed.toString("UTF-8");
	}

	static Object item(final Application app, final int index)
	{
		// The last node must be a Container; an empty node list or an index out of range makes the
		// Vector throw.
		return ((Container) app.document.nodes.lastElement()).items.elementAt(index);
	}

	abstract static class Condition
	{
		abstract boolean met() throws Exception;

		void await() throws Exception
		{
			for (int i = 0; i < 200 && !met(); i++)
			{
				Thread.sleep(25);
			}
			// met is called once more after the loop, so a condition that turns false between the
			// two calls still fails.
			if (!met())
			{
				throw new AssertionError("timed out");
			}
		}
	}
}
