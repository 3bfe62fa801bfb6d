package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.junit.Test;

public class LoaderTest
{
	@Test
	public void sampleFormParsesAndItsIdsResolve() throws Exception
	{
		XmlFormLoader.registerTags();
		final XmlFormLoader loader = new XmlFormLoader(new StreamUtil(StreamUtil.readString(
			new FileInputStream("stubs/forms/start.gbxml"), "Shift_JIS")), "http://h/start.gbxml", true);

		loader.parse();
		final BuildContext form = (BuildContext) loader.getDocument();

		assertTrue(form.lookup("send") instanceof Submission);
		assertTrue(form.lookup("pin-bind") instanceof PropertyValue);
		assertTrue(form.lookup("main") instanceof FormModel);
		assertEquals("http://h/start.gbxml", form.baseUrl);
	}

	@Test
	public void everyTagBecomesItsClass() throws Exception
	{
		final String[] tags = { "view", "block", "button", "upload", "image", "textbox",
			"inline-block", "inline-group", "inline", "choice", "select", "tab-block", "repeat" };
		final Class[] classes = { Container.class, Container.class, ButtonControl.class,
			UploadControl.class, k.class, TextBox.class, InlineBlock.class, InlineBlock.class,
			TextRun.class, ChoiceControl.class, SelectControl.class, TabBlock.class, Repeat.class };
		String body = "";

		for (int i = 0; i < tags.length; i++)
		{
			body += "<" + tags[i] + "/>";
		}
		final BuildContext form = TestForms.parse(TestForms.model("", "<bind/><submission/>")
			+ "<view>" + body + "<action/><hint>h</hint><other xmlns='urn:o'/></view>");
		final FormModel model = (FormModel) form.nodes.elementAt(0);
		final Container view = (Container) form.nodes.elementAt(1);

		assertTrue(model.elementAt(0) instanceof Instance);
		assertTrue(model.elementAt(1) instanceof PropertyValue);
		assertTrue(model.elementAt(2) instanceof Submission);
		for (int i = 1; i < tags.length; i++)
		{
			assertSame(tags[i], classes[i], view.elementAt(i).getClass());
		}
		assertTrue(view.elementAt(tags.length) instanceof EventAction);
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

		assertEquals(2, box.attributeCount());
		assertEquals("Name", box.label.getText());
		assertEquals(1, box.handlers.size());
		assertSame(box, box.model.parent);
		assertTrue(box.model.hasNodeset());
		assertEquals("Group", group.label.getText());
		assertEquals("N", select.getItems()[0].getLabel());
		assertEquals("v", select.getItems()[0].getValue());
		assertTrue(select.owner instanceof ItemSet);
		assertEquals(0, box.getIndex());
		assertEquals(1, select.getIndex());
	}

	@Test
	public void instanceKeepsItsInitialValues() throws Exception
	{
		final BuildContext form = TestForms.parse(TestForms.model("<a>1</a><b>two</b>", ""));
		final Instance instance = (Instance) ((FormModel) form.nodes.elementAt(0)).elementAt(0);
		final XmlElement data = instance.getDataRoot();

		data.elementAt(0).setText("9");
		data.elementAt(1).setText("x");
		instance.reset();
		assertEquals("1", data.elementAt(0).getText());
		assertEquals("two", data.elementAt(1).getText());
	}

	@Test
	public void dataDocumentBecomesModelItemsAndWritesBack() throws Exception
	{
		final XmlFormLoader loader = new XmlFormLoader(new StreamUtil(
			"<d a='1 &amp; 2'><e>x &lt; y</e><p:f xmlns:p='urn:p'><![CDATA[http://h/i.png]]></p:f></d>"),
			null, false);

		loader.parse();
		final ModelItem root = (ModelItem) loader.getDocument().root;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		assertEquals("1 & 2", root.getAttribute("a"));
		assertEquals("x < y", root.elementAt(0).getText());
		assertEquals("http://h/i.png", ((ValueNode) root.elementAt(1).childAt(0)).uri);
		new FormWriter(root).write(out);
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
	public void expressionsEncodeTheirOperations() throws Exception
	{
		final BuildContext form = TestForms.parse(TestForms.model("<a>5</a>", "") + "<view><textbox id='t'>"
			+ TestForms.expr("ref", "<x:N2/><x:_3/><x:add/><x:spush v='5'/><x:eq/>"
				+ "<x:false/><x:or/><x:clspush><x:true/></x:clspush><x:pop a0='' a1='b'/>") + "</textbox></view>");
		final ExprBuilder expr = ((TextBox) form.lookup("t")).model;

		assertTrue(form.expressions.contains(expr));
		assertTrue(!expr.hasNodeset());
		try
		{
			expr.evaluate(null);
			fail();
		}
		catch (final RuntimeException e)
		{
			assertTrue(e.getMessage().indexOf("pop") >= 0);
		}
	}

	@Test
	public void brokenDocumentsAreRefused() throws Exception
	{
		final String[] documents = { "<a><b></a>", "<a>", "text<a/>", "<a/>text", "<a x=1/>" };

		for (int i = 0; i < documents.length; i++)
		{
			try
			{
				new XmlFormLoader(new StreamUtil(documents[i]), null, true).parse();
				fail(documents[i]);
			}
			catch (final ParseException e)
			{
				assertTrue(e.getMessage() != null);
			}
		}
		assertNull(new StreamUtil("<a/>").text);
	}
}
