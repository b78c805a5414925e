/* Stand-in for PanoramaGL's PLCamera (com.android.panoramagl): keeps the field-of-view range it is given.
   Not the real SDK. */
package com.android.panoramagl;

import com.android.panoramagl.structs.PLRange;

public class PLCamera {

	private PLRange fovRange;

	/**
	 * The range is stored and never read, so nothing is clamped to it as in PanoramaGL.
	 */
	public void setFovRange(PLRange range) {
		fovRange = range;
	}
}
