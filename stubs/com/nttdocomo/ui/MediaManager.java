// Stand-in for the phone's media manager: decodes images with ImageIO, from a stream or from a
// URL read with java.net when the image is used.
package com.nttdocomo.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public final class MediaManager
{
	public static MediaImage getImage(final String location)
	{
		return new Decoded(location, null);
	}

	public static MediaImage getImage(final InputStream in)
	{
		return new Decoded(null, in);
	}

	private static final class Decoded implements MediaImage
	{
		private String location;

		private InputStream in;

		private Image image;

		Decoded(final String location, final InputStream in)
		{
			this.location = location;
			this.in = in;
		}

		public void use()
		{
			try
			{
				final java.awt.image.BufferedImage decoded = ImageIO.read(location == null ? in
					: new URL(location).openStream());

				if (decoded == null)
				{
					throw new UIException("not an image: " + location);
				}
				image = new Image(decoded);
			}
			catch (final IOException e)
			{
				throw new UIException(e.toString());
			}
		}

		public Image getImage()
		{
			return image;
		}

		public void dispose()
		{
			image = null;
		}
	}
}
