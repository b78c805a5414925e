/*
 * Configures a spherical panorama view once the parent has set up its GL context, leaving only
 * left-right accelerometer motion, scrolling and inertia enabled and limiting the camera's field
 * of view to 0–1.
 */
package com.android.panoramagl.hellopanorama;

import android.util.Log;

import com.android.panoramagl.PLView;
import com.android.panoramagl.enumeration.PLViewType;
import com.android.panoramagl.structs.PLRange;

import javax.microedition.khronos.opengles.GL10;

public class HelloPanorama extends PLView
{
	//方法:onGLContextCreated, 声明:GL上下文创建时调用,设置相机视角,传感器等
	@Override
	protected void onGLContextCreated(GL10 gl)
	{
		super.onGLContextCreated(gl);
		try 
			{
				setDeviceOrientationEnabled(false);
				setAccelerometerEnabled(false);
				setAccelerometerLeftRightEnabled(true);
				setAccelerometerUpDownEnabled(false);
				setScrollingEnabled(true);
				setInertiaEnabled(true);
				getCamera().setFovRange(PLRange.PLRangeMake(0.0f, 1.0f));
				setType(PLViewType.PLViewTypeSpherical);
			}
			catch(Throwable ex)
			{
				// Errors are only logged, so settings applied before a failure stay in effect.
				Log.e("HelloPanorama::onGLContextCreated", "Error:" + ex.getMessage());
			}
	}
}
