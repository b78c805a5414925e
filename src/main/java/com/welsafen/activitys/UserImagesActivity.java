/*
 * Full-screen viewer for the member's uploaded photos, stepped through one at a time with the left
 * and right toolbar buttons. Photo records arrive page by page: the first reply becomes resData,
 * and later pages are appended to its record list while getCurPage tracks the highest page held.
 * getUrl both resolves a record to a URL and starts the next page fetch when the viewer nears the
 * end of what is loaded, so moving forward keeps the list growing.
 */
package com.welsafen.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsafen.R;
import com.welsafen.imagezoom.PZSImageGalleryView;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.WTImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserImagesActivity extends WTBaseActivity {

	WTImageButton leftButton;
	WTImageButton rightButton;
	TextView numberTitle;
	PZSImageGalleryView gallery = null;  
	/**
	 * Zero-based position, within the loaded records, of the photo on screen.
	 */
	int currentIndex = 0;
	/**
	 * Highest page seen so far; getCurPage only ever raises it.
	 */
	protected int mCurPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);
		numberTitle = (TextView) findViewById(R.id.TitleText);

		gallery = (PZSImageGalleryView)findViewById(R.id.imageShow);  
		gallery.setProgress((ProgressBar)findViewById(R.id.progress));
		
		leftButton = (WTImageButton) findViewById(R.id.leftToolBarButton);
		leftButton.setOnClickListener(mNaviButtonOnClickListener);
		// Both buttons stay disabled until the first reply is shown.
		leftButton.setEnabled(false);
		rightButton = (WTImageButton) findViewById(R.id.rightToolBarButton);
		rightButton.setOnClickListener(mNaviButtonOnClickListener);
		rightButton.setEnabled(false);
		
		findViewById(R.id.header).setBackgroundColor(0x00ffffff);
		// numberTitle is rebound here to the image index view, which is the view the counter
		// updates reach.
		numberTitle = (TextView) findViewById(R.id.imageIndex);
		findViewById(R.id.title).setVisibility(View.GONE);
		
		showRightNaviButton("", false);
		
		setTitle("我的图片");
		requestActivityData(getCurPage());
	}

	/**
	 * Prefetch example: with 20 records loaded and 45 rows in total, any index of 15 or above
	 * requests page getCurPage() + 1. Returns photoPath followed by photoName, or null for an
	 * index outside the loaded records or a record missing either key.
	 */
	protected String getUrl(int index) {
		//加载图片但快达到最后一张时自动加载
		if(index >= getRecords().size() - 5 && getTotleRows() > getRecords().size()) {
			requestActivityData(getCurPage() + 1);
		}
		
		ArrayList<Map<String, Object>> records = getRecords();
		if(records != null && index >= 0 && records.size() > index) {
			Map<String, Object> data = records.get(index);
			if(data.containsKey("photoPath") && data.containsKey("photoName")) {
				return data.get("photoPath").toString() + data.get("photoName").toString();
			}
		}
		
		return null;
	}
	
	protected void requestActivityData(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", new Integer(WTSettings.instance().memberId())); 
		params.put("nowPage", new Integer(page));
		// Every page uses tag 0; replies are told apart by their nowPage, not by the tag.
		postRequest(0, "mobile/Membermobile/getMemberPhotoListByMemberId", params);
	}

	//WTBaseActivity,会员图片请求返回
	protected void onResponsSuccess(int actionTag, Map<String, Object> resData) {
		Log.i("--onResponsSuccess--", String.format("curpage=%d，rows=%d", getCurPage(), ((ArrayList<?>)resData.get("record")).size()));
		// The first response sets up the gallery. Later ones for a page past the held one append
		// records and replace "page", so getCurPage() advances; a page asked for again is dropped.
		if(this.resData == null) {
			this.resData = resData;
						
			gallery.setHeaderView(findViewById(R.id.header));
			gallery.setImageBitmap(getUrl(currentIndex));
			leftButton.setEnabled(false);
			// Moving right needs a second loaded record.
			rightButton.setEnabled(getRecords().size() > 1);
			// The counter's total is the server's totalRows, not the number loaded, e.g. "1/45"
			// with 20 loaded.
			numberTitle.setText(String.format("%d/%d", currentIndex + 1, getTotleRows()));
		} else if(((Integer)(((Map<?, ?>)resData.get("page")).get("nowPage"))).intValue() > getCurPage()) {
			this.resData.put("page", resData.get("page"));
			getRecords().addAll((ArrayList<Map<String, Object>>)resData.get("record"));
			// New records lie past the current one, so the right button may become enabled again.
			rightButton.setEnabled(currentIndex < getRecords().size() - 1);
		}
	}

	@Override
	protected Boolean customManageResponsSuccess() {
		return true;
	}

	public ArrayList<Map<String, Object>> getRecords() {
		// With no reply yet, a fresh empty list is returned, so anything added to it is lost.
		return resData == null ? new ArrayList<Map<String, Object>>() : (ArrayList<Map<String, Object>>)resData.get("record");
	}
	
	protected int getTotleRows() {
		int totleRows = 0;
		if(resData != null && resData.containsKey("page") && resData.get("page") != null) {
			Map<?, ?> page = ((Map<?, ?>)resData.get("page"));
			Object totalRows = page.get("totalRows");
			// totalRows is accepted as an Integer or a numeric string.
			totleRows = totalRows instanceof String ? Integer.parseInt(totalRows.toString()) : ((Integer)totalRows).intValue();
		}
		
		return totleRows;
	}
	
	protected int getTotlePage() {
		return (resData != null && resData.containsKey("page") && resData.get("page") != null) ? 
				((Integer)(((Map<?, ?>)resData.get("page")).get("totalPages"))).intValue() : 0;
	}
	
	protected int getCurPage() {
		// Takes the larger of the stored page and the reply's nowPage. getNewPage gives 0 without
		// page data, so the start value 1 stands until a reply arrives.
		if(getNewPage() > mCurPage) {
			mCurPage = getNewPage();
		}
		return mCurPage;
	}
	
	private int getNewPage() {
		return resData != null && resData.containsKey("page") && resData.get("page") != null ? 
				((Integer)(((Map)resData.get("page")).get("nowPage"))).intValue() : 0;
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View v) {
		if (v.getId() == R.id.leftToolBarButton) {
			// A step past either end gets a null URL and leaves the picture, the index and the
			// buttons as they are; getUrl may also start a page fetch here.
			String url = getUrl(currentIndex - 1);
			if (url != null) {
				gallery.setImageBitmap(url);
				currentIndex--;
				leftButton.setEnabled(currentIndex > 0);
				rightButton.setEnabled(currentIndex < getRecords().size() - 1);
				numberTitle.setText(String.format("%d/%d", currentIndex + 1, getTotleRows()));
			}
		}else if (v.getId() == R.id.rightToolBarButton) {
			String url = getUrl(currentIndex + 1);
			if (url != null) {
				gallery.setImageBitmap(url);
				currentIndex++;
				leftButton.setEnabled(currentIndex > 0);
				rightButton.setEnabled(currentIndex < getRecords().size() - 1);
				numberTitle.setText(String.format("%d/%d", currentIndex + 1, getTotleRows()));
			}
		}
	}
}
