/*
 * Adds search to the base list screen when its layout has a search bar. Text entered through the
 * keyboard's search action or through the search button opens the searchClass activity with that
 * text, the measured list height and this screen's extras. After that the screen clears resData
 * and empties the list adapter. The height comes from listlayout's visible area, measured when the
 * field is clicked or its focus changes.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.uikit.WTToolkit;

public abstract class WTBaseSearchListActivity extends WTBaseListActivity {

	/**
	 * Activity opened by a search; when it is null a search only clears the list.
	 */
	Class searchClass;
	protected AutoCompleteTextView inputField;
	/**
	 * Visible height in pixels of listlayout, 0 until the field is first clicked or focused.
	 */
	protected int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (findViewById(R.id.searchbar) != null) {
			// Resize mode shrinks the window for the keyboard, which changes the visible height
			// measured below.
			setupInputWindow();
			listView.setBackgroundColor(Color.WHITE);
			findViewById(R.id.searchbar).setVisibility(View.VISIBLE);
			inputField = (AutoCompleteTextView) findViewById(R.id.searchField);
			inputField.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Shows the keyboard only when the input method is not active.
					if (!imm.isActive()) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}

					Log.i("----inputField----", "OnClickListener");

					// remember the visible list height for the search result screen
					Rect rc = new Rect();
					findViewById(R.id.listlayout).getLocalVisibleRect(rc);
					height = rc.height();
				}
			});

			inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Log.i("----inputField----", "OnFocusChangeListener");
					Rect rc = new Rect();
					findViewById(R.id.listlayout).getLocalVisibleRect(rc);
					height = rc.height();
				}
			});

			inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					// Empty text starts nothing, as with the search button.
					if (actionId == EditorInfo.IME_ACTION_SEARCH && textView.getText().length() > 0) {
						onSearchButtonEvent(textView.getText().toString());
						resData = null;
						showNoRecords();
					}
					// Returning false leaves the editor's default handling of the action in place.
					return false;
				}
			});

			ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
			WTToolkit.addClickScop(searchButton);
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String searchText = inputField.getText().toString();
					// Empty text shows a toast and starts nothing.
					if (searchText == null || searchText.length() <= 0) {
						Toast.makeText(WTBaseSearchListActivity.this, "亲，搜索的内容不能为空！", Toast.LENGTH_SHORT).show();
						return;
					}
					onSearchButtonEvent(searchText);
					// Clearing happens after the search screen starts, so this list is empty when
					// the user comes back.
					resData = null;
					showNoRecords();
				}
			});
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Clears the search text each time the screen comes back (a layout without the search bar
		// has none).
		if (inputField != null) {
			inputField.setText("");
		}
	}

	public void onSearchButtonEvent(String searchText) {
		if (searchClass != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard before leaving the screen.
			imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);

			Log.i("----height----", String.format("---%d---", height));
			Intent intent = new Intent(this, searchClass);
			intent.putExtra("searchText", searchText);
			intent.putExtra("height", height);
			if (getIntent().getExtras() != null) {
				// Copied after "searchText" and "height", so an incoming extra with either key
				// replaces the value set above.
				intent.putExtras(getIntent().getExtras());
			}
			startActivity(intent);
		}
	}

	/**
	 * Empties the list's own adapter, which ListView wraps once a footer (the "more" row) has been
	 * added, so that no row of the cleared records stays on screen.
	 */
	private void showNoRecords() {
		ListAdapter adapter = listView.getAdapter();
		WTListBaseAdapter recordAdapter = (WTListBaseAdapter) (adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
		// With resData null this hands over an empty list; the list's adapter must be a
		// WTListBaseAdapter.
		recordAdapter.setRecords(getRecords());
		recordAdapter.notifyDataSetChanged();
	}

	private void setupInputWindow() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
