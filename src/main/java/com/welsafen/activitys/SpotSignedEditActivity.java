/*
 * Posts a "been here" check-in through the picture-upload editor it extends, then can mirror it to
 * Sina and QQ Weibo. onSendInfo sends a type 1 comment with fromPlat 2, the member, zone and spot
 * ids, the text and the uploaded picture path. onResponsSuccess either just closes (when the
 * "from" extra is true) or opens the check-in list with the same extras, and in both cases flags
 * the spot info and user home screens for refresh.
 */
package com.welsafen.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.weibo.WeiboManager;

import java.util.HashMap;
import java.util.Map;

public class SpotSignedEditActivity extends SpotUploadPictureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("到此一游");
	}

	@Override
	protected void initInfoEditView() {
		super.initInfoEditView();
		inputView.setHint("到此一游的心情如何...");
	}

	@Override
	protected void onResponsSuccess(int actionTag, String message) {

		Bundle bd = getIntent().getExtras();
		// With "from" true the screen only closes; otherwise it first opens the check-in list with
		// the same extras.
		if (bd != null && bd.getBoolean("from")) {
			finish();
		} else {
			Intent intent = new Intent(SpotSignedEditActivity.this,
					WTClassReflex.Class("SpotSignedListActivity",
							SpotSignedListActivity.class));
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			finish();
		}

		// Set on every success, whichever branch ran above.
		WTSettings.instance().setSpotInfoActivityRefresh(true);
		WTSettings.instance().setUserHomeActivityRefresh(true);
	}

	@Override
	protected void onSendInfo() {
		// Sending needs non-empty text; otherwise only the toast is shown.
		if (inputView != null && inputView.getText().length() > 0) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fromPlat", new Integer(2));
			params.put("memberId",
					new Integer(WTSettings.instance().memberId()));
			params.put("type", new Integer(1));
			params.put("zoneId",
					new Integer(WTSettings.instance().defaultSenceId()));
			params.put("spotId", new Integer(spotId));

			if (inputView != null && inputView.getText().length() > 0) {
				params.put("content", inputView.getText());
			}
			Log.i("commentInfo", params.toString());

			postRequest(0, "mobile/Commentsmoblie/saveCommentInfo", params,
					uploadPicPath);

			// When an extras bundle exists, it replaces all three values, the zone name from
			// settings included.
			String zoneName = WTSettings.instance().defaultSenceName();
			String spotName = null;
			String mapPoint = null;
			Bundle bd = this.getIntent().getExtras();
			if (bd != null) {
				spotName = bd.getString("spotName");
				zoneName = bd.getString("zoneName");
				mapPoint = bd.getString("mapPoint");
			}
			String content;
			if (inputView != null && inputView.getText().length() > 0) {
				// The Weibo text names zone and spot, then adds the user's text on a new line.
				content = String.format("我在%s%s游玩。\n%s", zoneName, spotName,
						inputView.getText());
			} else {
				content = String.format("我在%s%s游玩。", zoneName, spotName);
			}

			// Weibo sync starts right after the post is sent, without waiting for its response;
			// each checked box posts separately.
			View weiboSyncnCell = findViewById(R.id.weiboSynch);
			CheckBox sinaCheckBox = (CheckBox) weiboSyncnCell
					.findViewById(R.id.sinaWeibo);
			CheckBox qqCheckBox = (CheckBox) weiboSyncnCell
					.findViewById(R.id.qqWeibo);
			if (sinaCheckBox.isChecked()) {
				WeiboManager.synchSinaWeibo(content, uploadPicPath, mapPoint);
			}
			if (qqCheckBox.isChecked()) {
				WeiboManager.synchQQWeibo(content, uploadPicPath, mapPoint);
			}
		} else {
			Toast.makeText(this, "亲，写点什么或整一张图片吧！", Toast.LENGTH_SHORT).show();
		}
	}
}
