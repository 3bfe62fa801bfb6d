/*
 * Subclasses supply readResponse, execute and handleError, and may override writeBody and
 * configureConnection. run opens the connection, configures it, writes the body, requires status
 * 200, reads the response, closes the connection, and only then calls execute.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP exchange on its own thread: a POST of the body when there is a content type, a GET
 * otherwise. Any failure goes to handleError.
 */
public abstract class HttpRequest extends Thread
{
	public String url;

	private String contentType;

	public HttpRequest(final String url, final String contentType)
	{
		this.url = url;
		this.contentType = contentType;
	}

	public void run()
	{
		HttpConnection connection = null;

		try
		{
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			configureConnection(connection);
			if (contentType != null)
			{
				final OutputStream out = connection.openOutputStream();

				writeBody(out);
				out.close();
			}
			// Any other status, including other 2xx codes, becomes an IOException and so reaches
			// handleError.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			final InputStream in = connection.openInputStream();

			readResponse(in);
			in.close();
			connection.close();
			// Clearing the reference keeps the finally block from closing the connection a second
			// time.
			connection = null;
			execute();
		}
		catch (final Exception e)
		{
			// Exceptions thrown by execute also arrive here.
			handleError(e);
		}
		finally
		{
			try
			{
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void configureConnection(final Connection connection) throws Exception
	{
		final HttpConnection http = (HttpConnection) connection;

		http.setRequestMethod(contentType != null ? HttpConnection.POST : HttpConnection.GET);
		if (contentType != null)
		{
			http.setRequestProperty("Content-Type", contentType);
		}
	}

	/**
	 * Writes nothing by default, so a POST sends an empty body unless a subclass overrides this.
	 */
	public void writeBody(final OutputStream out) throws IOException
	{
	}

	public abstract void readResponse(InputStream in) throws Exception;

	public abstract void execute() throws Exception;

	public abstract void handleError(Exception e);
}
