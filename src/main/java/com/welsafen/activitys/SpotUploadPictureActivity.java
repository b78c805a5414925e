/*
 * Lets a member pick a picture from the gallery or the camera, add an optional caption, and upload
 * it as a comment for one spot, with an optional repost to Sina or Tencent Weibo. onCreate reuses
 * the comment_edit layout, hides its star and comment sections, and wires the picture button, the
 * submit button and the two sync checkboxes. The picked file's path is kept in uploadPicPath.
 * onSendInfo needs that path: it posts the path with the spot and zone ids, then passes the same
 * path to each checked Weibo sync. A successful response flags the user home screen for refresh,
 * returns result 100 and closes the screen.
 */
package com.welsafen.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norraria.cachefu.ImageCache;
import com.welsafen.R;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.WTImageButton;
import com.welsafen.weibo.QQAuthorizeActivity;
import com.welsafen.weibo.WeiboManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SpotUploadPictureActivity extends WTBaseActivity implements
		WeiboManager.WeiboDelegate {

	protected EditText inputView;
	protected WTImageButton imageButton;
	/**
	 * Preview of the gallery pick; it is recycled before a new gallery pick replaces it.
	 */
	Bitmap bitmap = null;
	/**
	 * Path of the picture to upload; it stays null until a gallery or camera pick succeeds.
	 */
	String uploadPicPath = null;
	/**
	 * Read from the "SpotId" extra; it stays 0 when there are no extras.
	 */
	int spotId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_edit);
		showRightNaviButton(null, false);
		setTitle("上传图片");
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			spotId = bd.getInt("SpotId");
		}

		findViewById(R.id.starsEdit).setVisibility(View.GONE);
		findViewById(R.id.divider1).setVisibility(View.GONE);
		findViewById(R.id.commentEdit).setVisibility(View.GONE);
		findViewById(R.id.divider2).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.sectionHeader)
				.findViewById(R.id.text);
		// ARGB colour: fully opaque dark red.
		title.setTextColor(0xFF8B0100);
		title.setText("同步到");
		initInfoEditView();
		initWeiboSettingView();
	}

	protected void initInfoEditView() {
		View infoEditCell = findViewById(R.id.textImageEdit);
		inputView = (EditText) infoEditCell.findViewById(R.id.editText);
		inputView.setHint("说说图片上的故事吧...");
		inputView = (EditText) infoEditCell.findViewById(R.id.editText);
		imageButton = (WTImageButton) infoEditCell
				.findViewById(R.id.imageButton);
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CharSequence[] items = { "相册", "相机" };
				new AlertDialog.Builder(inflater.getContext())
						.setTitle("选择图片来源")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Item 0 opens the gallery with request code 1; item 1 opens the
								// camera with request code 2. onActivityResult tells the two apart
								// by these codes.
								if (which == 0) {
									// Asks for any openable image through a chooser titled "选择图片".
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
									startActivityForResult(Intent
											.createChooser(intent, "选择图片"), 1);
								} else {
									Intent intent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									// the result is read back from camera.jpg in onActivityResult
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
											Environment.getExternalStorageDirectory(), "camera.jpg")));
									startActivityForResult(intent, 2);
								}
							}
						}).create().show();

			}
		});
		infoEditCell.findViewById(R.id.submitButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onSendInfo();
					}
				});
	}

	/**
	 * The ticks mirror the stored authorization state. The method runs again after every activity
	 * result and every authorization callback, so the boxes follow any change in that state.
	 */
	private void initWeiboSettingView() {
		View weiboSyncnCell = findViewById(R.id.weiboSynch);
		CheckBox sinaCheckBox = (CheckBox) weiboSyncnCell
				.findViewById(R.id.sinaWeibo);
		CheckBox qqCheckBox = (CheckBox) weiboSyncnCell
				.findViewById(R.id.qqWeibo);
		sinaCheckBox.setOnClickListener(mNaviButtonOnClickListener);
		sinaCheckBox.setChecked(WTSettings.instance().isSinaAuthorized());
		qqCheckBox.setOnClickListener(mNaviButtonOnClickListener);
		qqCheckBox.setChecked(WTSettings.instance().isTencentAuthorized());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The checkboxes are refreshed before the result is handled, so a Tencent authorization
		// from request 111111 shows at once.
		initWeiboSettingView();

		if (1 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// The file path comes from the MediaStore DATA column of the picked item. A provider
			// without it, or no cursor at all, gives no path: the picture is asked for again.
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			// -1 stands for "no cursor or no DATA column". Because of it, the check below never
			// dereferences a null cursor.
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			if (bitmap != null)
				bitmap.recycle();
			uploadPicPath = cursor.getString(column_index);
			// Like the camera's picture, it is decoded down to the button's size.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uploadPicPath, opts);
			// The decode target is the larger side of the button, squared, as a pixel count; e.g.
			// a 200×150 button gives 40000.
			int side = Math.max(imageButton.getWidth(), imageButton.getHeight());
			opts.inSampleSize = ImageCache.computeInitialSampleSize(opts, -1, side * side);
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(uploadPicPath, opts);
			System.out.println("the bmp toString: " + bitmap);
			imageButton.setImageDrawable(new BitmapDrawable(bitmap));
		}

		else if (2 == requestCode && resultCode == Activity.RESULT_OK) {
			// The camera writes to this fixed file, so the path is known without reading the
			// intent. The decoded picture goes straight to the button and the bitmap field is left
			// as it was.
			uploadPicPath = new File(Environment.getExternalStorageDirectory(),
					"camera.jpg").getAbsolutePath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uploadPicPath, opts);
			int width = imageButton.getWidth();
			int height = imageButton.getHeight();

			int inSampleSize = ImageCache.computeInitialSampleSize(opts,
					-1, width > height ? width * width
							: height * height);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = inSampleSize;
			imageButton
					.setImageBitmap(BitmapFactory.decodeFile(uploadPicPath,
							opts));
		} else if (111111 == requestCode) {
			// Success needs both the authorized result code and the stored Tencent authorization.
			if (QQAuthorizeActivity.RESULT_AUTHORIZED == resultCode && WTSettings.instance().isTencentAuthorized())
				Toast.makeText(this, "腾讯微博认证成功！", Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(this, "腾讯微博认证失败！", Toast.LENGTH_SHORT)
						.show();
		} else {
			// This branch catches every remaining case, including a gallery or camera pick that
			// was cancelled.
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResponsSuccess(int actionTag, String message) {
		// Tells the user home screen to reload, then returns result code 100 to the caller.
		WTSettings.instance().setUserHomeActivityRefresh(true);
		this.setResult(100);
		this.finish();
	}

	protected void onSendInfo() {
		// Without a picture nothing is posted or synced.
		if (uploadPicPath == null) {
			Toast.makeText(this, "亲，图片还没加耶！", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fromPlat", new Integer(2));
		params.put("memberId", new Integer(WTSettings.instance().memberId()));
		params.put("type", new Integer(2));
		params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
		params.put("spotId", new Integer(this.spotId));
		if (inputView != null && inputView.getText().length() > 0) {
			// The caption is added only when it is not empty; the EditText's Editable is stored as
			// the value.
			params.put("content", inputView.getText());
		}
		Log.i("commentInfo", params.toString());
		// The picture path is passed as a separate argument next to the form params.
		postRequest(0, "mobile/Commentsmoblie/saveCommentInfo", params,
				uploadPicPath);

		// The default zone name from settings is replaced by the "zoneName" extra whenever extras
		// exist, even if that extra is null.
		String zoneName = WTSettings.instance().defaultSenceName();
		String spotName = null,content,mapPoint=null;
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			spotName = bd.getString("spotName");
			zoneName = bd.getString("zoneName");
			mapPoint = bd.getString("mapPoint");
		}

		if (inputView != null && inputView.getText().length() > 0) {
			// The share text is the zone name, then the spot name, then the caption on a new line
			// when there is one.
			content = String.format("我分享了%s%s的图片。\n%s", zoneName, spotName,
							inputView.getText());
		} else {
			content = String.format("我发分享了%s%s的图片。", zoneName, spotName);
		}

		View weiboSyncnCell = findViewById(R.id.weiboSynch);
		CheckBox sinaCheckBox = (CheckBox) weiboSyncnCell
				.findViewById(R.id.sinaWeibo);
		CheckBox qqCheckBox = (CheckBox) weiboSyncnCell
				.findViewById(R.id.qqWeibo);

		// The syncs start right after the upload is posted, without waiting for its response;
		// mapPoint may be null when there are no extras.
		if (sinaCheckBox.isChecked())
			WeiboManager.synchSinaWeibo(content,
					uploadPicPath,mapPoint);

		if (qqCheckBox.isChecked())
			WeiboManager.synchQQWeibo(content, uploadPicPath,mapPoint);

	}

	@Override
	public void onWeiboAuthorizedSuccess(WeiboManager.AuthorizedWeiboType type) {	
		initWeiboSettingView();
		Toast.makeText(this,
				"新浪微博认证成功！",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboAuthorizedError(WeiboManager.AuthorizedWeiboType type, String errString) {
		initWeiboSettingView();
		Toast.makeText(this,
				"新浪微博认证失败！",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onOtherNaviButtonEvent(View view) {
		// Only the two sync checkboxes are wired to this listener here, so the cast holds for
		// them.
		CheckBox checkBox = (CheckBox) view;
		// A click on a box for an unauthorized account unticks it and starts authorization
		// instead. Boxes for authorized accounts toggle freely.
		if (!WTSettings.instance().isSinaAuthorized() && view.getId() == R.id.sinaWeibo) {
			checkBox.setChecked(false);
			WeiboManager.AuthorizeWeibo(this, WeiboManager.AuthorizedWeiboType.AuthorizedWeibo_SinaType);
			
		} else if (!WTSettings.instance().isTencentAuthorized() && view.getId() == R.id.qqWeibo) {
			checkBox.setChecked(false);
			// Request code 111111 is matched in onActivityResult.
			this.startActivityForResult(new Intent(this,
					QQAuthorizeActivity.class), 111111);	
		}
	}
}
