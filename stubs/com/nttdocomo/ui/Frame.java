// Stand-in for the phone's screen frame: a 240x320 screen.
package com.nttdocomo.ui;

public abstract class Frame
{
	public int getWidth()
	{
		return 240;
	}

	public int getHeight()
	{
		return 320;
	}
}
