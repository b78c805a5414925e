/* Stand-in for PanoramaGL's PLTexture (com.android.panoramagl): holds the bitmap it was made from.
   Not the real SDK. */
package com.android.panoramagl;

import android.graphics.Bitmap;

public class PLTexture {

	private final Bitmap image;

	private PLTexture(Bitmap image) {
		this.image = image;
	}

	public static PLTexture textureWithImage(Bitmap image) {
		return new PLTexture(image);
	}

	public Bitmap getImage() {
		return image;
	}
}
