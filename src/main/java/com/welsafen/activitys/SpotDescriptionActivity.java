/*
 * Shows a spot's description as one non-refreshing list row, with the "spotName" extra as the
 * heading and the "Description" extra as the body text.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;

public class SpotDescriptionActivity extends WTBaseListActivity {

	String description = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.showRightNaviButton("", false);
		this.setTitle("简介");

		// Read once here; the adapter's single row shows this value.
		description = this.getIntent().getStringExtra("Description");

		listView.setRefreshable(false);
		listView.setDividerHeight(0);
		listView.setAdapter(new SpotDescriptionAdapter());
	}

	public class SpotDescriptionAdapter extends WTListBaseAdapter {

		@Override
		public int getCount() {
			// The list always holds exactly one row, whatever records exist.
			return 1;
		}

		@Override
		protected View createItemView(int itemType) {
			return inflater.inflate(R.layout.title_subvalue, null);
		}

		@Override
		protected void initItemView(int position, int itemType,
				WTViewHolder holder) {

			TextView title = (TextView) holder
					.findViewById(R.id.title);
			TextView value = (TextView) holder
					.findViewById(R.id.value);
			View arrowIcon = holder
					.findViewById(R.id.itemArrow);
			// The arrow is hidden because the row leads nowhere.
			arrowIcon.setVisibility(View.GONE);
			title.setText(SpotDescriptionActivity.this.getIntent()
					.getStringExtra("spotName"));
			// Allows up to 1000 lines so a long description wraps instead of being cut short.
			value.setMaxLines(1000);
			value.setText(description);

		}

		@Override
		protected void initItemViewHolder(View view, int itemType,
				WTViewHolder holder) {
			holder.holderView(view.findViewById(R.id.title));
			holder.holderView(view.findViewById(R.id.value));
			holder.holderView(view.findViewById(R.id.itemArrow));

		}
		
	}

}
