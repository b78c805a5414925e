/*
 * Lets the user write a comment on a spot: a star rating, three sub-scores and a recommend flag
 * edited in a dialog, free text, an optional picture from the gallery or camera, and optional sync
 * to Sina and QQ Weibo. onCreate reads the three sub-score titles and the spot id from the intent
 * extras, then builds each section. Each dialog gets a fresh DialogListAdapter, and its values
 * reach the activity's fields only through the dialog's negative button, after which
 * initSubScoreView redraws them. The submit button posts every field with uploadPicPath through
 * postRequest, then syncs to each ticked Weibo. onResponsSuccess closes the screen and sets
 * refresh flags.
 */
package com.welsafen.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norraria.cachefu.ImageCache;
import com.welsafen.R;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.WTImageButton;
import com.welsafen.weibo.QQAuthorizeActivity;
import com.welsafen.weibo.WeiboManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SpotCommentEditActivity extends WTBaseActivity implements WeiboManager.WeiboDelegate{
	View scoreView;
	DialogListAdapter dialogAdapter;
	String lcPercentTitle;
	String envPercentTitle;
	String servPercentTitle;
	int spotId;
	/**
	 * Sub-scores start at 1, the same value getValue gives for a seek bar left at progress 0.
	 */
	int lcPercentValue = 1;
	int envPercentValue = 1;
	int servPercentValue = 1;
	Boolean isRecommend = true;
	/**
	 * Only the commentEdit cell opens the sub-score dialog; clicks from any other view are
	 * ignored.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.commentEdit) {
				// 打开编辑窗口
				onSubScoreEdit();
			}
		}
	};

	/**
	 * Backs the sub-score dialog with four rows: seek bars at positions 0 to 2 and a recommend
	 * checkbox at position 3. It keeps its own working values, starting at progress 0 and
	 * recommended, rather than the activity's current ones.
	 */
	public class DialogListAdapter implements ListAdapter {

    	/**
    	 * Raw seek bar progress, so it is zero-based; getValue adds 1 to each.
    	 */
    	int lcValue = 0;
    	int envValue = 0;
    	int servValue = 0;
    	Boolean isRecommend = true;
    	
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, seek bar rows and the checkbox row, matching the split in
			// getItemViewType.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is built and wired only when none is passed in; a passed-in view is returned
			// without being rebound.
			if (convertView == null) {
				if (position < 3) {
					convertView = inflater.inflate(R.layout.score_edit, null);
					TextView title = (TextView) convertView.findViewById(R.id.title);
					// The row position is stored as the tag so the listener can tell which of the
					// three values it should update.
					convertView.findViewById(R.id.seekBar).setTag(new Integer(position));
					((SeekBar)convertView.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(
						new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								// For example, dragging row 1 to progress 3 sets envValue to 3,
								// and getValue(1) then returns 4.
								int position = (Integer)seekBar.getTag();
								if (position == 0) {
									lcValue = progress;
								} else if (position == 1) {
									envValue = progress;
								} else {
									servValue = progress;
								}
							}
						}
					);
					if (position == 0) {
						title.setText(lcPercentTitle);
					} else if (position == 1) {
						title.setText(envPercentTitle);
					} else {
						title.setText(servPercentTitle);
					}
				} else {
					// Row 3 uses the platform multiple-choice layout, whose root view is a
					// CheckedTextView, which is why the casts below hold.
					convertView = inflater.inflate(android.R.layout.select_dialog_multichoice, null);
					((TextView)convertView).setTextColor(0xff535353);
					((TextView)convertView).setTextSize(16);
					((TextView)convertView).setText("推荐");
					((CheckedTextView)convertView).setFocusable(true);
					((CheckedTextView)convertView).setClickable(true);
					((CheckedTextView)convertView).setChecked(isRecommend);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((CheckedTextView)v).toggle();
							// The view's check mark and the adapter flag are flipped together, so
							// getValue(3) matches what the user sees.
							isRecommend = !isRecommend;
						}
					});
				}
			}
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return (position < 3) ? 0 : 1;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows report themselves disabled, so the list takes no item clicks; the checkbox row
			// responds through its own click listener.
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		/**
		 * Positions 0 to 2 return progress plus 1, giving a progress of 0 the value 1; position 3,
		 * and any larger position, returns 1 if recommended and 0 otherwise.
		 */
		public int getValue(int position) {
			return (position == 0) ? (lcValue + 1) :
				(position == 1) ? (envValue + 1) :
					(position == 2) ? (servValue + 1) :
						(isRecommend ? 1 : 0);
		}
		
	}
	
	/**
	 * Stores the new adapter in dialogAdapter so the button listener reads the same instance the
	 * dialog shows.
	 */
	private void onSubScoreEdit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SpotCommentEditActivity.this);
		builder.setTitle("分项评分");
		builder
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Values are copied only on this button; closing the dialog any
								// other way leaves the activity's scores unchanged.
								lcPercentValue = dialogAdapter.getValue(0);
								envPercentValue = dialogAdapter.getValue(1);
								servPercentValue = dialogAdapter.getValue(2);
								isRecommend = dialogAdapter.getValue(3) > 0;
								initSubScoreView();
							}
						});
		builder.setAdapter(dialogAdapter = new DialogListAdapter(), null);
		builder.show();
	}

	
	/**
	 * Shows each title followed by a full-width colon and the current value, and shows the
	 * recommend icon only when recommended; INVISIBLE keeps the icon's space in the layout.
	 */
	private void initSubScoreView() {
		View commentEditCell = findViewById(R.id.commentEdit);
		((TextView)commentEditCell.findViewById(R.id.jgTitle)).setText(
				lcPercentTitle + "：");
		((TextView)commentEditCell.findViewById(R.id.hjTitle)).setText(
				envPercentTitle + "：");
		((TextView)commentEditCell.findViewById(R.id.fwTitle)).setText(
				servPercentTitle + "：");
		TextView jgValueView = (TextView)commentEditCell.findViewById(R.id.jgValue);
		TextView hjValueView = (TextView)commentEditCell.findViewById(R.id.hjValue);
		TextView fwValueView = (TextView)commentEditCell.findViewById(R.id.fwValue);
		ImageView recommendIconView = (ImageView)commentEditCell.findViewById(R.id.recommendIcon);
		jgValueView.setText(String.format("%d", lcPercentValue));
		hjValueView.setText(String.format("%d", envPercentValue));
		fwValueView.setText(String.format("%d", servPercentValue));
		if (isRecommend) {
			recommendIconView.setVisibility(View.VISIBLE);
		} else {
			recommendIconView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Checkbox states come from WTSettings' authorization state, not from earlier taps, so calling
	 * this again after an authorization attempt shows the new state.
	 */
	private void initWeiboSettingView() {
		View weiboSyncnCell = findViewById(R.id.weiboSynch);
		CheckBox sinaCheckBox = ((CheckBox)weiboSyncnCell.findViewById(R.id.sinaWeibo));
		CheckBox qqCheckBox = ((CheckBox)weiboSyncnCell.findViewById(R.id.qqWeibo));
		
		sinaCheckBox.setOnClickListener(mNaviButtonOnClickListener);
		sinaCheckBox.setChecked(WTSettings.instance().isSinaAuthorized());
		qqCheckBox.setOnClickListener(mNaviButtonOnClickListener);
		qqCheckBox.setChecked(WTSettings.instance().isTencentAuthorized());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_edit);
		showRightNaviButton(null, false);
		this.setTitle("添加点评");
		
		findViewById(R.id.commentEdit).setBackgroundResource(
				android.R.drawable.list_selector_background);

		findViewById(R.id.commentEdit).setOnClickListener(mOnClickListener);

		((TextView) findViewById(R.id.sectionHeader).findViewById(R.id.text))
				.setTextColor(0xff8b0100);
		((TextView) findViewById(R.id.sectionHeader).findViewById(R.id.text))
				.setText("同步到");
		// Without extras the titles stay null and spotId stays 0.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			lcPercentTitle = bd.getString("label1");
			envPercentTitle = bd.getString("label2");
			servPercentTitle = bd.getString("label3");
			spotId = bd.getInt("SpotId");
		}
		// initSubScoreView must run after the titles are read above, because it displays them.
		initStarEditView();
		initSubScoreView();
		initCommentInfoEditView();
		initWeiboSettingView();
	}
	
	/**
	 * Star rating sent on submit; it stays 1.0 until the rating bar changes.
	 */
	float starRating = 1.0f;

	private void initStarEditView() {
		View starsEditCell = findViewById(R.id.starsEdit);
		RatingBar ratingBar = ((RatingBar) starsEditCell
				.findViewById(R.id.ratingBar1));
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar.setRating(rating);
						starRating = rating;
					}
				});
	}
	
	EditText inputView;
	WTImageButton imageButton;
	/**
	 * bitmap holds only the gallery picture so it can be recycled on the next pick. uploadPicPath
	 * is the file sent with the post and with both Weibo syncs, and null means no picture.
	 */
	Bitmap bitmap = null;
	String uploadPicPath = null;
	private void initCommentInfoEditView() {
		View infoEditCell = findViewById(R.id.textImageEdit);
		inputView = (EditText) infoEditCell.findViewById(R.id.editText);
		imageButton = (WTImageButton) infoEditCell.findViewById(R.id.imageButton);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "相册", "相机" };  
		        AlertDialog dlg = new AlertDialog.Builder(inflater.getContext()).setTitle("选择图片来源").
		                setItems(items, new DialogInterface.OnClickListener() {  
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {  
		                    	// Request code 1 means gallery and 2 means camera, matching the
		                    	// branches in onActivityResult. The camera writes to a fixed
		                    	// camera.jpg in external storage, so each new photo replaces the
		                    	// last one.
		                    	if (which == 0) {  
			                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
			                        intent.addCategory(Intent.CATEGORY_OPENABLE);  
			                        intent.setType("image/*");  
			                        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
		                    	} else {
		                    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
		                    		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		                    		startActivityForResult(intent, 2);
		                    	}
		                    }
		                }).create();
		        dlg.show();
			}
		});
		
		infoEditCell.findViewById(R.id.submitButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Map<String, Object> params = new HashMap<String, Object>();
						// The float rating is cut down to a whole number, so 3.5 stars is sent as
						// 3.
						params.put("star", new Integer(new Float(starRating).intValue()));
						params.put("landscape", new Integer(lcPercentValue));
						params.put("environment", new Integer(envPercentValue));
						params.put("service", new Integer(servPercentValue));
						params.put("recommend", new Integer(isRecommend ? 1 : 0));
						params.put("fromPlat", new Integer(2));
						params.put("memberId", new Integer(
								WTSettings.instance().memberId()));
						params.put("type", new Integer(0));
						params.put("zoneId", new Integer(WTSettings.instance().defaultSenceId()));
						params.put("spotId", new Integer(spotId));
						// Text is added only when non-empty, and it is stored as the EditText's
						// Editable rather than a String.
						if (inputView != null && inputView.getText().length() > 0) {
							params.put("content", inputView.getText());
						}
						Log.i("commentInfo", params.toString());
						postRequest(0, "mobile/Commentsmoblie/saveCommentInfo",
								params, uploadPicPath);
						// The zone name from settings is only a default. Whenever extras exist it
						// is replaced by their zoneName, which is null if that key is absent.
						String zoneName = WTSettings.instance().defaultSenceName();
						String spotName = null;
						String mapPoint = null;
						Bundle bd = getIntent().getExtras();
						if (bd != null) {
							spotName = bd.getString("spotName");
							zoneName = bd.getString("zoneName");
							mapPoint = bd.getString("mapPoint");
						}
						String content;
						if (inputView != null && inputView.getText().length() > 0) {
							// For example, zoneName "A", spotName "B" and text "nice" give
							// "我发表了AB的点评。" followed by a newline and "nice".
							content = String.format("我发表了%s%s的点评。\n%s", zoneName, spotName, inputView.getText());
						} else {
							content = String.format("我发表了%s%s的点评。", zoneName, spotName);
						}
						View weiboSyncnCell = findViewById(R.id.weiboSynch);
						CheckBox sinaCheckBox = ((CheckBox)weiboSyncnCell.findViewById(R.id.sinaWeibo));
						CheckBox qqCheckBox = ((CheckBox)weiboSyncnCell.findViewById(R.id.qqWeibo));
						
						// The Weibo syncs start right after postRequest, without waiting for the
						// server's response.
						if (sinaCheckBox.isChecked()) {
							WeiboManager.synchSinaWeibo(content, uploadPicPath, mapPoint);
						}
						if (qqCheckBox.isChecked()) {
							WeiboManager.synchQQWeibo(content, uploadPicPath, mapPoint);
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initWeiboSettingView();
		// Gallery result: the returned content URI is resolved to a file path through the media
		// store.
		if (1 == requestCode && resultCode == Activity.RESULT_OK && null != data) {  
            Uri uri = data.getData();
            String [] proj = {MediaStore.Images.Media.DATA};
            // The DATA column gives a file path, which is needed for the upload. A provider without
            // it, or no cursor at all, gives no path: the picture is asked for again.
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            //将光标移至开头 
            if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
            	Toast.makeText(this, "请重新选择图片" , Toast.LENGTH_SHORT).show();
            	return;
            }
            // The previous bitmap is recycled only once a new path is known to exist, so a failed
            // pick keeps the old preview.
            if (bitmap != null) {
            	bitmap.recycle();
            }
            //根据索引值获取图片路径
            uploadPicPath = cursor.getString(column_index);
            // Like the camera's picture, it is decoded down to the button's size.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(uploadPicPath, opts);
            // The target pixel count is the square of the button's longer side; for example, a
            // 200×150 button gives 40000.
            int side = Math.max(imageButton.getWidth(), imageButton.getHeight());
            opts.inSampleSize = ImageCache.computeInitialSampleSize(opts, -1, side * side);
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(uploadPicPath, opts);
            System.out.println("the bmp toString: " + bitmap);
            imageButton.setImageDrawable(new BitmapDrawable(bitmap));
		} else if (2 == requestCode && resultCode == Activity.RESULT_OK) {
			// The camera result carries no data to read, since the photo was written to the file
			// named in EXTRA_OUTPUT.
			uploadPicPath = new File(Environment.getExternalStorageDirectory(), "camera.jpg").getAbsolutePath();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uploadPicPath, opts);
			int width = imageButton.getWidth();
			int height = imageButton.getHeight();
			int sampleSize = ImageCache.computeInitialSampleSize(opts, -1, Math.max(width, height) * Math.max(width, height));
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			imageButton.setImageBitmap(BitmapFactory.decodeFile(uploadPicPath, opts));
		} else if (111111 == requestCode) {
			// QQ authorization reports success with result code 111111; the token exchange must
			// have succeeded too.
			if (QQAuthorizeActivity.RESULT_AUTHORIZED == resultCode && WTSettings.instance().isTencentAuthorized()) {
				Toast.makeText(this, "腾讯微博认证成功！" , Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "腾讯微博认证失败！" , Toast.LENGTH_SHORT).show();
			}
		} else {
			// Every other outcome, including a cancelled gallery or camera pick, shows the retry
			// toast.
			Toast.makeText(this, "请重新选择图片" , Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResponsSuccess(int actionTag, String message) {
		Bundle bd = getIntent().getExtras();
		// When the boolean extra "from" is true, the screen just closes. Otherwise it opens the
		// class WTClassReflex.Class returns for the comment list, passing along the same extras.
		if(bd!=null && bd.getBoolean("from")){
			this.finish();
		}else{
			Intent intent = new Intent(SpotCommentEditActivity.this, WTClassReflex.Class("SpotCommentListActivity", SpotCommentListActivity.class));
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			this.finish();
		}
		// The calls to finish() do not stop this method, so the refresh flags are always set.
		WTSettings.instance().setSpotInfoActivityRefresh(true);
		WTSettings.instance().setUserHomeActivityRefresh(true);
		WTSettings.instance().setTabCommentActivityNeedRefresh(true);
	}
	
	@Override
	protected void onOtherNaviButtonEvent(View view) {
		// Only the two Weibo checkboxes are expected here, because of the cast. An unauthorized
		// tap unticks the box and starts authorization: Sina through WeiboManager, whose result
		// comes back through the delegate callbacks below, and QQ through QQAuthorizeActivity,
		// whose result returns to onActivityResult with request code 111111.
		CheckBox checkBox = (CheckBox)view;
		if (!WTSettings.instance().isSinaAuthorized() &&
			view.getId() == R.id.sinaWeibo) {
			checkBox.setChecked(false);
			WeiboManager.AuthorizeWeibo(this, WeiboManager.AuthorizedWeiboType.AuthorizedWeibo_SinaType);
		} else if (!WTSettings.instance().isTencentAuthorized() &&
			view.getId() == R.id.qqWeibo) {
			checkBox.setChecked(false);
			startActivityForResult(new Intent(this, QQAuthorizeActivity.class), 111111);
		}
	}
	@Override
	public void onWeiboAuthorizedSuccess(WeiboManager.AuthorizedWeiboType type) {
		// The checkboxes are re-read from settings first, so a successful authorization shows as
		// ticked; the toast names Sina whatever type is passed in.
		initWeiboSettingView();
		Toast.makeText(this, "新浪微博认证成功！" , Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboAuthorizedError(WeiboManager.AuthorizedWeiboType type, String errString) {
		initWeiboSettingView();
		Toast.makeText(this, "新浪微博认证失败！" , Toast.LENGTH_SHORT).show();
	}
	
}
