/*
 * Shows a spot's photos one at a time with previous and next toolbar buttons. onCreate wires the
 * views and posts a request for all photos of the "spotId" extra; onResponsSuccess takes
 * photoList0 from resData as the photos to page through and photoList1 as panorama images.
 * currentIndex is the shared position used by getUrl, the "n/total" label, the title and the
 * button states. The right navigation button either returns the current photo's URL to the caller
 * when the "usePicture" extra is set, or opens the panorama viewer with photoList1 as JSON.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.imagezoom.PZSImageGalleryView;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.views.WTImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SpotPicturesGalleryActivity extends WTBaseActivity {

	PZSImageGalleryView gallery = null;
	WTImageButton leftButton;
	WTImageButton rightButton;
	TextView titleView;
	TextView numberTitle;
	/**
	 * When true, the right button returns the shown photo to the caller instead of opening the
	 * panorama.
	 */
	Boolean usePicture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_show);
		numberTitle = (TextView) findViewById(R.id.TitleText);
		usePicture = this.getIntent().getBooleanExtra("usePicture", false);
		requestActivityData();
		gallery = (PZSImageGalleryView) this
				.findViewById(R.id.imageShow);

		gallery.setHeaderView(findViewById(R.id.header));
		gallery.setProgress((ProgressBar) findViewById(R.id.progress));
		this.leftButton = (WTImageButton) this
				.findViewById(R.id.leftToolBarButton);
		leftButton.setOnClickListener(mNaviButtonOnClickListener);
		// Both paging buttons stay disabled until the photo list arrives.
		leftButton.setEnabled(false);
		this.rightButton = (WTImageButton) this
				.findViewById(R.id.rightToolBarButton);
		rightButton.setOnClickListener(mNaviButtonOnClickListener);
		rightButton.setEnabled(false);
		// Alpha 0 makes the header background fully transparent over the image.
		findViewById(R.id.header).setBackgroundColor(0x00ffffff);
		numberTitle = (TextView) findViewById(R.id.imageIndex);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setVisibility(View.GONE);
		showRightNaviButton("", false);
		if (getIntent().getStringExtra("spotName") != null) {
			setTitle(getIntent().getStringExtra("spotName"));
		} else {
			setTitle("景点图片");
		}

	}

	/**
	 * Returns path plus name, or null when there is no list, the index is out of range or either
	 * key is missing; a null stops paging in onOtherNaviButtonEvent.
	 */
	protected String getUrl(int index) {
		String ret = null;
		ArrayList<Map<String, Object>> images = this.getImages();
		if (images != null && index >= 0 && images.size() > index) {
			Map<String, Object> image = images.get(index);
			if (image.containsKey("photoPath")
					&& image.containsKey("photoName")) {
				ret = image.get("photoPath").toString()
						+ image.get("photoName").toString();
			}
		}

		return ret;
	}

	/**
	 * A photo without a "title" entry leaves the title view as it was.
	 */
	protected void setImageTitle(int index) {
		ArrayList<Map<String, Object>> images = this.getImages();
		if (images != null && index >= 0 && images.size() > index) {
			Map<String, Object> image = images.get(index);
			if (image.containsKey("title")) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(image.get("title").toString());
			}
		}
	}

	protected void requestActivityData() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("spotId",
				new Integer(getIntent().getIntExtra("spotId", 0)));
		// Posts under action tag 0; a missing "spotId" extra sends 0.
		postRequest(0, "mobile/SpotMoblie/getSpotPhotoAllBySpotId", params);
	}

	@Override
	protected void onResponsSuccess(int actionTag, Map<String, Object> data) {
		// Priority: picking mode first (shown only with a photo to use), then panorama when
		// photoList1 has entries, else the button is hidden.
		if(this.usePicture){
			// Picking mode shows its button only when at least one photo exists, so there is a
			// current photo to return.
			this.showRightNaviButton("使用图片", this.getImages().size() > 0);
		}else if ( this.get360Images() != null && this.get360Images().size() > 0) {
			this.showRightNaviButton("360度全景", true);
		}else{
			this.showRightNaviButton("", false);
		}

		leftButton.setEnabled(false);
		// Paging forward needs two or more photos; with 3 photos at index 0 the label reads "1/3".
		rightButton.setEnabled(this.getImages().size() > 1);
		gallery.setImageBitmap(getUrl(currentIndex));
		if (this.getImages().size() > 0) {
			numberTitle.setText(String.format("%d/%d", (currentIndex + 1), this
					.getImages().size()));
			setImageTitle(currentIndex);
		}

	}

	/**
	 * Before any response this is an empty list, so size checks work before data arrives.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, Object>> getImages() {
		return this.resData == null ? new ArrayList<Map<String, Object>>()
				: (ArrayList<Map<String, Object>>) this.resData
						.get("photoList0");
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, Object>> get360Images() {
		return this.resData == null ? new ArrayList<Map<String, Object>>()
				: (ArrayList<Map<String, Object>>) this.resData
						.get("photoList1");
	}

	/**
	 * Zero-based position in photoList0, shared by the display and both buttons.
	 */
	int currentIndex = 0;

	@Override
	protected void onRightNaviButtonEvent() {
		// The chosen URL goes back under "usePicture" with RESULT_OK and the screen closes.
		if(this.usePicture){
			Map<String, Object> image = this.getImages()
					.get(currentIndex);
			Intent data = new Intent();
			data.putExtra("usePicture", image.get("photoPath").toString() + image.get("photoName").toString() );
			setResult(RESULT_OK, data);
			this.finish();
		}else{
		// photoList1 is passed as a JSON string under "imageUrls"; a JSONException is printed and
		// no viewer opens.
		try {
			startActivity(new Intent(this, WTClassReflex.Class(
					"PanoramaShowActivity", PanoramaShowActivity.class))
					.putExtra("imageUrls",
						JsonUtil.object2Json(this.get360Images())
								.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onOtherNaviButtonEvent(View view) {
		if (view.getId() == R.id.leftToolBarButton) {
			// The index changes only when the neighbour has a URL; with 3 photos at index 1, next
			// moves to index 2, shows "3/3" and disables next while enabling previous.
			String url = getUrl(currentIndex - 1);
			if (url != null) {
				gallery.setImageBitmap(url);
				currentIndex--;
				numberTitle.setText(String.format("%d/%d", (currentIndex + 1),
						this.getImages().size()));
				leftButton.setEnabled(currentIndex > 0);
				rightButton
						.setEnabled(currentIndex < this.getImages().size() - 1);
				setImageTitle(currentIndex);
			}
		} else if (view.getId() == R.id.rightToolBarButton) {
			String url = getUrl(currentIndex + 1);
			if (url != null) {
				gallery.setImageBitmap(url);
				currentIndex++;
				numberTitle.setText(String.format("%d/%d", (currentIndex + 1),
						this.getImages().size()));
				leftButton.setEnabled(currentIndex > 0);
				rightButton
						.setEnabled(currentIndex < this.getImages().size() - 1);
				setImageTitle(currentIndex);
			}
		}
	}
	
	

}
