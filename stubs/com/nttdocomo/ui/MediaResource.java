// Stand-in for the phone's media resource.
package com.nttdocomo.ui;

public interface MediaResource
{
	public void use();

	public void dispose();
}
