package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes an image fetched for it.
 */
public interface Paintable
{
	public void loadImage(InputStream stream) throws IOException;
}
