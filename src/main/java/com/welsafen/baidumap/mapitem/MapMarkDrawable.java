/*
 * A square map-marker bitmap whose bounds put the image's bottom centre on the anchor point,
 * optionally with a white bold number drawn over it. The level (-1 to 2) picks the marker size
 * and, when numbered, the font size and text offsets. Only the three-argument constructor creates
 * the paint and text, so markers built with the two-argument constructor draw the bitmap alone.
 * Sizes come from dimension resources and dip2px through the application context.
 */
package com.welsafen.baidumap.mapitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.welsafen.R;
import com.welsafen.activitys.WelsaFenApplication;
import com.welsafen.uikit.WTToolkit;

public final class MapMarkDrawable extends BitmapDrawable 
{	
	private MapMarkDrawable() {
	}
	
	@Override
	public int getOpacity() {
		// Alpha and colour filter changes are ignored, so the drawable always reports itself as
		// opaque.
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public void draw(Canvas canvas) {
		
		super.draw(canvas);

		// Level -1 markers skip the text step. Larger levels shift the number further left and
		// down.
		if (level >= 0) {
			Context context = WelsaFenApplication.getInstance();
			int offsetX ;
			if(level == 2)
				offsetX = WTToolkit.dip2px(context, 14);
			else if (level == 1)
				offsetX = WTToolkit.dip2px(context, 12);
			else 
				offsetX = WTToolkit.dip2px(context, 10);
			
			int offsetY ;
			if(level == 2)
				offsetY = WTToolkit.dip2px(context, 24);
			else if (level == 1)
				offsetY = WTToolkit.dip2px(context, 18);
			else 
				offsetY = WTToolkit.dip2px(context, 14);
			
			if (mTextPaint != null && indexText != null) {
				Rect rect = this.getBounds();

				// Centres the text inside the bounds, then adjusts it by the offsets. Example:
				// with bounds (-21,-42,21,0), offsetX 12 px and textWidth 10, x = (21-21-12-10)/2
				// = -11.
				canvas.drawText(indexText, (rect.right + rect.left - offsetX - textWidth) / 2, (rect.bottom + rect.top + offsetY - textSize) / 2,
						mTextPaint);
			}
		}
	}

	private String indexText = "";
	private int textWidth = 0;
	private int level = 1;
	private int size = 0;
	private int textSize = 0;

	public MapMarkDrawable(Bitmap imgBitmap, int level, int index) {
		super(imgBitmap);

		Context context = WelsaFenApplication.getInstance();
		int small = context.getResources().getDimensionPixelSize(R.dimen.small_font);
		int middle = context.getResources().getDimensionPixelSize(R.dimen.middle_font);
		int large = context.getResources().getDimensionPixelSize(R.dimen.large_font);		
		
		
		// Level 0 uses the small font, level 1 the middle font, and any other level the large
		// font.
		textSize = level == 0 ? small : (level == 1 ? middle : large);
		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setTextSize(textSize);
		indexText = String.format("%d", index);
		textWidth = (int) mTextPaint.measureText(indexText);

		this.level = level;
		// The marker is 34, 42 or 50 dp square for levels 0, 1 and higher.
		size = 	level == 0 ? WTToolkit.dip2px(context, 34)
				: (level == 1 ? WTToolkit.dip2px(context, 42) : WTToolkit.dip2px(context, 50));

		// The bottom centre sits on the origin. For a size of 42 the bounds are (-21,-42,21,0).
		setBounds(-size / 2, -size, size / 2, 0);

	}

	public MapMarkDrawable(Bitmap imgBitmap, int level) {
		super(imgBitmap);
		this.level = level;

		Context context = WelsaFenApplication.getInstance();
		// Level -1 gives a 20 dp marker, and the other sizes match the numbered constructor.
		size = level == -1 ? WTToolkit.dip2px(context, 20)
				: (level == 0 ? WTToolkit.dip2px(context, 34) : (level == 1 ? WTToolkit.dip2px(
						context, 42) : WTToolkit.dip2px(context, 50)));

		setBounds(-size / 2, -size, size / 2, 0);

	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	private Paint mTextPaint;
}
