/*
 * Lays out and paints small forms, then checks widget geometry and single screen pixels. pixel
 * repaints the application before each read, and anyPixel scans a rectangle through pixel, so
 * every check sees the current layout after key presses or image loads. The geometry tests cover
 * stacked blocks, inline rows that wrap, text wrapping and fonts, and the controls left out by
 * relevance or readonly rules. The paint tests cover control parts, a loaded PNG, select labels,
 * tab pages and scrolling past the screen bottom at y 320.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class LayoutTest
{
	private static int pixel(final Application app, final int x, final int y)
	{
		// The repaint comes first so a read after a key press or layout change does not see a
		// stale screen.
		app.repaint();
		// The mask drops the alpha byte so results compare with plain 0xRRGGBB values.
		return app.getScreen().getRGB(x, y) & 0xffffff;
	}

	/**
	 * Scans column by column and stops at the first match; each probe repaints, so a 10 by h scan
	 * can repaint up to 10h times.
	 */
	private static boolean anyPixel(final Application app, final int x, final int y, final int w,
		final int h, final int color)
	{
		for (int i = x; i < x + w; i++)
		{
			for (int j = y; j < y + h; j++)
			{
				if (pixel(app, i, j) == color)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void blocksStackAndInlineRowsWrap() throws Exception
	{
		// The block holds a 100-wide textbox and one without a width; the inline row holds three
		// 100-wide buttons.
		final Application app = TestForms.show("<view><block><textbox width='100'/><textbox/></block>"
			+ "<inline-block><button width='100'/><button width='100'/><button width='100'/></inline-block></view>");
		final Container view = (Container) app.document.nodes.lastElement();
		final Container block = (Container) view.items.elementAt(0);
		final Widget first = (Widget) block.items.elementAt(0);
		final Widget second = (Widget) block.items.elementAt(1);
		final Container row = (Container) view.items.elementAt(1);
		final Widget[] buttons = new Widget[3];

		// The array has room for three, so this expects the row to hold exactly three buttons.
		row.items.copyInto(buttons);
		assertEquals(240, view.width);
		assertEquals(100, first.width);
		assertEquals(50, second.width);
		// Blocks stack, so the second textbox starts where the first one ends and the row starts
		// below the block.
		assertEquals(first.getHeight(), second.top);
		assertEquals(block.getHeight(), row.top);
		assertEquals(buttons[0].getWidth(), buttons[1].left);
		// Two buttons fill 200 of the 240 pixels; a third would need 300, so it wraps to left 0 on
		// a second line and the row is two button heights tall.
		assertEquals(0, buttons[2].left);
		assertEquals(buttons[0].getHeight(), buttons[2].top);
		assertEquals(buttons[0].getHeight() * 2, row.height);
	}

	@Test
	public void textWrapsAndTakesItsFont() throws Exception
	{
		String words = "";

		// Thirty copies of "word " make a line much longer than the 240-pixel view, so it must
		// wrap.
		for (int i = 0; i < 30; i++)
		{
			words += "word ";
		}
		final Application app = TestForms.show("<view><inline>short</inline><inline>" + words
			+ "</inline><label font-size='large' font-weight='bold'>short</label></view>");
		final Container view = (Container) app.document.nodes.lastElement();
		final Widget small = (Widget) view.items.elementAt(0);
		final Widget wrapped = (Widget) view.items.elementAt(1);
		final Widget large = (Widget) view.items.elementAt(2);

		// The long text wraps to at least three lines of the short text's height and stays within
		// the view width.
		assertTrue(wrapped.height >= 3 * small.height);
		assertTrue(wrapped.width <= 240);
		// The large bold label takes more height and width than the same word in the default font.
		assertTrue(large.height > small.height);
		assertTrue(large.width > small.width);
	}

	@Test
	public void hiddenControlsAreLeftOutAndRepeatsCopyTheirTemplate() throws Exception
	{
		// b is made irrelevant and c readonly; the repeat makes one textbox copy for every child
		// of the root, including b and c.
		final Application app = TestForms.show(TestForms.model("<a>1</a><b>2</b><c>3</c>",
			"<bind>" + TestForms.expr("nodeset", "<x:root/><x:child n='b'/>")
				+ TestForms.expr("relevant", "<x:false/>") + "</bind><bind>"
				+ TestForms.expr("nodeset", "<x:root/><x:child n='c'/>")
				+ TestForms.expr("readonly", "<x:true/>") + "</bind>")
			+ "<view><textbox>" + TestForms.ref("b") + "</textbox><textbox>" + TestForms.ref("c")
			+ "</textbox><repeat>" + TestForms.expr("nodeset", "<x:root/><x:child n='*'/>")
			+ "<textbox>" + TestForms.expr("ref", "<x:self/>") + "</textbox></repeat></view>");
		final Container view = (Container) app.document.nodes.lastElement();
		final Repeat repeat = (Repeat) view.items.elementAt(0);

		// Neither the b nor the c textbox is shown, so the repeat is the only item left in the
		// view.
		assertEquals(1, view.items.size());
		// members holds one copy per node, including hidden ones, while items holds only the shown
		// copy for a.
		assertEquals(3, repeat.members.size());
		assertEquals(1, repeat.items.size());
		assertEquals("1", ((TextBox) repeat.items.elementAt(0)).getBoundValue());
		assertTrue(repeat.members.elementAt(1) instanceof TextBox);
	}

	@Test
	public void controlsPaintTheirParts() throws Exception
	{
		// The textbox bound to a is marked required and secret; the button, upload, image and
		// choice follow it.
		final Application app = TestForms.show(TestForms.model("<a>x</a>", "<bind>"
			+ TestForms.expr("nodeset", "<x:root/><x:child n='a'/>") + TestForms.expr("required", "<x:true/>")
			+ "</bind>") + "<view><textbox secret='true'>" + TestForms.ref("a") + "</textbox>"
			+ "<button><label>Go</label></button><upload><label>Up</label></upload><image/>"
			+ "<choice><item><name>A</name><value>a</value></item></choice></view>");
		final Widget box = (Widget) TestForms.item(app, 0);
		final Widget button = (Widget) TestForms.item(app, 1);
		final Widget upload = (Widget) TestForms.item(app, 2);
		final ImageControl image = (ImageControl) TestForms.item(app, 3);
		final Widget choice = (Widget) TestForms.item(app, 4);

		// The first control is focused; the same value is checked at the tab-block edges below.
		assertEquals(0xff6666, pixel(app, 0, box.top));
		// With the required bind, a 0xff0000 pixel is expected within ten pixels starting two
		// pixels left of the box's right edge.
		assertTrue(anyPixel(app, box.getWidth() - 2, box.top, 10, box.getHeight(), 0xff0000));
		assertEquals(0xcccccc, pixel(app, 1, button.top + 1));
		assertEquals(0x333333, pixel(app, button.getWidth() - 2, button.top + 1));
		assertEquals(0xeeeeee, pixel(app, 2, upload.top + 2));
		assertEquals(0x000004, pixel(app, 1, image.top + 1));
		// A 20 by 10 PNG filled with one colour is built in memory and loaded into the image
		// control.
		final BufferedImage blue = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		final ByteArrayOutputStream png = new ByteArrayOutputStream();

		final java.awt.Graphics g = blue.getGraphics();

		g.setColor(new java.awt.Color(0x3366cc));
		g.fillRect(0, 0, 20, 10);
		ImageIO.write(blue, "png", png);
		image.loadImage(new ByteArrayInputStream(png.toByteArray()));
		// invalidate makes the next repaint lay the form out again with the loaded picture's size.
		app.invalidate();
		// The point (15, 5) lies inside the 20 by 10 picture, offset by the control's own
		// position.
		assertEquals(0x3366cc, pixel(app, image.getX() + 15, image.top + image.getY() + 5));
		// Four down presses bring focus to the choice, the last control, whose area must then show
		// 0xccccff.
		for (int i = 0; i < 4; i++)
		{
			TestForms.press(app, com.nttdocomo.ui.Display.KEY_DOWN);
		}
		assertTrue(anyPixel(app, choice.getX(), choice.top + choice.getY(), choice.width, choice.height,
			0xccccff));
	}

	@Test
	public void selectPaintsItsLabelAndGroupLabelsAboveTheItems() throws Exception
	{
		final Application app = TestForms.show("<view><select><label>Pick</label><choices><label>Sizes</label>"
			+ "<item><name>S</name><value>s</value></item><item><name>L</name><value>l</value></item>"
			+ "</choices></select></view>");
		final Widget select = (Widget) TestForms.item(app, 0);
		final int line = FontSpec.getDefault().getLineHeight();

		// The height is four lines: the select's label, the group label and the two items.
		assertEquals(4 * line, select.height);
		// The line at 2 * line is the first item, S, so the items begin below both labels.
		assertEquals(0xccccff, pixel(app, select.getX(), select.getOffset() + select.getY() + 2 * line));
	}

	@Test
	public void tabBlockWithoutUpperTabsShowsItsFirstPage() throws Exception
	{
		final Application app = TestForms.show("<view><tab-block><block><label>One</label><textbox/></block>"
			+ "<block><label>Two</label></block></tab-block></view>");
		final TabBlock tabs = (TabBlock) TestForms.item(app, 0);

		// Without a tab attribute, the first page with its textbox is drawn at the block's corner.
		assertEquals(0xff6666, pixel(app, tabs.getX(), tabs.getY()));
	}

	@Test
	public void tabBlockShowsTheSelectedPageAndTheScreenScrolls() throws Exception
	{
		String boxes = "";

		// Twenty textboxes after the tab block make the view taller than the 320-pixel screen.
		for (int i = 0; i < 20; i++)
		{
			boxes += "<textbox/>";
		}
		final Application app = TestForms.show("<view><tab-block tab='upper' background-color='#eeffee'>"
			+ "<block><label>One</label><inline>first</inline></block><block selected='true'><label>Two</label>"
			+ "<inline>second</inline><inline>page</inline></block></tab-block>" + boxes + "</view>");
		final TabBlock tabs = (TabBlock) TestForms.item(app, 0);
		// Item 0 is the tab block, so item 20 is the last textbox.
		final Widget last = (Widget) TestForms.item(app, 20);

		assertEquals(0xeeffee, pixel(app, tabs.getWidth() - 3, tabs.getY() + 1));
		// The selected second page decides the block's height.
		assertEquals(((Widget) tabs.children.elementAt(1)).getHeight() + tabs.getY(), tabs.height);
		// Before any scrolling, the bottom screen row does not yet show 0xff6666.
		assertTrue(tabs.getOffset() < 320 && pixel(app, 0, 319) != 0xff6666);
		// Twenty down presses move focus through the boxes to the last one, which scrolls the
		// screen.
		for (int i = 0; i < 20; i++)
		{
			TestForms.press(app, com.nttdocomo.ui.Display.KEY_DOWN);
		}
		assertTrue(last.getOffset() + last.getHeight() > 320);
		assertEquals(0xff6666, pixel(app, 0, 319));
		// a tab wider than the block is drawn in the strip once it is selected
		final Application wide = TestForms.show("<view><tab-block tab='upper'><block><label>One</label>"
			+ "</block><block><label>" + boxes.replace("<textbox/>", "word ") + "</label></block></tab-block></view>");

		TestForms.press(wide, com.nttdocomo.ui.Display.KEY_RIGHT);
		// A black pixel must then appear in the 30 by 12 top-left strip.
		assertTrue(anyPixel(wide, 0, 0, 30, 12, 0));
	}
}
