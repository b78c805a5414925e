/*
 * Robolectric shadows that hand TabHost.setup and Activity.getParent back to the framework's own
 * code through reflector @Direct calls, so tabs hosted by a LocalActivityManager are created and
 * parented as on a device. setup first gives the host an indicator layout when none is set, then
 * runs the real method.
 */
package com.welsafen;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Takes the place of Robolectric's TabHost shadow, which only records tabs, so that the real
 * TabHost starts each tab's activity through the LocalActivityManager as on a device. The host
 * leaves the indicator layout unset; the platform's own is given.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@RealObject
	TabHost realTabHost;

	@Implementation
	protected void setup(LocalActivityManager activityGroup) {
		// A field value of 0 means no layout has been chosen. A layout that is already set is
		// kept, and the id is filled in before the real setup runs.
		if ((Integer) ReflectionHelpers.getField(realTabHost, "mTabLayoutId") == 0) {
			ReflectionHelpers.setField(realTabHost, "mTabLayoutId", com.android.internal.R.layout.tab_indicator_holo);
		}
		// The @Direct call runs TabHost's own setup rather than this shadow's, which would
		// otherwise call itself again.
		reflector(TabHostReflector.class, realTabHost).setup(activityGroup);
	}

	@ForType(TabHost.class)
	interface TabHostReflector {
		@Direct
		void setup(LocalActivityManager activityGroup);
	}

	/** Activities answer getParent() with the group that LocalActivityManager attached them to. */
	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		Activity realActivity;

		@Implementation
		protected Activity getParent() {
			// Same pattern: the framework's getParent is reached directly, bypassing
			// ShadowActivity's version.
			return reflector(ActivityReflector.class, realActivity).getParent();
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		Activity getParent();
	}

	/** The same for TabActivity and ActivityGroup, so that they hold their real tab host and children. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealParentActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	/** The same for its tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
