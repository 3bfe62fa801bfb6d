/*
 * Shows a non-interactive image control whose picture comes from one of two places: a URL, or a
 * value node. The URL is the src attribute, or the bound node's text, and load hands it to the
 * build context's resource loader. The value node is the model item's first child, and
 * computeLayout loads its uri through MediaManager. loadImage makes a stream the current image.
 * The source field remembers what was last loaded so the same image is not fetched twice, and
 * releaseImage disposes the old image before a new source is taken.
 */
package unnamed;

import com.nttdocomo.opt.ui.Graphics2;
import com.nttdocomo.ui.Image;
import com.nttdocomo.ui.MediaImage;
import com.nttdocomo.ui.MediaManager;

import java.io.IOException;
import java.io.InputStream;

public final class ImageControl extends FormControl implements Paintable
{
	private Image image;

	private MediaImage mediaImage;

	/**
	 * Resolved source of the image last requested from the resource loader, or the value node
	 * whose image was taken last.
	 */
	private Object source;

	public ImageControl()
	{
		super("image");
	}

	public final void load(final BuildContext ctx)
	{
		super.load(ctx);

		String url = getAttribute("src");

		// The bound node's text, when there is one, overrides the src attribute.
		if (getBoundNode() != null)
		{
			url = getBoundNode().getText();
		}

		if (url != null)
		{
			try
			{
				// If the resolved URL equals the stored source, the image already requested is
				// kept and nothing is fetched again.
				if (source != null && source.equals(ctx.resolveUrl(url)))
				{
					return;
				}
				releaseImage();

				source = ctx.resolveUrl(url);

				ctx.resourceLoader.request(ctx.resolveUrl(url), this).start(ctx.resourceLoader);
			}
			catch (final Exception e)
			{
				// Clearing source after a failure lets the next load call retry the same URL.
				source = null;
				e.printStackTrace();
			}
		}
	}

	public final void computeLayout(final BuildContext ctx)
	{
		super.computeLayout(ctx);

		try
		{
		  if (getModelItem() != null && getModelItem().childCount() > 0)
		  {
		  	if (getModelItem().childAt(0) instanceof ValueNode)
		    {
		    	// The source here is the value node object itself, so a source that is a resolved
		    	// URL never matches it and is replaced.
		    	if (source == null
		    		|| !source.equals(getModelItem().childAt(0)))
					{
		    		releaseImage();
		    		source = getModelItem().childAt(0);

		    		mediaImage = MediaManager.getImage(((ValueNode) getModelItem().childAt(0)).uri);
		
		    		try
		    		{
		    			mediaImage.use();
		    			image = mediaImage.getImage();
		    		}
		    		catch (final Exception e)
		    		{
		    			e.printStackTrace();
		    		}
					}
		    }
		  }
		}finally
		{
			// fall back to a 15 pixel box while no image is available
			if (width < 0)
			{
				// Only negative (unset) sizes are filled: width -1 with a 40x30 image becomes 40,
				// and with no image yet it becomes 15.
				width = image == null ? 15 : image.getWidth();
			}
			if (height < 0)
			{
				height = image == null ? 15 : image.getHeight();
			}
		}
	}

	public final void paint(final GraphicsContext gc)
	{
		// Drawing is skipped when the control ends above the top of the viewport or starts below
		// its bottom.
		if ( (gc.getAbsoluteY() + getOuterHeight() < 0)
			|| (gc.getAbsoluteY() > getForm().viewport.getHeight()))
			return;

		final Graphics2 g = (Graphics2) gc.graphics;

		if (image == null)
		{
			// crossed placeholder box
			g.setColor(4);
			g.drawLine(0, 0, 15, 15);
			g.drawLine(15, 0, 0, 15);
			g.setColor(1);
			g.drawRect(0, 0, 15, 15);
		}
		else
		{
			g.drawScaledImage(image, x, y, width, height, 0, 0, image
				.getWidth(), image.getHeight());
		}
	}

	public final boolean isInteractive()
	{
		return false;
	}

	public final void loadImage(final InputStream stream) throws IOException
	{
		mediaImage = MediaManager.getImage(stream);
		mediaImage.use();
		image = mediaImage.getImage();
	}

	private void releaseImage()
	{
		if (image != null)
		{
			image.dispose();
			image = null;
		}
		if (mediaImage != null)
		{
			mediaImage.dispose();
			mediaImage = null;
		}
		System.gc();
	}
}
