/*
 * Drives the slide root and a connectivity change under Robolectric. start() builds
 * SlideUIActivity, finds the embedded centre page and its item flow, and waits for four items. The
 * tests then tap title buttons and menu rows, swipe the flow, and read started intents, dialogs,
 * toasts, container positions and drawn pixels. The fields always describe the latest launch,
 * since each start() replaces them. The last test checks that a connectivity broadcast copies the
 * system proxy into BetterHttp's static proxy field.
 */
package com.welsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norraria.http.BetterHttp;
import com.welsafen.activitys.CommentHomeActivity;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.slidelayout.SlideUIActivity;
import com.welsafen.uikit.WTSettings;
import com.welsafen.viewflow.ViewFlow;

import java.time.Duration;

import org.apache.http.HttpHost;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J2 (the slide root: SlideUIActivity with its menus and centre page) and J43 (connectivity changes). */
public class SlideRootTest extends AppTest {
	private SlideUIActivity slide;
	private Activity centre;
	private ViewFlow flow;

	/** Starts the root as the launcher does and waits for the centre page's items (never destroyed: onDestroy exits). */
	private void start() throws Exception {
		slide = Robolectric.buildActivity(SlideUIActivity.class).setup().get();
		// each page is an embedded window: its views are found through its activity
		centre = slide.getLocalActivityManager().getActivity("centerMenu");
		flow = (ViewFlow) centre.findViewById(R.id.viewflow);
		// The wait ends only once the flow holds exactly four items.
		waitFor(() -> flow.getChildCount() == 4);
	}

	private void animate() {
		// Advances the main looper's clock by 500 ms so slide and scroll animations run to their
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private View center() {
		// The container's left edge tells the menu state: 0 when closed, positive with the left
		// menu open, negative with the right one.
		return slide.findViewById(R.id.centerContainer);
	}

	private void tapRow(String menu, int position) {
		ListView list = (ListView) slide.getLocalActivityManager().getActivity(menu).findViewById(android.R.id.list);
		// Uses a laid-out child, so the position must be on screen. The position also serves as
		// the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static Intent started() {
		// Reads and removes the next intent started through the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void centrePageShowsTheRecommendedItemsAndBackAsksFirst() throws Exception {
		start();
		for (int i = 0; i < 4; i++) {
			final View item = flow.getChildAt(i);
			// An item's progress view goes GONE once its content has loaded, and all four items
			// are awaited before tapping.
			waitFor(() -> item.findViewById(R.id.progress).getVisibility() == View.GONE);
		}
		// the first item is the recommended spot
		flow.getChildAt(0).performClick();
		Intent intent = started();
		assertEquals(SpotInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("spotId"));

		// Back shows a confirmation instead of finishing the root.
		slide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您要退出吗？", shadowOf(dialog).getMessage().toString());
		assertFalse(slide.isFinishing());
	}

	@Test
	public void centrePageKeepsTheLastItemsWhenTheServerIsDown() throws Exception {
		start();
		server.stop();
		start(); // the next launch shows the stored reply, and the failed request leaves it
		settle();
		// The failed connection's message reaches a toast, while the flow keeps its four items.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
		assertEquals(4, flow.getChildCount());
	}

	@Test
	public void titleButtonsSlideTheMenusOpen() throws Exception {
		start();
		centre.findViewById(R.id.leftBtn).performClick();
		animate();
		assertTrue(center().getLeft() > 0);
		assertEquals(View.VISIBLE, slide.findViewById(R.id.leftContainer).getVisibility());
		assertEquals(View.GONE, slide.findViewById(R.id.rightContainer).getVisibility());

		tapRow("leftMenu", 0); // 首页 closes the menu
		animate();
		assertEquals(0, center().getLeft());

		centre.findViewById(R.id.rightBtn).performClick();
		animate();
		assertTrue(center().getLeft() < 0);
		assertEquals(View.VISIBLE, slide.findViewById(R.id.rightContainer).getVisibility());
		assertEquals(View.GONE, slide.findViewById(R.id.leftContainer).getVisibility());
	}

	@Test
	public void menuRowsStartTheirScreens() throws Exception {
		start();
		centre.findViewById(R.id.leftBtn).performClick();
		animate();
		tapRow("leftMenu", 2); // 游客点评
		assertEquals(CommentHomeActivity.class.getName(), started().getComponent().getClassName());

		tapRow("leftMenu", 0); // 首页 closes the menu
		animate();
		centre.findViewById(R.id.rightBtn).performClick();
		animate();
		tapRow("rightMenu", 0); // 餐饮美食
		Intent intent = started();
		assertEquals(SpotsListActivity.class.getName(), intent.getComponent().getClassName());
		// The food row passes type 2 as the first entry of types, together with zone 1.
		assertEquals(2, intent.getIntArrayExtra("types")[0]);
		assertEquals(1, intent.getIntExtra("zoneId", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void swipingTheItemsMovesTheIndicator() throws Exception {
		start();
		View indicator = centre.findViewById(R.id.viewflowindic);
		// Before any swipe, circle 0 is the white one.
		assertEquals(Color.WHITE, indicatorPixel(indicator, 0));

		int[] at = new int[2];
		flow.getLocationOnScreen(at);
		// Touches go to the decor view at the flow's vertical middle in screen coordinates, so the
		// slide layout sees them before the flow does.
		float y = at[1] + flow.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		View decor = slide.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 250, y, 0));
		for (int i = 1; i <= 4; i++) {
			// The finger moves left 50 px every 10 ms, from x 250 to 50 within 50 ms, and the
			// gesture ends on the next page.
			decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 250 - 50 * i, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, y, 0));
		animate();

		// A scroll of exactly one flow width means page 1 is showing.
		assertEquals(flow.getWidth(), flow.getScrollX());
		assertEquals(Color.WHITE, indicatorPixel(indicator, 1));
		assertEquals(0, center().getLeft()); // the swipe moved the items, not the centre page
	}

	/** The colour at the middle of the indicator's circle i (sm_center: 6dp padding, 5dp radius). */
	private static int indicatorPixel(View indicator, int i) {
		Bitmap bmp = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bmp));
		float dp = indicator.getResources().getDisplayMetrics().density;
		// Circle i's centre lies (6 + 5 + 15·i) dp across and 11 dp down. For circle 1 at density
		// 2, that is pixel (52, 22).
		return bmp.getPixel((int) ((6 + 5 + 15 * i) * dp), (int) ((6 + 5) * dp));
	}

	@Test
	public void centrePageLogsInWithSavedCredentials() throws Exception {
		WTSettings.instance().setUserName("lin@example.com");
		WTSettings.instance().setPassWord("secret1");
		start();
		// Saved credentials make the launch log in, and the stub answers with member 1.
		waitFor(() -> WTSettings.instance().memberId() == 1);
	}

	@Test
	public void connectivityChangeTakesTheSystemProxy() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The shadow reports this proxy for the active network.
		shadowOf(cm).setProxyForNetwork(cm.getActiveNetwork(), ProxyInfo.buildDirectProxy("proxy.example", 3128));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast to the app's receiver before the static field is read.
		shadowOf(Looper.getMainLooper()).idle();
		HttpHost proxy = ReflectionHelpers.getStaticField(BetterHttp.class, "proxy");
		assertEquals("proxy.example:3128", proxy.toHostString());
	}
}
