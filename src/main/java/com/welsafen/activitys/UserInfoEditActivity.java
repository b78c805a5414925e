/*
 * Lets the member edit a nickname, sex, up to seven labels and a head picture, then posts them all
 * in one save request. Starting values come from the launching Intent. The head picture is chosen
 * from the gallery or taken with the camera and passed to a square crop. The cropped bitmap is
 * saved to a temporary file whose path goes with the save request. labels mirrors the visible
 * label rows. Add and delete keep those rows packed at the front of labelLayouts, so labels.size()
 * serves as the index of the next free row. A successful save flags the user home screen for
 * refresh and closes the activity.
 */
package com.welsafen.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.R;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoEditActivity extends WTBaseActivity{
	
	ImageView headView ;
	
	/**
	 * Head picture address from the Intent; the image loader shows default_header in its place as
	 * the fallback drawable.
	 */
	String hearUrl = null ;
	String nickName = null ;
	Boolean isMale = true ;
	String[] tags = null ;
	
	/**
	 * The seven label rows in display order; the limit of seven used throughout matches this
	 * length.
	 */
	int[] labelLayouts = {R.id.labelLayout1,R.id.labelLayout2,R.id.labelLayout3,R.id.labelLayout4,R.id.labelLayout5,R.id.labelLayout6,R.id.labelLayout7};
	ArrayList<Object> labels = new ArrayList<Object> () ;

	/**
	 * Path of the saved cropped head picture; it stays null unless a crop finishes, and is sent as
	 * it is with the save request.
	 */
	String uploadPicPath = null ;
	
	static final int PHOTO_REQUEST_TAKEGALLERY = 1;// 选择图片  
	static final int CAMERA_WITH_DATA = 2;// 拍照
	static final int PHOTO_REQUEST_CUT = 3;// 结果  
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.user_info_edit);
		
        showRightNaviButton("保存", true);
		setTitle("编辑个人资料") ;
        
		hearUrl = this.getIntent().getStringExtra("hearUrl") ;
        nickName = this.getIntent().getStringExtra("nickName") ;
        isMale = this.getIntent().getBooleanExtra("isMale", true) ;
        String tagsStr = this.getIntent().getStringExtra("tags") ;
        if(tagsStr != null){
        	// The bar is escaped because split takes a regular expression; "run|read" gives two
        	// labels.
        	tags = tagsStr.split("\\|") ;
        }
        
        View userHeadEdit  = findViewById(R.id.userHeadEdit) ;
        View image = userHeadEdit.findViewById(R.id.imageBoard) ;
        image.setBackgroundResource(R.drawable.image_frame) ;

        Drawable defaultDraible = getResources().getDrawable(R.drawable.default_header) ;
        headView = (ImageView)userHeadEdit.findViewById(R.id.image) ;
        imageLoader.loadImage(hearUrl,headView ,null, defaultDraible);

        TextView lblTitle = (TextView)userHeadEdit.findViewById(R.id.title) ;
        lblTitle.setText("设置头像") ;
        
        
        View nickEdit = findViewById(R.id.nickEdit) ;
        lblTitle = (TextView)nickEdit.findViewById(R.id.title) ;
        lblTitle.setText("昵称") ;
        
        if(nickName != null){
        	((EditText)nickEdit.findViewById(R.id.editValue)).setText(nickName) ;
        }
        
        
        
        int curLinearLayoutIndex = 0 ;
        if(tags != null){
	        for(String item : tags){
	        	// Tags past the seventh are dropped, since there are only seven rows.
	        	if(curLinearLayoutIndex >= 7){
	        		break ;
	        	}
	        	labels.add(item) ;
	        	findViewById(labelLayouts[curLinearLayoutIndex]).setVisibility(View.VISIBLE) ;
	        	
	        	// The index is bumped after the row is shown, so the next tag fills the next row.
	        	EditText labelEdit = (EditText)findViewById(labelLayouts[curLinearLayoutIndex++]).findViewById(R.id.labelEdit).findViewById(R.id.editValue) ;
	        	labelEdit.setText(item) ;
	        }
        }
        
        
        ((RadioButton)findViewById(R.id.radio0)).setChecked(isMale) ;
        
        RadioGroup group =(RadioGroup)findViewById(R.id.radioGroup1);
        
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				
				// Any checked id other than radio0 counts as not male.
				if(R.id.radio0 == checkedId){
					isMale = true ;
				}
				else{
					isMale = false ;
				}
				
			}
		}) ;
    }
    
    
	@Override
	protected void onRightNaviButtonEvent() {
		
    	String nickName = ((EditText)findViewById(R.id.nickEdit).findViewById(R.id.editValue)).getText().toString() ;
    	
		// getText().toString() does not return null, so in practice this rejects an empty
		// nickname.
		if(nickName == null || nickName.length() <= 0){
		
			Toast.makeText(this, "昵称不能为空！" , Toast.LENGTH_SHORT).show() ;
			return ;
		}
		
        Map<String, Object> requestData = new HashMap<String, Object>();


		// Sex is sent as 0 for male and 2 otherwise.
		requestData.put("sex", new Integer(isMale? 0 : 2)) ;

    	requestData.put("nickName", nickName) ;
		
    	requestData.put("memberId", new Integer(WTSettings.instance().memberId())) ;
    	
    	// labels is rebuilt from the rows on screen, so text typed since the last add or delete is
    	// picked up; empty rows are sent as empty strings.
    	labels.clear() ;
    	for(int i=0;i<7;i++){
    		if(findViewById(labelLayouts[i]).isShown()){
    			labels.add(((EditText)findViewById(labelLayouts[i]).findViewById(R.id.labelEdit).findViewById(R.id.editValue)).getText().toString()) ;
    		}
    	}
		
    	requestData.put("labels", labels) ;
    	
        
        // uploadPicPath is null when no new head picture was cropped.
        postRequest(0, "mobile/Membermobile/editMemberInfo", requestData, uploadPicPath) ;
	}
	
    @Override
    protected void onResponsSuccess(int actionTag,Map<String, Object> resData) {
    	
    	WTSettings.instance().setUserHomeActivityRefresh(true) ;
    	
        finish() ;
    }
    
    
	public void onUserHeaderEdit(View button){

		CharSequence[] items={"相册","相机"} ;
		
		new AlertDialog.Builder(inflater.getContext())
        .setTitle("选择图片来源")
        .setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Item 0 is the gallery and item 1 the camera, in the order of items.
                    	if(which == 0){
                    		 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
                    		 intent.addCategory(Intent.CATEGORY_OPENABLE);  
                    		 intent.setType("image/*");  
                    		 startActivityForResult(Intent.createChooser(intent,"选择图片"), PHOTO_REQUEST_TAKEGALLERY);  
                    	}
                    	else{
            				// 调用系统相机拍照  
            				Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
            				// 下面这句指定调用相机拍照后的照片存储的路径  
            				it.putExtra(MediaStore.EXTRA_OUTPUT,  
            						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));  
            				// The camera writes to camera.jpg at the external storage root, and
            				// onActivityResult reads that same path, so the two must stay in step.
            				startActivityForResult(it, CAMERA_WITH_DATA);  
                    	}
                    }
                })
        .create().show();
	}
	
	public void onUserLabelAdd(View button){
		if(labels.size() >= 7){
			Toast.makeText(this, "最多7个标签", Toast.LENGTH_SHORT).show() ;
		}
		else{
			// Example: with three labels, the fourth row (index 3) is shown and cleared. The empty
			// placeholder keeps labels.size() equal to the number of shown rows.
			findViewById(labelLayouts[labels.size()]).setVisibility(View.VISIBLE) ;
			EditText labelEdit = (EditText)findViewById(labelLayouts[labels.size()]).findViewById(R.id.labelEdit).findViewById(R.id.editValue) ;
			labelEdit.setText("") ;
			labelEdit.setFocusableInTouchMode(true);
			labelEdit.requestFocus() ;
			
			labels.add("") ;
		}
	}
	
	public void onLabelDelete(View button){
		 // The delete button sits two levels below its label row, so its grandparent is the row
		 // hidden here.
		 View layout = (View)button.getParent().getParent();
		 layout.setVisibility(View.GONE) ;
		 
		 // The hidden row now fails isShown, so labels collects only the remaining values, in row
		 // order.
		 labels.clear() ;
		 for(int i=0;i<7;i++){
			 if(findViewById(labelLayouts[i]).isShown()){
				 labels.add(((EditText)findViewById(labelLayouts[i]).findViewById(R.id.labelEdit).findViewById(R.id.editValue)).getText().toString()) ;
			 }
		 }
	    	
		 // Rewrites the rows to close the gap. Example: rows a, b, c with b deleted become a and
		 // c, and the third row is hidden and cleared.
		 for(int i=0;i<labels.size();i++){	
			 findViewById(labelLayouts[i]).setVisibility(View.VISIBLE) ;
			 ((EditText)findViewById(labelLayouts[i]).findViewById(R.id.labelEdit).findViewById(R.id.editValue)).setText(labels.get(i).toString()) ;
		 }
		 for(int i=labels.size();i<7;i++){	
			 findViewById(labelLayouts[i]).setVisibility(View.GONE) ;
			 ((EditText)findViewById(labelLayouts[i]).findViewById(R.id.labelEdit).findViewById(R.id.editValue)).setText("") ;
		 }
	 }

	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 64x64 result returned inside the result Intent, since
		// return-data is set.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		// Only an OK result from one of the three request codes proceeds; everything else falls to
		// the final prompt.
		if (PHOTO_REQUEST_TAKEGALLERY == requestCode && resultCode == Activity.RESULT_OK) {
			Uri u = data.getData();
			String[] proj = {MediaStore.Images.Media.DATA};

			// Resolves the gallery content Uri to a file path through the DATA column, so the crop
			// gets a file Uri. A provider without it, or no cursor at all, gives no path: the
			// picture is asked for again.
			Cursor actualimagecursor = managedQuery(u,proj,null,null,null);
			// A null cursor maps to -1 here, so the single check below covers both no cursor and
			// no DATA column.
			int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst() || actualimagecursor.isNull(actual_image_column_index)) {
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show() ;
				return;
			}
			String img_path = actualimagecursor.getString(actual_image_column_index);
			File file = new File(img_path);
			startPhotoZoom(Uri.fromFile(file));
		}
		else if (CAMERA_WITH_DATA==requestCode && resultCode == Activity.RESULT_OK){
			File picture = new File(Environment.getExternalStorageDirectory(),"camera.jpg");
			// The same fixed path the camera was told to write to.
			startPhotoZoom(Uri.fromFile(new File(picture.getAbsolutePath())));
		}
		else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped bitmap arrives under "data" because return-data was set in
				// startPhotoZoom.
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				Drawable drawable = new BitmapDrawable(photo);
				headView.setImageDrawable(drawable);
				
				// Saving to a temporary file gives the save request a path to upload.
				uploadPicPath = WTToolkit.saveTempBitmap(photo) ;
			}

		}
		else{
			// A cancelled or failed result from any of the three requests ends here with a prompt
			// to choose a picture again.
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show() ;
		}
    }
}
