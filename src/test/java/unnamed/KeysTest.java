/*
 * Drives shown forms with simulated key presses, IME events and a picked picture, then reads the
 * results back from widgets and bound data. Each test builds its form through show, which places a
 * view after a model holding DATA and BINDS. Those binds make adult the result of age >= 20 and
 * make pin relevant only while adult equals "true", so changing age can hide or reveal a pin
 * control. TestForms.capture and captured collect lines such as "[editor] ..." so a test can tell
 * whether the text editor opened and with which text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nttdocomo.system.ImageStore;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

public class KeysTest
{
	/**
	 * Age starts at 30, so adult calculates to true and pin starts relevant; colors and photo are
	 * empty, so the select and upload tests start with no value.
	 */
	private static final String DATA = "<name>Taro</name><age>30</age><adult/><pin>1</pin><pet>cat</pet>"
		+ "<colors/><made/><photo/>";

	/**
	 * Operations are postfix: the first bind pushes age and 20 and compares with ge; the second
	 * pushes adult and the string "true" and compares with eq.
	 */
	private static final String BINDS = "<bind>" + TestForms.expr("nodeset", "<x:root/><x:child n='adult'/>")
		+ TestForms.expr("calculate", "<x:root/><x:child n='age'/><x:N20/><x:ge/>") + "</bind><bind>"
		+ TestForms.expr("nodeset", "<x:root/><x:child n='pin'/>")
		+ TestForms.expr("relevant", "<x:root/><x:child n='adult'/><x:spush v='true'/><x:eq/>") + "</bind>";

	private static Application show(final String view) throws Exception
	{
		// The view markup is wrapped in a view element after the model, so callers pass only the
		// controls.
		return TestForms.show(TestForms.model(DATA, BINDS) + "<view>" + view + "</view>");
	}

	private static String items(final String values)
	{
		// Words are split on single spaces, so "cat dog" gives two items, and an empty string
		// gives one item with an empty name and value.
		final String[] split = values.split(" ");
		String items = "";

		for (int i = 0; i < split.length; i++)
		{
			// Each item uses the same word as its shown name and its stored value, which lets
			// tests compare bound values with the words they passed.
			items += "<item><name>" + split[i] + "</name><value>" + split[i] + "</value></item>";
		}
		return items;
	}

	@Test
	public void focusMovesAndSkipsControlsThatRefuseIt() throws Exception
	{
		final Application app = show("<textbox>" + TestForms.ref("age") + "</textbox><textbox>"
			+ TestForms.ref("pin") + "</textbox><button/>");
		// The pin textbox stays at index 1 of the focus order, so index 2 is the button.
		final FormControl first = (FormControl) app.document.focusOrder.elementAt(0);
		final FormControl button = (FormControl) app.document.focusOrder.elementAt(2);

		assertTrue(first.focused);
		// Committing "15" sets age below 20, so adult turns false and the pin textbox becomes
		// irrelevant and must be skipped.
		app.processIMEEvent(Canvas.IME_COMMITTED, "15");
		TestForms.press(app, Display.KEY_DOWN);
		assertFalse(first.focused);
		assertTrue(button.focused);
		// Down on the last control keeps focus there instead of wrapping to the top.
		TestForms.press(app, Display.KEY_DOWN);
		assertTrue(button.focused);
		// Up also passes over the irrelevant pin textbox and lands on the first one.
		TestForms.press(app, Display.KEY_UP);
		assertTrue(first.focused);
	}

	@Test
	public void sideKeysSwitchTabsAndMoveTheCursor() throws Exception
	{
		final Application app = show("<tab-block tab='upper'><block><label>A</label><textbox>"
			+ TestForms.ref("name") + "</textbox></block><block><label>B</label></block></tab-block><select>"
			+ TestForms.ref("colors")
			+ items("red green blue") + "</select><choice>" + TestForms.ref("pet") + items("cat dog")
			+ "</choice>");
		final TabBlock tabs = (TabBlock) TestForms.item(app, 0);
		final SelectControl select = (SelectControl) TestForms.item(app, 1);
		final BoundElement choice = (BoundElement) TestForms.item(app, 2);

		TestForms.press(app, Display.KEY_DOWN);
		TestForms.press(app, Display.KEY_RIGHT);
		// After the right key shows page B, the tab block's height is the height of that page plus
		// the block's own y offset.
		assertEquals(((Widget) tabs.children.elementAt(1)).getHeight() + tabs.getY(), tabs.height);
		TestForms.capture();
		TestForms.press(app, Display.KEY_SELECT);
		// Page B holds only a label, so select opens no editor and nothing is captured.
		assertEquals("", TestForms.captured());
		TestForms.press(app, Display.KEY_LEFT);
		TestForms.press(app, Display.KEY_DOWN);
		TestForms.capture();
		TestForms.press(app, Display.KEY_SELECT);
		// Back on page A, down reaches the name textbox, and select opens the editor with its
		// current text.
		assertEquals("[editor] Taro\n", TestForms.captured());
		TestForms.press(app, Display.KEY_DOWN);
		TestForms.press(app, Display.KEY_SELECT);
		TestForms.press(app, Display.KEY_RIGHT);
		TestForms.press(app, Display.KEY_RIGHT);
		// Select toggles the item under the cursor: red first, then blue after two right moves,
		// giving "red blue" in item order.
		TestForms.press(app, Display.KEY_SELECT);
		assertEquals("red blue", select.getBoundValue());
		// A second select on blue removes it again, leaving only red.
		TestForms.press(app, Display.KEY_SELECT);
		assertEquals("red", select.getBoundValue());
		TestForms.press(app, Display.KEY_DOWN);
		TestForms.press(app, Display.KEY_RIGHT);
		TestForms.press(app, Display.KEY_SELECT);
		// A choice holds one value, so selecting dog replaces cat; the left move and select below
		// bring cat back.
		assertEquals("dog", choice.getBoundValue());
		TestForms.press(app, Display.KEY_LEFT);
		TestForms.press(app, Display.KEY_SELECT);
		assertEquals("cat", choice.getBoundValue());
	}

	@Test
	public void editorCommitsTextAndTheModelFollows() throws Exception
	{
		final Application app = show("<textbox>" + TestForms.ref("age") + "</textbox><textbox>"
			+ TestForms.ref("pin") + "</textbox>");
		final TextBox age = (TextBox) TestForms.item(app, 0);
		final Container view = (Container) age.parent;

		TestForms.capture();
		TestForms.press(app, Display.KEY_SELECT);
		// Select on a plain textbox opens the editor with the bound text.
		assertEquals("[editor] 30\n", TestForms.captured());
		// Cancelling leaves the bound value unchanged.
		app.processIMEEvent(Canvas.IME_CANCELED, null);
		assertEquals("30", age.getBoundValue());
		app.processIMEEvent(Canvas.IME_COMMITTED, "15");
		assertEquals("15", age.getBoundValue());
		// With age 15, adult is false and the pin textbox is hidden; the item count is read after
		// a repaint.
		app.repaint();
		assertEquals(1, view.items.size());
		// Committing 21 makes adult true again, so after the repaint the pin textbox is back as a
		// second item.
		app.processIMEEvent(Canvas.IME_COMMITTED, "21");
		app.repaint();
		assertEquals(2, view.items.size());
	}

	@Test
	public void digitsAreTypedInline() throws Exception
	{
		// The device attribute lets digit keys be typed directly into the box, without the editor.
		final Application app = show("<textbox device='1'>" + TestForms.ref("age") + "</textbox><textbox>"
			+ TestForms.ref("pin") + "</textbox>");
		final TextBox age = (TextBox) TestForms.item(app, 0);

		// Digit keys are reached as offsets from KEY_0, so KEY_0 + 1 types 1.
		TestForms.press(app, Display.KEY_0 + 1);
		TestForms.press(app, Display.KEY_0 + 2);
		// Select commits the typed "12" without opening an editor; 12 is below 20, so pin stays
		// hidden and one item remains.
		TestForms.press(app, Display.KEY_SELECT);
		assertEquals("12", age.getBoundValue());
		assertEquals(1, ((Container) age.parent).items.size());
	}

	@Test
	public void relevanceReachesControlsBoundByBind() throws Exception
	{
		// Pin is relevant here only when age >= 20. It is shown twice, once through bind='p' and
		// once through a plain ref, and both start hidden because age is 15.
		final Application app = TestForms.show(TestForms.model("<age>15</age><pin>1</pin>", "<bind id='p'>"
			+ TestForms.expr("nodeset", "<x:root/><x:child n='pin'/>") + TestForms.expr("relevant",
				"<x:root/><x:child n='age'/><x:N20/><x:ge/>") + "</bind>") + "<view><textbox device='1'>"
			+ TestForms.ref("age") + "</textbox><textbox bind='p'/><textbox>" + TestForms.ref("pin")
			+ "</textbox></view>");
		final Container view = (Container) app.document.nodes.lastElement();

		assertEquals(1, view.items.size());
		TestForms.press(app, Display.KEY_0 + 4);
		TestForms.press(app, Display.KEY_0);
		TestForms.press(app, Display.KEY_SELECT);
		// Typing 4 and 0 sets age to 40, which makes pin relevant, so both pin controls join the
		// age box.
		assertEquals(3, view.items.size());
	}

	@Test
	public void repeatsFocusTheirShownCopiesAndKeepEachChoice() throws Exception
	{
		// Two r records each hold a text t and a choice value k of x; the repeat builds a textbox
		// and a choice for each record.
		final Application app = TestForms.show(TestForms.model("<r><t>a</t><k>x</k></r><r><t>b</t><k>x</k></r>",
			"") + "<view><repeat>" + TestForms.expr("nodeset", "<x:root/><x:child n='r'/>") + "<textbox>"
			+ TestForms.expr("ref", "<x:self/><x:child n='t'/>") + "</textbox><choice>"
			+ TestForms.expr("ref", "<x:self/><x:child n='k'/>") + items("x y") + "</choice></repeat></view>");
		final Repeat repeat = (Repeat) TestForms.item(app, 0);
		final XmlElement data = app.document.firstModel().getInstance().getDataRoot();

		// Focus starts on the textbox of the first shown copy.
		assertTrue(((FormControl) repeat.items.elementAt(0)).focused);
		TestForms.capture();
		TestForms.press(app, Display.KEY_SELECT);
		TestForms.press(app, Display.KEY_DOWN);
		// Down reaches the first record's choice; right and select there pick y for that record
		// only.
		TestForms.press(app, Display.KEY_RIGHT);
		TestForms.press(app, Display.KEY_SELECT);
		TestForms.press(app, Display.KEY_DOWN);
		// The next down reaches the second record's textbox, whose editor opens with "b".
		TestForms.press(app, Display.KEY_SELECT);
		assertEquals("[editor] a\n[editor] b\n", TestForms.captured());
		// data.elementAt(0) is the first r and elementAt(1) its k; the second r keeps its x.
		assertEquals("y", data.elementAt(0).elementAt(1).getText());
		assertEquals("x", data.elementAt(1).elementAt(1).getText());
	}

	@Test
	public void uploadWritesThePickedPicture() throws Exception
	{
		final Application app = show("<upload>" + TestForms.ref("photo") + "<label>Up</label></upload>");
		final File picture = new File("stubs/forms/logo.png");

		TestForms.press(app, Display.KEY_SELECT);
		// Select with no picked picture leaves the bound value empty.
		assertEquals("", ((BoundElement) TestForms.item(app, 0)).getBoundValue());
		// The picture at this path is what the next select on the upload control reads.
		ImageStore.pick(picture.getPath());
		TestForms.press(app, Display.KEY_SELECT);
		// The picked path is cleared again so it does not carry into other tests.
		ImageStore.pick(null);
		// The bound value is the picture file's bytes in standard Base64.
		assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(picture.toPath())),
			((BoundElement) TestForms.item(app, 0)).getBoundValue());
	}
}
