/*
 * Shows one image, named by the "ImageUrl" intent extra, in a zoomable gallery view. The header
 * and progress bar are handed to the gallery, and the footer is hidden.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.welsafen.R;
import com.welsafen.imagezoom.PZSImageGalleryView;

/**
 * @desc 图片展示/浏览 的Activity
 */
public class ImageShowActivity extends WTBaseActivity
{
	PZSImageGalleryView gallery = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		gallery = (PZSImageGalleryView)findViewById(R.id.imageShow);
		gallery.setHeaderView(findViewById(R.id.header));
		gallery.setProgress((ProgressBar) findViewById(R.id.progress));
		
		findViewById(R.id.header).setBackgroundColor(0xFFFFFF);
		findViewById(R.id.footer).setVisibility(View.GONE);
		
		setTitle("图片阅览");
		showRightNaviButton("", false);
		
		// If the extra is absent, null is passed to the gallery.
		String url = getIntent().getStringExtra("ImageUrl");
		gallery.setImageBitmap(url);
	}
}
