/*
 * Base list screen that builds a RefreshableListView from a layout chosen by the intent, with an
 * optional "more" footer, and posts JSON requests whose replies pass through
 * WelsafenBaseResponseHandler. The handler unwraps "res" from the reply. A nonzero "code" goes to
 * onResponsFailed and a "msg" goes to the String form of onResponsSuccess. Otherwise the handler
 * either passes "res" straight through when customManageResponsSuccess is true, or merges it into
 * resData: the first reply becomes resData, and later replies append their records and replace
 * "page". That page data drives the footer in onMoreItemManagement, and records can be ordered by
 * distance when needSortByDistance is set.
 */
package com.welsafen.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.AsyncHttpClient;
import com.android.http.JsonHttpResponseHandler;
import com.welsafen.R;
import com.welsafen.uikit.JsonUtil;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTProgressDialog;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.RefreshableListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WTBaseListActivity extends WTBaseActivity {

	/**
	 * Looked up by android.R.id.list, so every layout used here must hold a RefreshableListView
	 * with that id.
	 */
	protected RefreshableListView listView;
	protected LinearLayout footLayout;
	protected LinearLayout loading;
	protected TextView more;
	/**
	 * Highest "nowPage" seen so far; getCurPage only ever raises it.
	 */
	protected int mCurPage = 1;
	/**
	 * Checked in onCreate together with the "needMore" intent extra, so it must be true before
	 * super.onCreate runs for the footer to exist.
	 */
	protected boolean needMore = false;
	AsyncHttpClient httpClient = new AsyncHttpClient();
	protected Boolean needSortByDistance = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The "layout" intent extra picks the screen layout; list_activity_layout is the default.
		this.setContentView(intent.getIntExtra("layout", R.layout.list_activity_layout));
		if (findViewById(R.id.searchbar) != null) {
			// Hidden here; the search subclass makes it visible again after this method returns.
			findViewById(R.id.searchbar).setVisibility(View.GONE);
		}

		listView = (RefreshableListView) findViewById(android.R.id.list);
		listView.setRefreshable(false);
		if (needMore || intent.getBooleanExtra("needMore", false)) {
			footLayout = (LinearLayout) inflater.inflate(R.layout.listview_more_footview, null);
			// The footer stays hidden until onMoreItemManagement finds that more pages remain.
			footLayout.setVisibility(View.GONE);
			listView.addFooterView(footLayout);
			loading = (LinearLayout) footLayout.findViewById(R.id.loading);
			more = (TextView) footLayout.findViewById(R.id.more);

			more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Swaps the link for the spinner; onMoreItemManagement restores the link once
					// the next page arrives.
					more.setVisibility(View.GONE);
					loading.setVisibility(View.VISIBLE);
					onListViewMore();
				}
			});
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != footLayout) {
					onListItemClick(position);
				}
			}
		});

		listView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				onListViewRefresh();
			}
		});
	}

	protected void onListItemClick(int position) {
		Log.i("-----", String.format("----onListItemClick:%d---", position));
	}

	protected void onListViewRefresh() {
		Log.i("-----", "----onListViewRefresh---");
	}

	protected void onListViewMore() {
		Log.i("-----", "----onListViewMore---");
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, Object>> getRecords() {
		// Before any reply a new empty list is returned, and it is not stored; after a reply the
		// stored list is returned, and this is null when resData has no "record" entry.
		if (resData == null) {
			return new ArrayList<Map<String, Object>>();
		}
		return (ArrayList<Map<String, Object>>) resData.get("record");
	}

	public class WelsafenBaseResponseHandler extends JsonHttpResponseHandler {

		/**
		 * Passed back to every callback so that one activity can tell its requests apart.
		 */
		int actionTag = 0;

		public WelsafenBaseResponseHandler(Context context, int actionTag) {
			super(context);
			this.actionTag = actionTag;
		}

		@Override
		public void onStart(Context context) {
			WTProgressDialog.show(context);
		}

		@Override
		public void onFinish(Context context) {
			WTProgressDialog.dismiss();
			// Ends any pull-to-refresh when the request finishes, whatever its outcome.
			listView.completeRefreshing();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Context context, JSONObject jsonData) {
			WTProgressDialog.dismiss();
			Log.i("--resposeData2--", jsonData.toString());
			try {
				Map<String, Object> jsonMap = JsonUtil.json2Map(jsonData);
				// The reply is expected as {"code": ..., "res": {...}}; a missing "code" counts as
				// success.
				Map<String, Object> resMap = (Map<String, Object>) jsonMap.get("res");
				// For example, a "code" of "2" parses to 2, which is not 0, so "res.msg" goes to
				// onResponsFailed.
				if (jsonMap.containsKey("code") && Integer.parseInt(jsonMap.get("code").toString()) != 0) {
					onResponsFailed(actionTag, resMap.get("msg").toString());
				} else if (resMap.get("msg") != null) {
					onResponsSuccess(actionTag, resMap.get("msg").toString());
				} else {
					if (customManageResponsSuccess()) {
						onResponsSuccess(actionTag, resMap);
					} else {

						// later pages are appended to the records already loaded
						if (resData != null) {
							resData.put("page", resMap.get("page"));
							addNewRecord(resMap.get("record"));
						} else {
							if (resMap.get("record") instanceof ArrayList<?>) {
								sortRecords(sortRecords((ArrayList<Map<String, Object>>) resMap.get("record")));
							}
							resData = resMap;
						}

						// The footer is updated before the subclass sees the data.
						onMoreItemManagement();
						onResponsSuccess(actionTag, resData);
					}
				}
			} catch (JSONException e) {
				// A parse error is only logged; no callback runs, though the progress dialog was
				// already dismissed above.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Context context, Throwable error) {
			WTProgressDialog.dismiss();
			// Network errors reach the same failure handler as server failures.
			onResponsFailed(actionTag, error.getLocalizedMessage());
		}
	}

	@Override
	protected void postRequest(int actionTag, String url, Map parameters) {

		try {
			// The parameters become the JSON body, sent as UTF-8 "application/json" to
			// WTSettings.DEF_URL plus url, and the handler carries actionTag.
			JSONObject object = new JSONObject(parameters);
			Log.i("postRequest", object.toString());
			httpClient.post(this.context(), WTSettings.DEF_URL + url, new ByteArrayEntity(object.toString().getBytes(
					"utf-8")), "application/json", new WelsafenBaseResponseHandler(this.context(), actionTag));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	protected int getTotleRows() {
		int totle = 0;
		if (resData != null && resData.containsKey("page") && resData.get("page") != null) {
			// "totalRows" may arrive as a String or an Integer; for example, "25" becomes 25.
			Object totleObject = ((Map<String, Object>) resData.get("page")).get("totalRows");
			if (totleObject instanceof String) {
				totle = Integer.parseInt(totleObject.toString());
			} else {
				totle = (Integer) totleObject;
			}
		}
		return totle;
	}

	protected int getTotlePage() {
		int totlep = 0;
		if (resData != null && resData.containsKey("page") && resData.get("page") != null) {
			totlep = (Integer) ((Map<String, Object>) resData.get("page")).get("totalPages");
		}
		return totlep;
	}

	protected int getCurPage() {
		// For example, with mCurPage at 1, a "nowPage" of 3 raises it to 3, and a later reply
		// without page data (0) leaves it at 3.
		if (getNewPage() > mCurPage) {
			mCurPage = getNewPage();
		}
		return mCurPage;
	}

	private int getNewPage() {
		int nowPage = 0;
		if (resData != null && resData.containsKey("page") && resData.get("page") != null) {
			nowPage = (Integer) ((Map<String, Object>) resData.get("page")).get("nowPage");
		}
		return nowPage;
	}

	// shows the "more" footer while pages remain, removes it on the last page
	protected void onMoreItemManagement() {
		if (footLayout != null && loading != null && more != null) {
			int curpage = getCurPage();
			int totolePage = getTotlePage();
			// Without page data both values fall back, to mCurPage (at least 1) and 0, so the
			// footer is removed; with 2 of 2 pages it is removed too.
			if (curpage >= totolePage) {
				// Removal happens only while a footer is attached, and nothing here adds it back
				// afterwards.
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footLayout);
				}
			} else {
				footLayout.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				more.setVisibility(View.VISIBLE);
			}
		}
	}

	// bubble sort in place by distance from the current location
	private ArrayList<Map<String, Object>> sortRecords(ArrayList<Map<String, Object>> newRecords) {
		if (needSortByDistance && newRecords != null && newRecords.size() > 1) {

			// Without a current location the records keep their server order.
			if (WTLocationUtil.instance().getLocation() == null) {
				return newRecords;
			}

			for (int i = 0; i < newRecords.size() - 1; i++) {
				for (int j = 0; j < newRecords.size() - i - 1; j++) {
					Map<String, Object> record1 = newRecords.get(j + 1);
					Map<String, Object> record2 = newRecords.get(j);

					// Each record needs a "mapPoint"; distances are recomputed for every
					// comparison, the nearest record ends up first, and equal distances keep their
					// order because only a strictly smaller distance swaps.
					double distance1 = WTLocationUtil.instance().distance(record1.get("mapPoint").toString());
					double distance = WTLocationUtil.instance().distance(record2.get("mapPoint").toString());
					if (distance1 < distance) {
						Collections.swap(newRecords, j + 1, j);
					}
				}
			}
		}

		return newRecords;
	}

	protected void addNewRecord(Object record) {
		// Appends to the list held inside resData; only the new page is sorted, so the combined
		// list is ordered page by page, not as a whole.
		if (getRecords() instanceof ArrayList<?> && record instanceof ArrayList<?>) {
			getRecords().addAll(sortRecords((ArrayList<Map<String, Object>>) record));
		}
	}
}
