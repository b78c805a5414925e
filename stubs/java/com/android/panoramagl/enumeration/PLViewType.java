/* Stand-in for PanoramaGL's PLViewType (com.android.panoramagl.enumeration): only the constant the app uses.
   Not the real SDK. */
package com.android.panoramagl.enumeration;

public enum PLViewType {
	PLViewTypeSpherical
}
