// Stand-in for the phone's application base class: no registry serves the phone's API. Phone
// (stubs/Phone.java) sets the arguments and calls start().
package com.nttdocomo.ui;

public abstract class IApplication
{
	private String[] args = new String[0];

	public abstract void start();

	public final String[] getArgs()
	{
		return args;
	}

	public final void setArgs(final String[] args)
	{
		this.args = args;
	}
}
