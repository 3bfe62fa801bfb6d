// Stand-in for the phone's UI failure.
package com.nttdocomo.ui;

public class UIException extends RuntimeException
{
	public UIException(final String message)
	{
		super(message);
	}
}
