package unnamed;

import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Dialog;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Graphics;

import java.io.IOException;

/**
 * Shows one form and dispatches the phone's events to it. Loading and painting run on different
 * threads, so the loading steps hold the canvas like a paint does.
 */
public class Application extends Canvas
{
	public LoadThread loader;

	/**
	 * The instance a submission will replace.
	 */
	public Instance instance;

	/**
	 * Digits typed inline, or null when no inline edit is open.
	 */
	public String text;

	public BuildContext document;

	private Node focused;

	private int scrollY;

	private boolean invalid;

	public synchronized void loadDocument(final BuildContext document)
	{
		this.document = document;
		document.viewport = this;
		document.resourceLoader = this;
		focused = null;
		scrollY = 0;
		invalid = true;
	}

	/**
	 * Constructs each model, then builds the root view and has each registered part build itself.
	 */
	public synchronized void initialize() throws IOException
	{
		sendToModels("xforms-model-construct");
		sendToContainers();
	}

	private void sendToModels(final String type)
	{
		for (int i = 0; i < document.nodes.size(); i++)
		{
			final Node node = (Node) document.nodes.elementAt(i);

			if (node instanceof FormModel)
			{
				node.dispatchEvent(new UiEvent(type, node, null, false, false, this));
			}
		}
	}

	private void sendToContainers()
	{
		if (rootView() != null)
		{
			rootView().build(document);
		}
		for (int i = 0; i < document.containers.size(); i++)
		{
			((Node) document.containers.elementAt(i)).dispatchEvent(new UiEvent(
				"xforms-model-construct-done", document, null, false, false, this));
		}
	}

	/**
	 * Lays out the root view at the screen's width.
	 */
	public synchronized void updateLayout()
	{
		final int position = document.focusOrder.indexOf(focused);
		Node node = focused;

		invalid = false;
		document.focusOrder.removeAllElements();
		if (rootView() != null)
		{
			rootView().layout(document);
		}
		// focus that the layout left out goes to its nearest laid-out ancestor (a tab block whose
		// page was switched), else to the item in its place (a copy of a rebuilt repeat)
		while (node != null && !document.focusOrder.contains(node))
		{
			node = node.parent;
		}
		if (node == null && position >= 0 && position < document.focusOrder.size())
		{
			node = (Node) document.focusOrder.elementAt(position);
		}
		if (node != null && node != focused)
		{
			focus(node);
		}
	}

	private Container rootView()
	{
		for (int i = 0; i < document.nodes.size(); i++)
		{
			if (document.nodes.elementAt(i) instanceof Container)
			{
				return (Container) document.nodes.elementAt(i);
			}
		}
		return null;
	}

	public synchronized void refreshViews()
	{
		for (int i = 0; i < document.expressions.size(); i++)
		{
			((ExprBuilder) document.expressions.elementAt(i)).refresh();
		}
		sendToContainers();
		invalidate();
	}

	/**
	 * Focuses the first focusable item when none is.
	 */
	public synchronized void bindControls()
	{
		if (focused == null)
		{
			moveFocus(1);
		}
	}

	public void showForm()
	{
		Display.setCurrent(this);
		repaint();
	}

	public void reportError(final int code, final Exception e)
	{
		showError("フォームを表示できません。(" + code + ")\n", e);
	}

	public void showError(final String message, final Exception e)
	{
		final Dialog dialog = new Dialog(Dialog.DIALOG_ERROR, "Error");

		dialog.setText(message + e);
		dialog.show();
	}

	/**
	 * Scrolls so that the span from y, h high, is on the screen.
	 */
	public void scrollTo(final int x, final int y, final int h)
	{
		if (y < scrollY)
		{
			scrollY = y;
		}
		else if (y + h > scrollY + getHeight())
		{
			scrollY = y + h - getHeight();
		}
	}

	public void invalidate()
	{
		invalid = true;
	}

	public void openEditor(final String value, final String placeholder, final boolean secret)
	{
		imeOn(value == null ? "" : value, secret ? 1 : 0, 0);
	}

	public void beginEdit()
	{
		if (text == null)
		{
			text = "";
		}
	}

	public void endEdit()
	{
		text = null;
	}

	public ResourceTask request(final String url, final Paintable target)
	{
		return new ResourceTask(url, target);
	}

	public void processIMEEvent(final int type, final String value)
	{
		if (type == IME_COMMITTED && focused instanceof BoundElement)
		{
			((BoundElement) focused).setBoundValue(value);
			dispatch(UiEvent.createGrainEvent(this, 2, 2));
			valueChanged();
		}
		else if (type == IME_CANCELED)
		{
			dispatch(UiEvent.createGrainEvent(this, 2, 3));
		}
	}

	public void processEvent(final int type, final int param)
	{
		if (type != Display.KEY_PRESSED_EVENT || document == null)
		{
			return;
		}
		if (param >= Display.KEY_0 && param <= Display.KEY_9)
		{
			text = (text == null ? "" : text) + (param - Display.KEY_0);
			repaint();
			return;
		}
		final int code = param == Display.KEY_SELECT ? 0 : param == Display.KEY_DOWN ? 4
			: param == Display.KEY_UP ? 5 : param == Display.KEY_RIGHT ? 6
				: param == Display.KEY_LEFT ? 7 : param == Display.KEY_SOFT1 ? 8 : -1;
		final UiEvent event = UiEvent.createGrainEvent(this, 1, code);

		if (event != null)
		{
			dispatch(event);
		}
	}

	/**
	 * Next and previous move the focus; other events go to the focused item and bubble up
	 * through its containers until one takes them. Posted events follow.
	 */
	private void dispatch(final UiEvent event)
	{
		final String type = event.parentEvent.type;

		if (type == "xforms-next" || type == "xforms-previous")
		{
			moveFocus(type == "xforms-next" ? 1 : -1);
		}
		else if (focused != null)
		{
			final UiEvent target = new UiEvent(type, focused, event);

			if (! (focused instanceof Widget) || ((Widget) focused).filterEvent(target))
			{
				Node node = focused;

				while (node != null && !node.dispatchEvent(target))
				{
					node = node.parent;
				}
			}
		}
		boolean changed = false;

		while (!document.posted.isEmpty())
		{
			final UiEvent posted = (UiEvent) document.posted.elementAt(0);

			document.posted.removeElementAt(0);
			posted.target.dispatchEvent(posted);
			changed = true;
		}
		if (changed)
		{
			valueChanged();
		}
		repaint();
	}

	private void moveFocus(final int step)
	{
		final int from = document.focusOrder.indexOf(focused);

		for (int i = from + step; i >= 0 && i < document.focusOrder.size(); i += step)
		{
			final Node node = (Node) document.focusOrder.elementAt(i);

			if (node instanceof FormControl
				&& !node.dispatchEvent(new UiEvent("xforms-focus", node, null, false, false, this)))
			{
				continue;
			}
			focus(node);
			return;
		}
	}

	private void focus(final Node node)
	{
		if (focused != null)
		{
			focused.dispatchEvent(new UiEvent("DOMFocusOut", focused, null, false, false, this));
		}
		focused = node;
		node.dispatchEvent(new UiEvent("DOMFocusIn", node, null, false, false, this));
	}

	/**
	 * After a value changed the models recalculate, revalidate and refresh.
	 */
	private void valueChanged()
	{
		sendToModels("xforms-recalculate");
		sendToModels("xforms-revalidate");
		sendToModels("xforms-refresh");
		repaint();
	}

	public void paint(final Graphics g)
	{
		g.setOrigin(0, 0);
		g.clearClip();
		g.setColor(Graphics.getColorOfRGB(255, 255, 255));
		g.fillRect(0, 0, getWidth(), getHeight());
		if (document == null)
		{
			return;
		}
		if (invalid)
		{
			updateLayout();
		}
		if (rootView() != null)
		{
			rootView().paint(new GraphicsContext(g, 0, -scrollY));
		}
	}
}
