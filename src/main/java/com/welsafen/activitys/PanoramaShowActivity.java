/*
 * Shows one or more spherical panoramas from a JSON list passed in the "imageUrls" extra, with
 * toolbar arrows to step through them. setContentView replaces the view PLView passes with a
 * titled layout and puts the renderer into its panorama container. Once the GL context exists,
 * onGLContextCreated sets camera and touch options, parses the list and loads the entry at
 * curIndex. addPanoramaView fetches the bitmap through WTImageLoader. Its load callback then
 * updates the title, arrow states and curIndex before swapping the texture. canClick is set false
 * when an arrow starts a load and true when a load completes.
 */
package com.welsafen.activitys;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.panoramagl.PLTexture;
import com.android.panoramagl.PLView;
import com.android.panoramagl.enumeration.PLViewType;
import com.android.panoramagl.structs.PLRange;
import com.norraria.imageloader.ImageLoaderHandler;
import com.welsafen.R;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTImageLoader;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.util.ArrayList;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONTokener;

public class PanoramaShowActivity extends PLView {

	/**
	 * The loader's memory image cache is cleared after each texture is built and again in
	 * onDestroy.
	 */
	WTImageLoader imageLoader = new WTImageLoader();
	TextView titleView;
	LinearLayout toolbar;
	ArrayList<Map<String, Object>> urls;
	boolean canClick = true;
	/**
	 * Holds the index into urls of the panorama on screen. It changes only inside the load
	 * callback, so it always refers to the last image actually displayed.
	 */
	int curIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate so it is in effect before any view is
		// created.
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	@Override
	public void setContentView(View view) {
		// The view argument is ignored. This layout is installed instead, and the inherited
		// renderer is inserted into it further down.
		super.setContentView(R.layout.list_activity_layout);

		LayoutInflater inflater = LayoutInflater.from(this);

		findViewById(R.id.leftBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.rightBtn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.TitleText)).setText("360度全景");

		LinearLayout bodyView = (LinearLayout) findViewById(R.id.contentContainer);
		bodyView.removeAllViews();
		bodyView.addView(
				inflater.inflate(R.layout.panoramaview, null),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout panoramaContainer = (LinearLayout) bodyView
				.findViewById(R.id.panoramaContainer);
		panoramaContainer.addView(renderer);

		titleView = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title);
		
		findViewById(R.id.leftToolBarButton).setOnClickListener(mArrowButtonOnClickListener);
		findViewById(R.id.rightToolBarButton).setOnClickListener(mArrowButtonOnClickListener);
	}

	@Override
	protected void onGLContextCreated(GL10 gl) {
		super.onGLContextCreated(gl);

		// Any failure here, such as bad JSON or a failed cast, is caught and logged, and no
		// panorama is loaded.
		try {
			this.setDeviceOrientationEnabled(false);
			this.setAccelerometerEnabled(false);
			this.setAccelerometerLeftRightEnabled(true);
			this.setAccelerometerUpDownEnabled(false);
			this.setScrollingEnabled(true);
			this.setInertiaEnabled(true);
			this.setOnlyXDirection(true);
			this.getCamera().setFovRange(PLRange.PLRangeMake(0.0f, 1.0f));
			this.setType(PLViewType.PLViewTypeSpherical);
			
			Log.i("全景图片", this.getIntent().getStringExtra("imageUrls"));
			
			// The extra must be a JSON array of objects carrying photoPath, photoName and title.
			// The cast to a list of maps is unchecked, and a mismatch throws into the catch below.
			urls = (ArrayList<Map<String, Object>>) JsonUtil
					.json2Object(new JSONTokener(this.getIntent().getStringExtra("imageUrls"))
							.nextValue());

			// The arrow toolbar appears only for two or more images. A single image puts its title
			// in the top title bar instead, and an empty list leaves the view blank.
			if (urls.size() > 1) {
				findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.toolbar).setVisibility(View.GONE);
				if (urls.size() == 1) {					
					((TextView) findViewById(R.id.TitleText)).setText(urls.get(0).get("title").toString());
				}
			}

			if (urls.size() > 0)
				addPanoramaView(getCurIndex());

		} catch (Throwable ex) {
			Log.e("HelloPanorama::onGLContextCreated", "Error:"
					+ ex.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		imageLoader.removeMemoryImageCatch();
		super.onDestroy();
	}

	private int getCurIndex() {
		return curIndex;
	}

	private void addPanoramaView(final int index) {
		final Map<String, Object> image = urls.get(index);
		int width = WTToolkit.getScreenWidth(this);
		int height = WTToolkit.getScreenHeight(this);
		String photoPath = image.get("photoPath").toString();
		// Drops one leading slash, so photoPath "/upload/pano/" and photoName "a.jpg" give the
		// relative url "upload/pano/a.jpg".
		if (photoPath.startsWith("/"))
			photoPath = photoPath.substring(1);
		final String url = photoPath + image.get("photoName").toString();
		final String title = image.get("title").toString();

		Log.i("panorama url", url);

		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);

		// The relative url is the loader key, while the handler gets DEF_URL prefixed to it, along
		// with the screen width and height.
		imageLoader.loadImage(url, new ImageLoaderHandler(null, WTSettings.DEF_URL + url, width, height) {

			@Override
			protected boolean handleImageLoaded(Bitmap bitmap, Message msg) {
				try {
					renderer.setTag(url);
					
					titleView.setText(title);
					if (findViewById(R.id.leftToolBarButton) != null){
						// Arrows are enabled from the loaded index. With 3 images at index 2, left
						// is enabled and right is disabled. At index 0, left is disabled.
						if(index <= 0)
							findViewById(R.id.leftToolBarButton).setEnabled(false);
						else
							findViewById(R.id.leftToolBarButton).setEnabled(true);
					}
					if (findViewById(R.id.rightToolBarButton) != null){
						if(index == urls.size() - 1)
							findViewById(R.id.rightToolBarButton).setEnabled(false);
						else
							findViewById(R.id.rightToolBarButton).setEnabled(true);
					}
					
					curIndex = index;
					canClick = true;
										
					// All old textures are removed before the new bitmap is added, so the renderer
					// holds one panorama at a time.
					removeAllTextures();
					addTextureAndRelease(PLTexture.textureWithImage(bitmap));					
					drawView();

					progress.setVisibility(View.GONE);
					imageLoader.removeMemoryImageCatch();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// Returns true even if the texture update above threw, because the exception is
				// only printed.
				return true;
			}
		});
	}
	
	protected View.OnClickListener mArrowButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts from curIndex, which changes only after a load finishes. Taps made before the
			// previous load ends therefore request the same neighbour again.
			int index = getCurIndex();

			if (v.getId() == R.id.leftToolBarButton) {
				// The bounds checks stop at the ends of the list. For 3 images, left needs index
				// of at least 1 and right needs index of at most 1.
				if (index >= 1) {					
					canClick = false;
					addPanoramaView(--index);
				}
			} else if (v.getId() == R.id.rightToolBarButton) {
				if (index < urls.size() - 1) {					
					canClick = false;
					addPanoramaView(++index);
				}
			}
		}
	};
}
