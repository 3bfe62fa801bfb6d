// Stand-in for the phone's media image: an image that is decoded when it is used.
package com.nttdocomo.ui;

public interface MediaImage extends MediaResource
{
	public Image getImage();
}
