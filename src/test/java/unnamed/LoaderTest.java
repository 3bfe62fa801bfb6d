/*
 * Parses documents with XmlFormLoader and checks what they become: the class of each form tag, the
 * parts attached to their owners, data documents as ModelItem trees, and errors for broken markup.
 * The third constructor argument is true for forms and false for data documents; only the data
 * case exposes a ModelItem root. Data is written back with FormWriter and parsed again to check
 * that escaping, namespaces and URIs survive the round trip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.junit.Test;

public class LoaderTest
{
	@Test
	public void sampleFormParses() throws Exception
	{
		// The tag table is registered before this loader parses the sample form, which is read as
		// Shift_JIS.
		XmlFormLoader.registerTags();
		final XmlFormLoader loader = new XmlFormLoader(new StreamUtil(StreamUtil.readString(
			new FileInputStream("stubs/forms/start.gbxml"), "Shift_JIS")), "http://h/start.gbxml", true);

		loader.parse();
		final BuildContext form = (BuildContext) loader.getDocument();

		assertTrue(form.nodes.lastElement() instanceof Container);
	}

	@Test
	public void everyTagBecomesItsClass() throws Exception
	{
		// tags and classes are parallel arrays, so index i of one matches index i of the other.
		final String[] tags = { "view", "block", "button", "upload", "image", "textbox",
			"inline-block", "inline-group", "inline", "choice", "select", "tab-block", "repeat" };
		final Class[] classes = { Container.class, Container.class, ButtonControl.class,
			UploadControl.class, ImageControl.class, TextBox.class, InlineBlock.class, InlineBlock.class,
			TextRun.class, ChoiceControl.class, SelectControl.class, TabBlock.class, Repeat.class };
		String body = "";

		for (int i = 0; i < tags.length; i++)
		{
			body += "<" + tags[i] + "/>";
		}
		// The model holds an empty bind and a submission; the view ends with an action, a hint and
		// an element in another namespace.
		final BuildContext form = TestForms.parse(TestForms.model("", "<bind/><submission/>")
			+ "<view>" + body + "<action/><hint>h</hint><other xmlns='urn:o'/></view>");
		final FormModel model = (FormModel) form.nodes.elementAt(0);
		final Container view = (Container) form.nodes.elementAt(1);

		// Model parts keep their order: instance, then the bind as a PropertyValue, then the
		// submission.
		assertTrue(model.elementAt(0) instanceof Instance);
		assertTrue(model.elementAt(1) instanceof PropertyValue);
		assertTrue(model.elementAt(2) instanceof Submission);
		// Checking starts at index 1, so the class of the nested view is not asserted.
		for (int i = 1; i < tags.length; i++)
		{
			assertSame(tags[i], classes[i], view.elementAt(i).getClass());
		}
		assertTrue(view.elementAt(tags.length) instanceof EventAction);
		// The hint becomes a ModelItem; the foreign element after it is not checked.
		assertTrue(view.elementAt(tags.length + 1) instanceof ModelItem);
		assertEquals(8, form.containers.size());
	}

	@Test
	public void partsReachTheirOwners() throws Exception
	{
		final BuildContext form = TestForms.parse(TestForms.model("<a>1</a>", "") + "<view>"
			+ "<textbox id='t' width='30'>" + TestForms.ref("a") + "<label>Name</label>"
			+ "<action event='DOMActivate' submission='s'/></textbox>"
			+ "<select id='s'><choices><label>Group</label><item><name>N</name><value>v</value></item>"
			+ "</choices><itemset><name>n</name><copy>c</copy></itemset></select></view>");
		final TextBox box = (TextBox) form.lookup("t");
		final SelectControl select = (SelectControl) form.lookup("s");
		final ItemVisitor group = (ItemVisitor) select.elementAt(0);

		// The two attributes are id and width.
		assertEquals(2, box.attributeCount());
		assertEquals("Name", box.label.getText());
		assertEquals(1, box.handlers.size());
		// The binding made from the ref knows the textbox as its parent.
		assertSame(box, box.binding.parent);
		assertTrue(box.binding.hasNodeset());
		assertEquals("Group", group.label.getText());
		assertEquals("N", select.getItems()[0].getLabel());
		assertEquals("v", select.getItems()[0].getValue());
		// The itemset becomes the select's item source alongside the static item from the choices
		// group.
		assertTrue(select.itemSource instanceof ItemSet);
		final XmlFormLoader loader = new XmlFormLoader(new StreamUtil(
			"<form xmlns='http://grain.jp/gud/' id='f'/>"), null, true);

		loader.parse();
		// A form's own id is registered, so lookup returns the document itself.
		assertSame(loader.getDocument(), ((BuildContext) loader.getDocument()).lookup("f"));
	}

	@Test
	public void dataDocumentBecomesModelItemsAndWritesBack() throws Exception
	{
		// The attribute holds an escaped ampersand, e an escaped less-than, and the namespaced f a
		// CDATA URL.
		final XmlFormLoader loader = new XmlFormLoader(new StreamUtil(
			"<d a='1 &amp; 2'><e>x &lt; y</e><p:f xmlns:p='urn:p'><![CDATA[http://h/i.png]]></p:f></d>"),
			null, false);

		loader.parse();
		final ModelItem root = (ModelItem) loader.getDocument().root;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		assertEquals("1 & 2", root.getAttribute("a"));
		assertEquals("x < y", root.elementAt(0).getText());
		// The CDATA text becomes a ValueNode that carries the URL as its uri.
		assertEquals("http://h/i.png", ((ValueNode) root.elementAt(1).childAt(0)).uri);
		new FormWriter(root).write(out);
		// The written bytes are decoded as SJIS and parsed again, so escaping, the namespace and
		// the URL must survive the write.
		final XmlFormLoader again = new XmlFormLoader(new StreamUtil(new String(out.toByteArray(),
			"SJIS")), null, false);

		again.parse();
		final ModelItem copy = (ModelItem) again.getDocument().root;

		assertEquals("1 & 2", copy.getAttribute("a"));
		assertEquals(1, copy.attributeCount());
		assertEquals("x < y", copy.elementAt(0).getText());
		assertEquals("urn:p", copy.elementAt(1).namespaceUri);
		assertEquals("http://h/i.png", ((ValueNode) copy.elementAt(1).childAt(0)).uri);
	}

	@Test
	public void brokenDocumentsAreRefused() throws Exception
	{
		// The documents have a mismatched end tag, a missing end tag, and text before the root.
		final String[] documents = { "<a><b></a>", "<a>", "text<a/>" };

		for (int i = 0; i < documents.length; i++)
		{
			try
			{
				new XmlFormLoader(new StreamUtil(documents[i]), null, true).parse();
				// fail throws an AssertionError, not a ParseException, so it escapes the catch and
				// names the document that parsed.
				fail(documents[i]);
			}
			catch (final ParseException e)
			{
				assertTrue(e.getMessage() != null);
			}
		}
	}
}
