/*
 * Robolectric tests for the tab root and the grid home inside it, using AppTest's server, settle,
 * waitFor and rows. start builds the root and lets its startup work finish; tab clicks a tab
 * button and returns the activity the root's local activity manager now shows. The tests cover tab
 * contents, the prompt before leaving, auto-login from saved credentials, tab and image button
 * styling, an unreachable server, and the grid's child screens with back handling.
 */
package com.welsafen.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welsafen.AppTest;
import com.welsafen.R;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.TabButtonLayout;
import com.welsafen.views.WTImageButtonEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 the tab root and J3 the grid home, as the manifest's launcher entry starts them. */
public class TabRootTest extends AppTest {
	private TabNexusActivity start() throws Exception {
		// The root is built anew on each call, so a test can start it again after changing
		// settings.
		TabNexusActivity root = Robolectric.buildActivity(TabNexusActivity.class).setup().get();
		settle();
		return root;
	}

	private Activity tab(TabNexusActivity root, int button) throws Exception {
		root.findViewById(button).performClick();
		settle();
		return root.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void tabsShowTheirScreensWithTheServersData() throws Exception {
		final TabNexusActivity root = start();
		assertTrue(texts(root.getWindow().getDecorView()).contains("美食"));

		final Activity signed = tab(root, R.id.signed_tabbutton);
		// Tab screens load asynchronously, so their rows are polled.
		waitFor(() -> rows(signed).contains("断桥残雪"));
		assertTrue(signed instanceof SignedHomeActivity);

		final Activity comments = tab(root, R.id.comment_tabbutton);
		waitFor(() -> rows(comments).contains("春天的苏堤最美。"));

		Activity more = tab(root, R.id.more_tabbutton);
		assertTrue(more instanceof MoreTabActivity);

		// Logged out, the member tab asks for login first.
		tab(root, R.id.userhome_tabbutton);
		// With no member logged in, the member tab starts the login screen from the root instead
		// of showing its own screen.
		Intent login = shadowOf((Activity) root).getNextStartedActivity();
		assertEquals(LoginOrRegisterActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		TabNexusActivity root = start();
		// Back goes to onKeyDown directly; the root shows a prompt and stays open until the
		// positive button is clicked.
		root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing() && !root.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(root.isFinishing());
	}

	@Test
	public void savedCredentialsLogTheMemberInAndAWrongPasswordDoesNot() throws Exception {
		WTSettings.instance().setUserName("13800000002");
		WTSettings.instance().setPassWord("wrong");
		start();
		// A wrong saved password leaves memberId at -1 after startup.
		assertEquals(-1, WTSettings.instance().memberId());

		WTSettings.instance().setPassWord("secret2");
		start();
		// Login runs asynchronously, hence the wait for member 2.
		waitFor(() -> WTSettings.instance().memberId() == 2);

		// With auto-login turned off, the saved credentials no longer log the member in.
		WTSettings.instance().setMemberId(-1);
		WTSettings.instance().setIsAutoLogin(false);
		start();
		assertEquals(-1, WTSettings.instance().memberId());
	}

	@Test
	public void aSelectedTabBrightensItsTitleAndAPressedImageButtonDarkensOnlyItself() throws Exception {
		TabNexusActivity root = start();
		TabButtonLayout more = (TabButtonLayout) root.findViewById(R.id.more_tabbutton);
		TextView title = (TextView) more.getChildAt(1);
		title.setTextColor(0xFF808080);
		// The title's gray is set before registering so deSelect has a color to restore.
		more.registerTextView(title);
		more.select();
		// select turns the registered title white, and deSelect puts back the color it had.
		assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
		more.deSelect();
		assertEquals(0xFF808080, title.getCurrentTextColor());

		// Both buttons use the same image resource, so a tint leaking through a shared drawable
		// would show on the other one too.
		WTImageButtonEx pressed = new WTImageButtonEx(root), other = new WTImageButtonEx(root);
		pressed.setImageResource(R.drawable.icon_tab_gridmain);
		other.setImageResource(R.drawable.icon_tab_gridmain);
		long t = SystemClock.uptimeMillis();
		// A down event alone is enough to apply the pressed tint.
		pressed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(pressed.getDrawable().getColorFilter());
		assertNull(other.getDrawable().getColorFilter());
	}

	@Test
	public void aServerOutOfReachIsToldInAToast() throws Exception {
		// With the server stopped, every request fails to connect.
		server.stop();
		TabNexusActivity root = start();
		tab(root, R.id.comment_tabbutton);
		// The toast names the server's host, showing that the connection error reached the user.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1"));
	}

	@Test
	public void gridIconsOpenTheirScreensAndBackReturnsToTheGrid() throws Exception {
		TabNexusActivity root = start();
		// The grid lives inside the zone service home, one level below the root.
		ZoneServicehomeActivity home = (ZoneServicehomeActivity) root.getLocalActivityManager().getCurrentActivity();
		GridMenuActivity grid = (GridMenuActivity) home.getLocalActivityManager().getCurrentActivity();

		// Item 8 replaces the grid with the related home in the same group, and back in the group
		// brings the grid back.
		grid.onGridMenuItemClicked(8);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof RelatedHomeActivity);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof GridMenuActivity);

		// The food list starts on its own with its spot type and lists the server's food spots.
		grid = (GridMenuActivity) home.getLocalActivityManager().getCurrentActivity();
		// settle lets the restored grid lay out its cells before one is clicked.
		settle();
		View food = grid.findViewById(R.id.gridView);
		((android.widget.GridView) food).getChildAt(7).findViewById(R.id.menu_iconImg).performClick();
		// The food icon's intent carries the spot type the list starts with.
		Intent intent = shadowOf(grid).getNextStartedActivity();
		final Activity list = Robolectric.buildActivity(SpotsListActivity.class, intent).setup().get();
		waitFor(() -> rows(list).contains("楼外楼"));
		// The list is filtered by that type, so a scenic spot is absent.
		assertTrue(!rows(list).contains("断桥残雪"));
	}

	@Test
	public void backFromRecommendationsReturnsToTheGrid() throws Exception {
		TabNexusActivity root = start();
		ZoneServicehomeActivity home = (ZoneServicehomeActivity) root.getLocalActivityManager().getCurrentActivity();
		GridMenuActivity grid = (GridMenuActivity) home.getLocalActivityManager().getCurrentActivity();
		((android.widget.GridView) grid.findViewById(R.id.gridView)).getChildAt(2).findViewById(R.id.menu_iconImg).performClick();
		// The third cell starts the recommendations as a separate activity, not inside the group.
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(RecommendHomeActivity.class.getName(), intent.getComponent().getClassName());
		Activity recommend = Robolectric.buildActivity(RecommendHomeActivity.class, intent).setup().get();
		// Back finishes only the recommendations, leaving the root open and the same grid instance
		// current.
		recommend.onBackPressed();
		assertTrue(recommend.isFinishing() && !root.isFinishing());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() == grid);
	}
}
