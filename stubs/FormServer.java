// Stand-in for the form server: "FormServer <port> <folder>" serves the folder on 127.0.0.1.
// GET and POST answer with the file at the path (.gbxml as application/gbxml); a POST to a path
// with no file is answered with the posted body, as a server sends an instance back.
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class FormServer
{
	public static void main(final String[] args) throws IOException
	{
		final HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));

		System.out.println("FormServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public static HttpServer start(final int port, final File folder) throws IOException
	{
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

		server.createContext("/", new HttpHandler()
		{
			public void handle(final HttpExchange exchange) throws IOException
			{
				final byte[] body = readAll(exchange.getRequestBody());
				final File file = new File(folder, exchange.getRequestURI().getPath());
				final String name = file.getName();
				byte[] answer = null;
				String type = exchange.getRequestHeaders().getFirst("Content-Type");

				if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath()))
				{
					answer = Files.readAllBytes(file.toPath());
					type = name.endsWith(".gbxml") ? "application/gbxml" : name.endsWith(".png")
						? "image/png" : name.endsWith(".gif") ? "image/gif" : name.endsWith(".jpg")
							? "image/jpeg" : "application/octet-stream";
				}
				else if (exchange.getRequestMethod().equals("POST"))
				{
					answer = body;
				}
				if (answer == null)
				{
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", type == null ? "application/gbxml" : type);
				exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
				final OutputStream out = exchange.getResponseBody();

				out.write(answer);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static byte[] readAll(final InputStream in) throws IOException
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];

		for (int n; (n = in.read(buffer)) > 0;)
		{
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
