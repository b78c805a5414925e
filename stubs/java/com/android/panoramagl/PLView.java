/* Stand-in for PanoramaGL's PLView (com.android.panoramagl): an Activity whose renderer is a plain View
   that draws the current texture's bitmap scaled to fit. No OpenGL; not the real SDK. */
package com.android.panoramagl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.android.panoramagl.enumeration.PLViewType;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PLView extends Activity {

	protected View renderer;

	private final PLCamera camera = new PLCamera();
	private final List<PLTexture> textures = new ArrayList<PLTexture>();
	private PLViewType type;
	private boolean deviceOrientationEnabled;
	private boolean accelerometerEnabled;
	private boolean accelerometerLeftRightEnabled;
	private boolean accelerometerUpDownEnabled;
	private boolean scrollingEnabled;
	private boolean inertiaEnabled;
	private boolean onlyXDirection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderer = new View(this) {
			private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

			@Override
			protected void onDraw(Canvas canvas) {
				if (textures.isEmpty())
					return;
				Bitmap bitmap = textures.get(0).getImage();
				if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
					return;
				float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
				int w = Math.round(bitmap.getWidth() * scale);
				int h = Math.round(bitmap.getHeight() * scale);
				int left = (getWidth() - w) / 2;
				int top = (getHeight() - h) / 2;
				canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), paint);
			}
		};
		setContentView(renderer);
		// There is no GL context here: the callback comes once, with null.
		onGLContextCreated(null);
	}

	protected void onGLContextCreated(GL10 gl) {
	}

	/**
	 * These flags are stored and never read, so sensors, scrolling and inertia don't move this
	 * view as they do in PanoramaGL.
	 */
	public void setDeviceOrientationEnabled(boolean enabled) {
		deviceOrientationEnabled = enabled;
	}

	public void setAccelerometerEnabled(boolean enabled) {
		accelerometerEnabled = enabled;
	}

	public void setAccelerometerLeftRightEnabled(boolean enabled) {
		accelerometerLeftRightEnabled = enabled;
	}

	public void setAccelerometerUpDownEnabled(boolean enabled) {
		accelerometerUpDownEnabled = enabled;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	public void setInertiaEnabled(boolean enabled) {
		inertiaEnabled = enabled;
	}

	public void setOnlyXDirection(boolean enabled) {
		onlyXDirection = enabled;
	}

	public PLCamera getCamera() {
		return camera;
	}

	/**
	 * The type is stored but never used; the image always shows flat here, never on a sphere.
	 */
	public void setType(PLViewType type) {
		this.type = type;
	}

	public void removeAllTextures() {
		textures.clear();
	}

	public void addTextureAndRelease(PLTexture texture) {
		textures.add(texture);
	}

	public void drawView() {
		renderer.invalidate();
	}
}
