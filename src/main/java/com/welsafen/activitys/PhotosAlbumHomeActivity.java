/*
 * Hosts both photo album lists as swipeable pages of a ViewFlow, with a two-button
 * SegmentedControl kept in step. Each page is the decor view of a PhotosAlbumActivity started in
 * the local activity manager, with photoType equal to the page position. Page 0 is zone photos and
 * page 1 is merchant photos. Swiping updates the segmented control, and tapping a segment snaps
 * the flow to that page. When onActivityResult gets RESULT_OK for request code 100, it returns the
 * data to this activity's caller and finishes.
 */
package com.welsafen.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.viewflow.CircleFlowIndicator;
import com.welsafen.viewflow.ViewFlow;
import com.welsafen.views.SegmentedControl;

import java.util.ArrayList;

public class PhotosAlbumHomeActivity extends WTBaseActivityGroup implements
		ViewFlow.ViewSwitchListener, SegmentedControl.OnSegmentedSwitched {

	SegmentedControl segmentedControl;
	LinearLayout bodyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_activity_layout);

		segmentedControl = (SegmentedControl) this.findViewById(R.id.segmented);
		ArrayList<String> buttonTitles = new ArrayList<String>();
		buttonTitles.add("景点图片");
		buttonTitles.add("商户图片");
		segmentedControl.setButtonTitles(buttonTitles);
		segmentedControl.setVisibility(View.VISIBLE);
		segmentedControl.setOnSegmentedSwitchedListener(this);

		findViewById(R.id.TitleText).setVisibility(View.INVISIBLE);

		bodyView = (LinearLayout) findViewById(R.id.contentContainer);
		bodyView.removeAllViews();
		// Inflating with bodyView as root attaches the layout and returns bodyView, so the lookups
		// below search inside it.
		View ret = inflater.inflate(R.layout.page_circle_layout, bodyView);

		viewFlow = (ViewFlow) ret.findViewById(R.id.viewflow);
		// The adapter field is assigned inline here, and the same instance drives the ViewFlow.
		viewFlow.setAdapter(adapter = new AlbumViewAdapter());

		CircleFlowIndicator indic = (CircleFlowIndicator) ret
				.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setOnViewSwitchListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			this.setResult(Activity.RESULT_OK, data);
			this.finish();
		}
	}

	AlbumViewAdapter adapter = null;
	private ViewFlow viewFlow;

	public class AlbumViewAdapter extends WTListBaseAdapter {

		@Override
		public int getCount() {
			// The page count is fixed at two. Giving each position its own view type keeps one
			// page's view from being reused for the other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		protected View createItemView(int itemViewType) {
			final Intent intent = new Intent(PhotosAlbumHomeActivity.this.inflater.getContext(),
					WTClassReflex.Class("PhotosAlbumActivity",
							PhotosAlbumActivity.class));
			// The page's view type becomes photoType, so type 0 is ZonePhotos and type 1 is
			// MerchantPhotos.
			intent.putExtra("photoType", itemViewType);
			intent.putExtra("layout", R.layout.list_layout);
			if (getIntent().getBooleanExtra("usePicture", false) == true) {
				intent.putExtra("usePicture", new Boolean(true));
			}

			// Child activities are keyed by id in the local activity manager. Type 0 maps to
			// "PhotosAlbum1" and type 1 to "PhotosAlbum2".
			return getLocalActivityManager()
					.startActivity(String.format("PhotosAlbum%d", itemViewType + 1), intent)
					.getDecorView();
		}

		@Override
		protected void initItemViewHolder(View baseView, int itemViewType,
				WTViewHolder viewHolder) {
		}

		@Override
		protected void initItemView(int position, int itemViewType,
				WTViewHolder viewHolder) {
		}
	}

	@Override
	public void onSwitched(View view, int position) {
		// A swipe moves the segmented selection to the new page position, keeping both controls on
		// the same page.
		segmentedControl.notifyChange(position, false);
	}

	@Override
	public void onSegmentedSwitch(int position) {
		viewFlow.snap2Screen(position);
	}
}
