/*
 * Draws a square marker bitmap whose size depends on a level, and can draw a white bold number
 * over it. In the first constructor level -1 gives 15dp, and in both constructors 0 gives 34dp, 1
 * gives 42dp and any other value gives 50dp. The bounds put the bottom-centre at the origin, so
 * the marker stands on its map point. Only the second constructor sets up the text paint, so only
 * those markers draw a number.
 */
package com.welsafen.googlemap.mapitem;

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

public final class MapMarkDrawable extends BitmapDrawable {
	
	private String indexText = "";
	private int textWidth = 0;
	/**
	 * Picks the size and text offsets; draw skips the number for negative levels.
	 */
	private int level = 1;
	/**
	 * Side of the square marker in pixels, also returned as the intrinsic width and height.
	 */
	private int wh = 0;
	private int textSize = 0;
	
	private Paint mTextPaint;

	@SuppressWarnings("unused")
	private MapMarkDrawable() {;}
	
	public MapMarkDrawable(Bitmap imgBitmap, int level) {
		super(imgBitmap);
		
		this.level = level;
		
		Context context = WelsaFenApplication.getInstance();
		wh = (level == -1) ? WTToolkit.dip2px(context, 15):
			 (level == 0 ? WTToolkit.dip2px(context, 34):
			 (level == 1 ? WTToolkit.dip2px(context, 42):WTToolkit.dip2px(context, 50)));
		// With wh = 42 the bounds are (-21, -42, 21, 0): the marker is centred above the point.
		setBounds(-wh/2, -wh, wh/2, 0);
	}
	
	public MapMarkDrawable(Bitmap imgBitmap, int level, int index) {
		super(imgBitmap);
		
		Context context = WelsaFenApplication.getInstance();
		
		int small = context.getResources().getDimensionPixelSize(R.dimen.small_font);
		int middle = context.getResources().getDimensionPixelSize(R.dimen.middle_font);
		int large = context.getResources().getDimensionPixelSize(R.dimen.large_font);
		// Level 0 uses the small font, 1 the middle font and any other level the large font.
		textSize = level == 0 ? small: level == 1 ? middle : large;
		
		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setFakeBoldText(true);
		mTextPaint.setTextSize(textSize);
		
		indexText = String.format("%d", index);
		textWidth = (int)mTextPaint.measureText(indexText);
		
		this.level = level;
		
		wh = (level == 0 ? WTToolkit.dip2px(context, 34):
			 (level == 1 ? WTToolkit.dip2px(context, 42):WTToolkit.dip2px(context, 50)));
		
		setBounds(-wh/2, -wh, wh/2, 0);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter cf) {}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		if (level >= 0) {
			Context context = WelsaFenApplication.getInstance();
			
			// Offsets per level: 2 gives 14dp and 20dp, 1 gives 12dp and 14dp, and other
			// non-negative levels give 10dp and 10dp.
			int adjustX = level == 2 ? WTToolkit.dip2px(context, 14):(level == 1 ? WTToolkit.dip2px(context, 12):WTToolkit.dip2px(context, 10));
			int adjustY = level == 2 ? WTToolkit.dip2px(context, 20):(level == 1 ? WTToolkit.dip2px(context, 14):WTToolkit.dip2px(context, 10));
			
			if (mTextPaint != null && indexText != null) {
				Rect bounds = getBounds();
				// Take bounds (-21, -42, 21, 0), adjustX 24, textWidth 20, adjustY 28 and textSize
				// 30. Then x = (21-21-24-20)/2 = -22 and the baseline is y = (0-42+28-30)/2 = -22.
				canvas.drawText(indexText, (bounds.right + bounds.left - adjustX - textWidth)/2, (bounds.bottom + bounds.top + adjustY - textSize)/2, mTextPaint);
			}
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return wh;
	}

	@Override
	public int getIntrinsicWidth() {
		return wh;
	}
}
