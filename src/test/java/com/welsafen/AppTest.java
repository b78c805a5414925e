/*
 * Base class of all the app's tests. Before every test it puts Robolectric's SDK-sandbox flag in
 * place, clears the app's singletons, starts a new AppServer and points WTSettings.DEF_URL at the
 * address it returns; after every test it stops that server. The static helpers work on
 * Robolectric's main looper: waitFor idles it until a condition holds, settle idles it for a fixed
 * while, and rows and texts read back what a screen shows. A test has to call waitFor or settle
 * after starting requests, because their replies are handled only while the main looper is idled.
 */
package com.welsafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.appserver.AppServer;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTProgressDialog;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: the stub server on 127.0.0.1, with WTSettings.DEF_URL pointed at it. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	/**
	 * Replaced before every test, so rows that one test inserts are not seen by the next.
	 */
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		// The host's part for ActivityGroup and TabActivity: LocalActivityManager launches through
		// ActivityThread.startActivityNow, whose SDK-sandbox check Robolectric can't answer.
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				(com.android.sdksandbox.flags.FeatureFlags) ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS"));
		// The fake is built on the current flags, so every other flag keeps its value and only
		// this one is turned off.
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Installing the fake in the static field makes later flag reads go through it.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		// The app's process-wide singletons: each test starts from this application's settings and
		// location service, and without a loading dialog left on an earlier test's window.
		ReflectionHelpers.setStaticField(WTSettings.class, "instance", null);
		ReflectionHelpers.setStaticField(WTLocationUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(WTProgressDialog.class, "dialog", null);
		// Runs on the freshly cleared instance, with the Robolectric application as its context.
		WTSettings.instance().Initialized(RuntimeEnvironment.getApplication());
		server = new AppServer();
		// Assigned after the settings are initialized, so every request a screen makes goes to
		// this test's server.
		WTSettings.DEF_URL = server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the replies of the app's requests have been handled). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A deadline of 10 seconds; the condition is checked before any sleep, so a condition that
		// already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The sleep gives worker threads time to reply; idle then runs whatever they have
			// posted to the main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the requests that are under way come back and be handled. */
	public static void settle() throws Exception {
		// 25 rounds of 20 ms, at least half a second with no condition, for cases where nothing
		// observable can be waited for (for example checking that something did not happen).
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The rows of a list screen's adapter, as text (also those scrolled out of sight). */
	public static String rows(Activity activity) {
		// Reads the adapter rather than the child views, so rows that are not laid out are
		// included too.
		ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		StringBuilder rows = new StringBuilder();
		// A null adapter stops the loop at once and gives an empty string; each item's toString
		// becomes one line.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.append(adapter.getItem(i)).append('\n');
		}
		return rows.toString();
	}

	/** The texts of the shown TextViews below a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; the walk is depth-first, a parent's text before its
		// children's.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
