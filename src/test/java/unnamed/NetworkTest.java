/*
 * Runs forms against a local HTTP server built for each test. serve copies the logo and the next
 * form into a fresh temporary folder, writes form.gbxml and a broken bad.gbxml, starts the server
 * on a free port and records the base URL; stop shuts the server down after each test. started
 * launches Main with a URL and waits until the shown Application holds that form. The tests cover
 * first focus, image loading, a submission that replaces the instance, a submission that loads a
 * new form, and the error dialogs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.nttdocomo.ui.Display;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkTest
{
	private File folder;

	private HttpServer server;

	/**
	 * Holds the scheme, host and chosen port, ending in a slash so file names can be appended.
	 */
	private String base;

	@Before
	public void serve() throws Exception
	{
		// A new folder each time keeps files from one test out of the next.
		folder = Files.createTempDirectory("forms").toFile();
		Files.copy(new File("stubs/forms/logo.png").toPath(), new File(folder, "logo.png").toPath());
		Files.copy(new File("stubs/forms/next.gbxml").toPath(), new File(folder, "next.gbxml").toPath(),
			StandardCopyOption.REPLACE_EXISTING);
		// The form's s submission posts to /echo and replaces the instance with the answer; n
		// loads next.gbxml. The two images take logo.png once from src and once from the data.
		write("form.gbxml", TestForms.HEAD + TestForms.model("<name>Taro</name><pic>logo.png</pic>",
			"<submission id='s' action='/echo' replace='instance'/><submission id='n' action='next.gbxml'/>")
			+ "<view><textbox>" + TestForms.ref("name") + "</textbox><image src='logo.png'/><image>"
			+ TestForms.ref("pic") + "</image><button><label>Send</label><action event='DOMActivate'"
			+ " submission='s'/></button><button><action event='DOMActivate' submission='n'/></button>"
			+ "</view></form>");
		// The end tag does not match, so loading this form must fail.
		write("bad.gbxml", "<form><view></form>");
		// the stand-in server lies in the unnamed package, out of an import's reach
		server = (HttpServer) Class.forName("FormServer").getMethod("start", int.class, File.class).invoke(
			null, 0, folder);
		// Port 0 lets the system pick a free port, which is read back from the server.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Clearing the current display keeps started from taking a form shown by an earlier test.
		Display.setCurrent(null);
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	private void write(final String name, final String text) throws Exception
	{
		// Files are encoded as SJIS.
		Files.write(new File(folder, name).toPath(), text.getBytes("SJIS"));
	}

	private static Application started(final String url) throws Exception
	{
		final Main main = new Main();

		main.setArgs(new String[] { url });
		main.start();
		new TestForms.Condition()
		{
			boolean met()
			{
				// a form of an earlier test may still be loading
				return Display.getCurrent() != null
					&& url.equals(((Application) Display.getCurrent()).document.baseUrl);
			}
		}.await();
		return (Application) Display.getCurrent();
	}

	private static int pixel(final Application app, final Widget widget, final int dx, final int dy)
	{
		app.repaint();
		// Screen x is the widget's left plus its x; screen y is its offset plus its y.
		return app.getScreen().getRGB(widget.left + widget.getX() + dx, widget.getOffset() + widget.getY() + dy)
			& 0xffffff;
	}

	@Test
	public void startShowsTheFormWithItsFirstControlFocused() throws Exception
	{
		final Application app = started(base + "form.gbxml");

		assertTrue(((FormControl) TestForms.item(app, 0)).focused);
		assertEquals("Taro", ((TextBox) TestForms.item(app, 0)).getBoundValue());
	}

	@Test
	public void imagesAreFetchedAndDrawn() throws Exception
	{
		final Application app = started(base + "form.gbxml");
		final Widget fromSource = (Widget) TestForms.item(app, 1);
		final Widget fromData = (Widget) TestForms.item(app, 2);

		// Both images load in the background, so the test waits until each paints 0x3366cc at (1,
		// 1).
		new TestForms.Condition()
		{
			boolean met()
			{
				return pixel(app, fromSource, 1, 1) == 0x3366cc && pixel(app, fromData, 1, 1) == 0x3366cc;
			}
		}.await();
		// The image from src takes its width, 32, from the served picture.
		assertEquals(32, fromSource.width);
	}

	@Test
	public void submissionReplacesTheInstanceWithTheAnswer() throws Exception
	{
		final Application app = started(base + "form.gbxml");
		final Instance instance = app.document.firstModel().getInstance();
		final XmlElement sent = instance.getDataRoot();
		final Node sentName = sent.elementAt(0);
		final ValueNode picture = new ValueNode();

		// The name box is focused, so the committed text replaces Taro.
		app.processIMEEvent(com.nttdocomo.ui.Canvas.IME_COMMITTED, "Jiro");
		sent.elementAt(1).removeChildAt(0);
		picture.uri = base + "logo.png";
		// The pic text is swapped for a ValueNode that points at the served logo.
		sent.elementAt(1).appendChild(picture);
		TestForms.press(app, Display.KEY_DOWN);
		TestForms.press(app, Display.KEY_DOWN);
		TestForms.press(app, Display.KEY_DOWN);
		// Three down presses move past the two images to the Send button, and select fires
		// submission s.
		TestForms.press(app, Display.KEY_SELECT);
		new TestForms.Condition()
		{
			boolean met()
			{
				// done when the controls are bound to the answer
				return ((TextBox) TestForms.item(app, 0)).getBoundNode() != sentName;
			}
		}.await();
		// After the wait, the instance holds the answer tree from /echo.
		final XmlElement answer = instance.getDataRoot();

		assertNotSame(sent, answer);
		assertEquals("Jiro", answer.elementAt(0).getText());
		// The ValueNode's uri survives the round trip through the server.
		assertEquals(picture.uri, ((ValueNode) answer.elementAt(1).childAt(0)).uri);
		assertEquals("Jiro", ((TextBox) TestForms.item(app, 0)).getBoundValue());
		assertEquals(0x3366cc, pixel(app, (Widget) TestForms.item(app, 2), 1, 1));
		// the image taken from the data is kept, not read again, when the form is laid out again
		new File(folder, "logo.png").delete();
		app.invalidate();
		assertEquals(0x3366cc, pixel(app, (Widget) TestForms.item(app, 2), 1, 1));
	}

	@Test
	public void submissionLoadsANewForm() throws Exception
	{
		final Application app = started(base + "form.gbxml");
		final BuildContext first = app.document;

		((Submission) first.lookup("n")).submit(app);
		new TestForms.Condition()
		{
			boolean met()
			{
				return app.document != first;
			}
		}.await();
		// The new document keeps its URL, and its submission back can be looked up.
		assertEquals(base + "next.gbxml", app.document.baseUrl);
		assertTrue(app.document.lookup("back") instanceof Submission);
	}

	@Test
	public void failuresAreShownInADialog() throws Exception
	{
		final Application app = new Application();
		final LoadThread loader = new LoadThread(app);

		TestForms.capture();
		// The request runs on this thread, so the dialog for the broken form is captured before
		// the assert.
		new GbxmlRequest(app, base + "bad.gbxml", null).run();
		assertTrue(TestForms.captured().contains("[dialog] Error: 取得したフォーム"));
		// With the server stopped, the same request fails to connect and shows a different
		// message.
		server.stop(0);
		TestForms.capture();
		new GbxmlRequest(app, base + "form.gbxml", null).run();
		assertTrue(TestForms.captured().contains("[dialog] Error: 通信エラー"));
		// A null document makes the load thread show a third message, ending in (1).
		loader.prepareDocument(null);
		TestForms.capture();
		loader.run();
		assertTrue(TestForms.captured().contains("[dialog] Error: フォームを表示できません。(1)"));
	}
}
