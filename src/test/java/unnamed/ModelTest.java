/*
 * Checks the data model: controls bound to instance nodes, evaluation of postfix operation lists,
 * NaN arithmetic, cached results, rebuilding after an answer arrives, itemsets and duplicate
 * properties. DATA and BINDS are shared: adult is calculated from age >= 20, and the bind p makes
 * pin relevant only while adult is "true" and also marks it required. Most tests show the form,
 * but evaluate and the duplicate check only parse it, so the operations run without a screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import com.nttdocomo.ui.Display;

import org.junit.Test;

public class ModelTest
{
	/**
	 * Root children in order are age, adult, pin, g and two e records, whose k and n values the
	 * expression tests rely on.
	 */
	private static final String DATA = "<age>30</age><adult/><pin>1</pin><g><h>x</h></g>"
		+ "<e><k>a</k><n>10</n></e><e><k>b</k><n>9</n></e>";

	private static final String BINDS = "<bind>" + TestForms.expr("nodeset", "<x:root/><x:child n='adult'/>")
		+ TestForms.expr("calculate", "<x:root/><x:child n='age'/><x:N20/><x:ge/>") + "</bind>"
		+ "<bind id='p'>" + TestForms.expr("nodeset", "<x:root/><x:child n='pin'/>")
		+ TestForms.expr("relevant", "<x:root/><x:child n='adult'/><x:spush v='true'/><x:eq/>")
		+ TestForms.expr("required", "<x:true/>") + "</bind>";

	/**
	 * Reads the operations as the loader does and evaluates them against the data.
	 */
	private static Object evaluate(final String operations) throws Exception
	{
		// The operations become the ref of textbox t, so they go through the same parsing as any
		// control binding.
		final BuildContext form = TestForms.parse(TestForms.model(DATA, "") + "<view><textbox id='t'>"
			+ TestForms.expr("ref", operations) + "</textbox></view>");

		// The binding is evaluated from the form's nodeset; node sets come back as a Vector,
		// comparisons as Boolean and arithmetic as Integer.
		return ((TextBox) form.lookup("t")).binding.evaluate(form.getNodeset());
	}

	@Test
	public void controlsBindToTheirNodes() throws Exception
	{
		// The second model m2 holds its own instance, which the third textbox selects by its model
		// attribute.
		final Application app = TestForms.show(TestForms.model(DATA, BINDS)
			+ "<model id='m2'><instance><other xmlns=''><v>second</v></other></instance></model><view>"
			+ "<textbox>" + TestForms.ref("g/h") + "</textbox><textbox bind='p'/>"
			+ "<textbox model='m2'>" + TestForms.ref("v") + "</textbox></view>");
		final TextBox box = (TextBox) TestForms.item(app, 0);

		assertEquals("x", box.getBoundValue());
		// Writing through the box changes h under g, the fourth child of the data root.
		box.setBoundValue("y");
		assertEquals("y", app.document.firstModel().getInstance().getDataRoot().elementAt(3).elementAt(0)
			.getText());
		// bind='p' alone is enough to bind the second box to pin.
		assertEquals("1", ((TextBox) TestForms.item(app, 1)).getBoundValue());
		assertEquals("second", ((TextBox) TestForms.item(app, 2)).getBoundValue());
	}

	@Test
	public void textWithARefShowsItsNodeAndFollowsIt() throws Exception
	{
		// The same node a feeds a device textbox, inline text and a button label.
		final Application app = TestForms.show(TestForms.model("<a>5</a>", "") + "<view><textbox device='1'>"
			+ TestForms.ref("a") + "</textbox><inline-block><inline>" + TestForms.ref("a")
			+ "</inline></inline-block><button><label>" + TestForms.ref("a") + "</label></button></view>");
		final Widget inline = (Widget) ((Container) TestForms.item(app, 1)).items.elementAt(0);
		final Widget button = (Widget) TestForms.item(app, 2);

		assertEquals("5", inline.getText());
		assertEquals("5", button.label.getText());
		TestForms.press(app, com.nttdocomo.ui.Display.KEY_0 + 7);
		TestForms.press(app, com.nttdocomo.ui.Display.KEY_SELECT);
		// Typing 7 and selecting updates the inline text that shows a.
		assertEquals("7", inline.getText());
	}

	@Test
	public void expressionsEvaluate() throws Exception
	{
		// The filter keeps only the e records whose k equals "b", which the asserts below confirm
		// with one bound node.
		final Application app = TestForms.show(TestForms.model(DATA, "") + "<view><textbox>"
			+ TestForms.expr("ref", "<x:root/><x:child n='e'/><x:clspush><x:self/><x:child n='k'/>"
				+ "<x:spush v='b'/><x:eq/></x:clspush><x:filter/>") + "</textbox></view>");
		final TextBox box = (TextBox) TestForms.item(app, 0);

		// Both e records have a k, so the path gives two nodes.
		assertEquals(2, ((Vector) evaluate("<x:root/><x:child n='e'/><x:child n='k'/>")).size());
		assertEquals(2, ((Vector) evaluate("<x:root/><x:child a0='' a1='k' a2='e'/><x:child n='k'/>")).size());
		assertEquals(1, box.getBoundNodes().length);
		assertEquals("b", ((ModelItem) box.getBoundNode()).elementAt(0).getText());
		assertEquals(Boolean.TRUE, evaluate("<x:root/><x:child n='e'/><x:child n='n'/><x:N9/><x:gt/>"));
		assertEquals(Boolean.FALSE, evaluate("<x:N10/><x:_x9/><x:gt/>"));
		// In postfix, 7 2 sub gives 5, and 5 3 mul gives 15.
		assertEquals(new Integer(15), evaluate("<x:N7/><x:N2/><x:sub/><x:N3/><x:mul/>"));
		// Division of 7 by 3 gives the Integer 2, so the fraction is dropped.
		assertEquals(new Integer(2), evaluate("<x:N7/><x:N3/><x:div/>"));
		assertEquals(Boolean.TRUE, evaluate("<x:root/><x:child n='g'/><x:child n='h'/><x:parent/>"
			+ "<x:child n='*'/><x:_x/><x:eq/><x:root/><x:child n='none'/><x:not/><x:and/><x:N0/><x:or/>"));
		assertEquals(Boolean.TRUE, evaluate("<x:_a/><x:_b/><x:lt/><x:_b/><x:_b/><x:le/><x:and/><x:_a/><x:_b/>"
			+ "<x:ne/><x:and/><x:true/><x:and/><x:false/><x:not/><x:and/>"));
		try
		{
			// pop is expected to fail with this exact message.
			evaluate("<x:N1/><x:N2/><x:pop a0='' a1='b'/>");
			fail();
		}
		catch (final RuntimeException e)
		{
			assertEquals("xforms-compute-exception: pop", e.getMessage());
		}
	}

	@Test
	public void arithmeticOnTextThatIsNoNumberGivesNaN() throws Exception
	{
		// q is empty and p is 40, so t is q * p and d is p / 0.
		final Application app = TestForms.show(TestForms.model("<q></q><p>40</p><t/><d/>", "<bind>"
			+ TestForms.expr("nodeset", "<x:root/><x:child n='t'/>") + TestForms.expr("calculate",
				"<x:root/><x:child n='q'/><x:root/><x:child n='p'/><x:mul/>") + "</bind><bind>"
			+ TestForms.expr("nodeset", "<x:root/><x:child n='d'/>") + TestForms.expr("calculate",
				"<x:root/><x:child n='p'/><x:N0/><x:div/>") + "</bind>"));
		final XmlElement data = app.document.firstModel().getInstance().getDataRoot();

		// Multiplying empty text gives NaN, and so does dividing by zero; both are written as text
		// into t and d.
		assertEquals("NaN", data.elementAt(2).getText());
		assertEquals("NaN", data.elementAt(3).getText());
	}

	@Test
	public void cachedResultsDropWhenTheDataChanges() throws Exception
	{
		final Application app = TestForms.show(TestForms.model(DATA, "") + "<view><textbox>"
			+ TestForms.expr("ref", "<x:root/><x:child n='g'/><x:child n='*'/>") + "</textbox></view>");
		final TextBox box = (TextBox) TestForms.item(app, 0);
		// g is the parent of the bound h, and g.parent is the data root that evaluate starts from.
		final ModelItem g = (ModelItem) box.getBoundNode().parent;

		assertEquals(1, ((Vector) box.binding.evaluate(g.parent)).size());
		// Adding a child under g must drop the cached result, so the same path then finds two
		// nodes.
		g.appendChild(new ModelItem("i"));
		assertEquals(2, ((Vector) box.binding.evaluate(g.parent)).size());
	}

	@Test
	public void rebuildResetsTakesTheAnswerAndRecalculatesAndShowsWhatBecameRelevant() throws Exception
	{
		// Age is 15, so adult is false and the pin textbox starts hidden.
		final Application app = TestForms.show(TestForms.model(DATA.replaceFirst("30", "15"), BINDS)
			+ "<view><textbox>" + TestForms.ref("pin") + "</textbox></view>");
		final Container view = (Container) app.document.nodes.lastElement();
		final Instance instance = app.document.firstModel().getInstance();
		final XmlElement sent = instance.getDataRoot();
		// The answer sets age to 40 and leaves adult and pin empty.
		final XmlFormLoader answer = new XmlFormLoader(new StreamUtil("<data><age>40</age><adult/><pin/></data>"),
			null, false);
		final LoadThread loader = new LoadThread(app);

		assertEquals(0, view.items.size());
		// The sent data is changed to 16 to check that the rebuild resets it.
		sent.elementAt(0).setText("16");
		answer.parse();
		// The application's instance is set before prepareModel, and the answer is parsed first so
		// its document exists.
		app.instance = instance;
		loader.prepareModel(instance, answer.getDocument());
		loader.run();
		// The sent tree is reset to its first value, 15, while the answer's root becomes the
		// instance data.
		assertEquals("15", sent.elementAt(0).getText());
		assertSame(answer.getDocument().root, instance.getDataRoot());
		// With age 40, recalculation sets adult to "true", which makes pin relevant and shows it.
		assertEquals("true", instance.getDataRoot().elementAt(1).getText());
		assertEquals(1, view.items.size());
	}

	@Test
	public void itemsetsWriteTheSelectionAndCopiesKeepTheirMarks() throws Exception
	{
		final String set = TestForms.expr("nodeset", "<x:root/><x:child n='e'/>");
		// The first select takes labels from k and values from n; the second copies whole e
		// records into copies.
		final Application app = TestForms.show(TestForms.model(DATA + "<picked/><copies/>", "")
			+ "<view><select>" + TestForms.ref("picked") + "<itemset>" + set + "<name>"
			+ TestForms.expr("ref", "<x:self/><x:child n='k'/>") + "</name><value>"
			+ TestForms.expr("ref", "<x:self/><x:child n='n'/>") + "</value></itemset></select><select>"
			+ TestForms.ref("copies") + "<itemset>" + set + "<copy>" + TestForms.expr("ref", "<x:self/>")
			+ "</copy></itemset></select></view>");
		final SelectControl values = (SelectControl) TestForms.item(app, 0);
		final XmlElement copies = (XmlElement) ((SelectControl) TestForms.item(app, 1)).getBoundNode();
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();

		assertEquals("b", values.getItems()[1].getLabel());
		TestForms.press(app, Display.KEY_SELECT);
		TestForms.press(app, Display.KEY_RIGHT);
		TestForms.press(app, Display.KEY_SELECT);
		// Selecting both items stores their values in item order, "10 9".
		assertEquals("10 9", values.getBoundValue());
		TestForms.press(app, Display.KEY_DOWN);
		TestForms.press(app, Display.KEY_SELECT);
		// refreshViews runs between the two picks, so the first copied record must keep its mark.
		app.refreshViews();
		TestForms.press(app, Display.KEY_RIGHT);
		TestForms.press(app, Display.KEY_SELECT);
		new FormWriter(copies).write(sent);
		// Both e records are copied under copies, in their data order.
		assertTrue(sent.toString("SJIS").endsWith("<copies><e><k>a</k><n>10</n></e><e><k>b</k><n>9</n></e></copies>"));
	}

	@Test
	public void propertyRules() throws Exception
	{
		// g is made irrelevant, and h under it inherits that.
		final String irrelevant = "<bind>" + TestForms.expr("nodeset", "<x:root/><x:child n='g'/>")
			+ TestForms.expr("relevant", "<x:false/>") + "</bind>";
		final Application app = TestForms.show(TestForms.model(DATA, irrelevant) + "<view><textbox id='t'>"
			+ TestForms.ref("g/h") + "</textbox></view>");

		assertFalse(((TextBox) app.document.lookup("t")).getModelItem().isRelevant());
		try
		{
			// Two identical relevant binds on g make the construct event fail with this message.
			TestForms.parse(TestForms.model(DATA, irrelevant + irrelevant)).firstModel().dispatchEvent(
				new UiEvent("xforms-model-construct", null, null, false, false, null));
			fail();
		}
		catch (final RuntimeException e)
		{
			assertEquals("Duplicate Relevant Property!", e.getMessage());
		}
	}
}
