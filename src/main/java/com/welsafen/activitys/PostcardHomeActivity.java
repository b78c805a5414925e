/*
 * Shows a five-row menu for choosing where a postcard picture comes from, then hands the chosen
 * picture file to a messaging send screen. A tap on rows 1–3 starts the camera, the gallery picker
 * or the scenic album screen, each with its own request code (11, 10, 12). `onActivityResult`
 * turns each result into a local file path and passes it to `onPostcardPreviewEvent`. The camera
 * path uses a fixed `camera.jpg` file at the external storage root, which the capture request and
 * its result handler must both name.
 */
package com.welsafen.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norraria.imageloader.ImageLoader;
import com.welsafen.R;
import com.welsafen.adapter.WTListBaseAdapter;
import com.welsafen.adapter.WTViewHolder;
import com.welsafen.uikit.WTClassReflex;
import com.welsafen.uikit.WTSettings;
import com.welsafen.uikit.WTToolkit;

import java.io.File;

public class PostcardHomeActivity extends WTBaseListActivity
{
	/**
	 * Created when the activity instance is constructed, so the list has its adapter as soon as
	 * `onCreate` attaches it.
	 */
	WTListBaseAdapter adapter = new PostcardHomeAdapter();
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ((View)listView.getParent()).setBackgroundResource(R.drawable.postcardback);
        setTitle("明信片");
        showRightNaviButton("", false);
        
        listView.setAdapter(adapter);
        // Width fills the parent, and the height wraps to the rows, so the list is only as tall as
        // its five rows.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Five fixed rows of two kinds. Type 0 is a plain text row at positions 0 (heading) and 4
     * (footer hint). Type 1 is an inflated title/value row at positions 1–3, one per picture
     * source.
     */
    public class PostcardHomeAdapter extends WTListBaseAdapter
    {
		@Override
		public int getCount()
		{
			return 5;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return 2;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			// For example, position 2 gives type 1, and position 4 gives type 0.
			return (0==position || 4==position) ? 0 : 1;
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			// Every row reports enabled, heading and footer included; `onListItemClick` simply
			// does nothing for those indexes.
			return true;
		}
		
		@Override
		protected View createItemView(int type)
		{
			View view;
			if (type==0)
			{
				TextView textView = new TextView(inflater.getContext());
				view = textView;
				// Id 100 is the key that `initItemView` later uses to find this `TextView`, since
				// a type 0 row has no layout resource.
				textView.setId(100);
				int pd = WTToolkit.dip2px(inflater.getContext(),10);
				textView.setPadding(pd, pd, pd, pd);
			}
			else
			{
				view = inflater.inflate(R.layout.title_value, null);
				// 0x80 alpha makes the source rows half-transparent white over the postcard
				// background.
				view.setBackgroundColor(0x80ffffff);
			}
			
			return view;
		}
		
		@Override
		protected void initItemView(int position, int type, WTViewHolder viewHolder)
		{
			if (type==0)
			{
				TextView title = (TextView)viewHolder.findViewById(100);
				if (position==0)
				{
					title.setBackgroundColor(0xffffffff);
					title.setGravity(Gravity.CENTER);
					title.setText("选择明信片配图来源");
					title.setTextColor(0xffff7200);
					title.setTextSize(18);
					title.setShadowLayer(1.0f,0,2,0xeeb399);
				}
				else
				{
					title.setBackgroundColor(0xffffffff);
					title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					title.setText("在外旅游是否会惦记起平日的朋友、同事或亲人，快给他们发张明信片吧。");
					title.setTextColor(0xff959595);
					title.setTextSize(14);
				}
			}
			else
			{
				TextView title = (TextView) viewHolder.findViewById(R.id.title);
				title.setTextColor(0xff535353);
				title.setTextSize(18);
				// Position 3 is the only type 1 row left, so it falls to the last branch.
				if (1==position) title.setText("手机拍照");
				else if (2==position) title.setText("手机相册");
				else title.setText("景区图集");
			}
		}
		
		@Override
		protected void initItemViewHolder(View itemView, int type, WTViewHolder viewHolder)
		{
			if (type==0)
			{
				// A type 0 row is itself the `TextView`, so the whole view is held and found again
				// by id 100.
				viewHolder.holderView(itemView);
			}
			else
			{
				viewHolder.holderView(itemView.findViewById(R.id.title));
				viewHolder.holderView(itemView.findViewById(R.id.value));
			}
		};
    }
    
    @Override
    protected void onListItemClick(int index)
    {
    	// Indexes 1, 2 and 3 match the rows labelled in `initItemView`; any other index starts
    	// nothing.
    	if (1==index)
    	{
    		onTakePhotoEvent();
    	}
    	else if (2==index)
    	{
    		onAlbumEvent();
    	}
    	else if (3==index)
    	{
    		onZoneAlbumsEvent();
    	}
    }
    
    protected void onAlbumEvent()
    {
		// Asks for any openable image content through a chooser; the reply comes back under
		// request 10.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 10);
    }
    
    protected void onTakePhotoEvent()
    {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full image to this fixed file; the request 11 branch rebuilds the
        // same path rather than reading it from the result.
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(i, 11);
    }
    
    protected void onZoneAlbumsEvent()
    {
        // Request 12 expects the result to carry a "usePicture" string: the picture's server path,
        // whose downloaded copy is read from the image loader's disk cache.
        startActivityForResult(new Intent(this,WTClassReflex.Class("PhotosAlbumHomeActivity",PhotosAlbumHomeActivity.class)).putExtra("usePicture",new Boolean(true)),12);
    }
    
    protected void onPostcardPreviewEvent(String photoPath)
    {
    	Log.i("----",photoPath);
        // Sends the picture as a stream attachment. `NEW_TASK` starts the composer in its own
        // task.
        Intent sendMSGIntent = new Intent(Intent.ACTION_SEND);
        sendMSGIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        sendMSGIntent.putExtra("compose_mode", false);
        sendMSGIntent.putExtra("exit_on_sent", true);
        sendMSGIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(photoPath)));
        // This explicit component opens the platform messaging composer. If that package is
        // absent, the picture is sent through the system's chooser instead.
        sendMSGIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        sendMSGIntent.setType("image/png");
        try {
            startActivity(sendMSGIntent);
        } catch (ActivityNotFoundException e) {
            // With the component cleared, the system resolves any activity that accepts
            // `ACTION_SEND` for image/png and lets the user choose.
            startActivity(Intent.createChooser(sendMSGIntent.setComponent(null), null));
        }
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results need both `RESULT_OK` and non-null data, because the picked `Uri` is
		// read from `data`.
		if (10==requestCode && resultCode==RESULT_OK && null!=data)
		{
			Uri uri = data.getData();
			String [] proj={MediaStore.Images.Media.DATA};
			// The cursor is managed by the activity lifecycle. The path comes from the DATA column
			// of the first row; a provider without it, or no cursor at all, gives no path: the
			// picture is asked for again.
			Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
			int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst() || actualimagecursor.isNull(actual_image_column_index))
			{
				Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			String photoPath = actualimagecursor.getString(actual_image_column_index);
			onPostcardPreviewEvent(photoPath);
		}
		else if (11==requestCode && RESULT_OK==resultCode)
		{
		    // Same name and directory as in `onTakePhotoEvent`; renaming one without the other
		    // breaks the hand-off.
		    String filePath = new File(Environment.getExternalStorageDirectory(),"camera.jpg").getAbsolutePath();
		    if ( filePath!=null ) onPostcardPreviewEvent(filePath);
		    else Toast.makeText(this, "请重新拍照", Toast.LENGTH_SHORT).show();
		}
		else if (12==requestCode && RESULT_OK==resultCode)
		{
		    String filePath = data.getStringExtra("usePicture");
		    // The leading slash is stripped before joining, so "/a/b.jpg" becomes `DEF_URL` +
		    // "a/b.jpg", the URL whose cached file is sent.
		    onPostcardPreviewEvent(ImageLoader.getImageCache(null).getFile(WTSettings.DEF_URL + filePath.replaceFirst("^/", "")).getPath());
		}
		else
		{
			// Cancelled or failed results from any request, and unknown request codes, all end
			// here with a prompt to choose again.
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
	}
}
