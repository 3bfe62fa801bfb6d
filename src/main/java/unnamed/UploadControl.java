/*
 * On activation, lets the user pick an image from the phone's image store, reads its bytes,
 * base64-encodes them into the bound node and posts an input-committed event. It measures and
 * paints as a bordered box holding its label.
 */
package unnamed;

import com.nttdocomo.system.ImageStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * An upload (tag "upload"): on select it takes the image the user picks from the phone's image
 * store and writes it base64-encoded into the bound node.
 */
public final class UploadControl extends FormControl
{
	/**
	 * The 64 base64 digits, indexed by a 6-bit value.
	 */
	private static final String DIGITS =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public UploadControl()
	{
		super("upload");
		margin = 1;
		borderWidth = 1;
		padding = 2;
	}

	public void measure(final BuildContext context)
	{
		super.measure(context);
		if (width < 0)
		{
			// Without a preferred width, the label's width is used, or 50 when there is no label.
			width = label == null ? 50 : label.getWidth();
		}
		if (height < font.getLineHeight())
		{
			height = font.getLineHeight();
		}
	}

	public void paint(final GraphicsContext graphics)
	{
		// Painting is skipped when the box lies wholly above or below the viewport.
		if (graphics.getAbsoluteY() + getHeight() < 0
			|| graphics.getAbsoluteY() > getForm().viewport.getHeight())
		{
			return;
		}
		graphics.setBorder(borderWidth, 0xeeeeee, 0x333333, 0xcccccc, false);
		graphics.drawBox(margin, margin, width + (padding + borderWidth) * 2, height
			+ (padding + borderWidth) * 2);
		if (focused)
		{
			graphics.setColor(0xff6666);
			// A checked exception carrying the message of a failed document parse.
			graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		graphics.setColor(0x0);
		if (label != null)
		{
			label.paint(graphics.subContext(x, y));
		}
	}

	public boolean handleEvent(final UiEvent event)
	{
		if (super.handleEvent(event))
		{
			return true;
		}
		if (event.type != "DOMActivate")
		{
			return false;
		}
		final ImageStore entry = ImageStore.selectEntry();

		if (entry == null)
		{
			// With no entry chosen, the event counts as handled and the bound value is left
			// unchanged.
			return true;
		}
		try
		{
			final InputStream in = entry.getInputStream();

			// ISO-8859-1 keeps each byte as one character
			setBoundValue(encode(StreamUtil.readString(in, "ISO-8859-1")));
			in.close();
			getForm().postEvent(new UiEvent("grain-input-commited", this, event));
		}
		catch (final IOException e)
		{
			// A read failure is shown to the user, and the event still counts as handled.
			event.dispatcher.showError("画像を読み込めません。\n", e);
		}
		return true;
	}

	private static String encode(final String data)
	{
		final StringBuffer out = new StringBuffer();
		final int length = data.length();

		for (int i = 0; i < length; i += 3)
		{
			// Packs up to three characters into 24 bits, with missing ones as zero. "Ma" gives
			// 0x4D6100, whose 6-bit groups 19, 22 and 4 encode as "TWE".
			final int n = data.charAt(i) << 16 | (i + 1 < length ? data.charAt(i + 1) << 8 : 0)
				| (i + 2 < length ? data.charAt(i + 2) : 0);

			out.append(DIGITS.charAt(n >> 18 & 63)).append(DIGITS.charAt(n >> 12 & 63));
			// Missing input bytes become '=' padding, so "Ma" ends as "TWE=".
			out.append(i + 1 < length ? DIGITS.charAt(n >> 6 & 63) : '=');
			out.append(i + 2 < length ? DIGITS.charAt(n & 63) : '=');
		}
		return out.toString();
	}
}
