// Stand-in for the phone, the host of the application: "Phone <app class> <args...>" starts the
// application, then reads commands from standard input: up down left right select soft1 0-9 (key
// presses), "type TEXT" (text committed in the editor), "pick FILE" (the entry the image store
// hands out next), "shot FILE.png" (the screen as a PNG), "sleep MS" and "quit".
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import com.nttdocomo.system.ImageStore;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;

public final class Phone
{
	private static final String[] KEYS = { "left", "up", "right", "down", "select", "soft1" };

	public static void main(final String[] args) throws Exception
	{
		final IApplication app = (IApplication) Class.forName(args[0]).newInstance();
		final String[] appArgs = new String[args.length - 1];

		System.arraycopy(args, 1, appArgs, 0, appArgs.length);
		app.setArgs(appArgs);
		app.start();
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		for (String line; (line = in.readLine()) != null;)
		{
			final String command = line.trim();
			final String rest = command.indexOf(' ') < 0 ? "" : command.substring(command.indexOf(' ') + 1);
			final Canvas canvas = (Canvas) Display.getCurrent();

			if (command.equals("quit"))
			{
				break;
			}
			else if (command.startsWith("sleep "))
			{
				Thread.sleep(Integer.parseInt(rest));
			}
			else if (command.startsWith("pick "))
			{
				ImageStore.pick(rest);
			}
			else if (canvas == null)
			{
				System.out.println("no screen yet: " + command);
			}
			else if (command.startsWith("type "))
			{
				synchronized (canvas)
				{
					canvas.processIMEEvent(Canvas.IME_COMMITTED, rest);
				}
			}
			else if (command.startsWith("shot "))
			{
				canvas.repaint();
				ImageIO.write(canvas.getScreen(), "png", new File(rest));
			}
			else if (command.length() == 1 && Character.isDigit(command.charAt(0)))
			{
				press(canvas, Display.KEY_0 + command.charAt(0) - '0');
			}
			else
			{
				for (int i = 0; i < KEYS.length; i++)
				{
					if (KEYS[i].equals(command))
					{
						press(canvas, Display.KEY_LEFT + i);
					}
				}
			}
		}
		System.exit(0);
	}

	private static void press(final Canvas canvas, final int key)
	{
		synchronized (canvas)
		{
			canvas.processEvent(Display.KEY_PRESSED_EVENT, key);
		}
	}
}
