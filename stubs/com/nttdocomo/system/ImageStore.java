// Stand-in for the phone's image store: the entry the user picks is the file Phone named last
// with "pick FILE"; none picked reads as cancelled.
package com.nttdocomo.system;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageStore
{
	private static String picked;

	private String path;

	private ImageStore(final String path)
	{
		this.path = path;
	}

	public static synchronized void pick(final String path)
	{
		picked = path;
	}

	public static synchronized ImageStore selectEntry()
	{
		return picked == null ? null : new ImageStore(picked);
	}

	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream(path);
	}
}
