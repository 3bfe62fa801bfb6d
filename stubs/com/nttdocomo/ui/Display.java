// Stand-in for the phone's display: the current frame and the key codes Phone sends.
package com.nttdocomo.ui;

public final class Display
{
	public static final int KEY_PRESSED_EVENT = 0;

	public static final int KEY_0 = 0;

	public static final int KEY_9 = 9;

	public static final int KEY_LEFT = 16;

	public static final int KEY_UP = 17;

	public static final int KEY_RIGHT = 18;

	public static final int KEY_DOWN = 19;

	public static final int KEY_SELECT = 20;

	public static final int KEY_SOFT1 = 21;

	private static Frame current;

	public static synchronized void setCurrent(final Frame frame)
	{
		current = frame;
	}

	public static synchronized Frame getCurrent()
	{
		return current;
	}
}
