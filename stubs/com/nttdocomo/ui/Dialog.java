// Stand-in for the phone's dialog: show() prints the title and text.
package com.nttdocomo.ui;

public final class Dialog
{
	public static final int DIALOG_ERROR = 2;

	private String title;

	private String text = "";

	public Dialog(final int type, final String title)
	{
		this.title = title;
	}

	public void setText(final String text)
	{
		this.text = text;
	}

	public int show()
	{
		System.out.println("[dialog] " + title + ": " + text);
		return 0;
	}
}
