/*
 * Shows one image, loaded from a URL by a WTImageLoader, in a styled dialog that closes on an
 * outside touch. A tap on the image opens ImageShowActivity with the same URL under the "ImageUrl"
 * extra and closes the dialog, but only once a drawable is shown. The loader's memory cache is
 * cleared when the dialog stops.
 */
package com.welsafen.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welsafen.R;
import com.welsafen.activitys.ImageShowActivity;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTImageLoader;

public class ImageShowDialog extends AlertDialog
{
    WTImageLoader imageLoader = new WTImageLoader();

    ImageView imageView;

    String imageUrl;

    public ImageShowDialog(Context context, String imageUrl)
    {
	super(context, R.style.imageShowDialog);

	this.imageUrl = imageUrl;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	// The layout has to be set before findViewById, or imageView would be null when the loader and
	// click listener use it.
	setContentView(R.layout.imageview);
	imageView = (ImageView) findViewById(R.id.image);

	imageLoader.loadImage(imageUrl, imageView);
	imageView.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		onImageZoomViewEvent();
	    }
	});

	this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStop()
    {
	imageLoader.removeMemoryImageCatch();
	super.onStop();
    }

    private void onImageZoomViewEvent()
    {
	// Taps before the image has loaded do nothing, so the full view opens only for an image
	// already on screen.
	if (imageView.getDrawable() != null)
	{
	    Context context = this.getContext();
	    context.startActivity(new Intent(context,
		    WTClassReflex.Class("ImageShowActivity",
			    ImageShowActivity.class))
		    .putExtra("ImageUrl", imageUrl));
	    this.dismiss();
	}
    }
}
