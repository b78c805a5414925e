/*
 * Drives the member flows: log in or register from the member tab, use the member home rows, edit
 * the profile, and view comments, photos, orders and coupons. Screens are built from the intents
 * the previous screen started, and login results are handed back by hand with receiveResult, so
 * the order is start tab, open login, submit, return result. The WTSettings singleton holds the
 * logged-in member checked after each step, and the server fixture from AppTest is read and seeded
 * for stored rows. tabController keeps the last tab built so a test can pause and resume it to
 * make the member home reload. Started intents are consumed from the application's queue in order,
 * one per start.
 */
package com.welsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.activitys.CouponDetailActivity;
import com.welsafen.activitys.LoginOrRegisterActivity;
import com.welsafen.activitys.TabNexusActivity;
import com.welsafen.activitys.TicketPayActivity;
import com.welsafen.activitys.UTicketHomeActivity;
import com.welsafen.activitys.UserCommentListActivity;
import com.welsafen.activitys.UserCouponListActivity;
import com.welsafen.activitys.UserHomeActivity;
import com.welsafen.activitys.UserImagesActivity;
import com.welsafen.activitys.UserImagesActivityEx;
import com.welsafen.activitys.UserInfoEditActivity;
import com.welsafen.activitys.UserSignedListActivity;
import com.welsafen.activitys.UserTicketsListActivity;
import com.welsafen.activitys.UserWantGoListActivity;
import com.welsafen.activitys.UserWeiBoSettingActivity;
import com.welsafen.R;
import com.welsafen.uikit.WTSettings;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Member jobs J12-J18: login and register from the member tab, member home, profile, comments, photos, orders, coupons. */
@Config(qualifiers = "h1000dp") // tall enough that the member home and order detail lay out all their rows
public class MemberTest extends AppTest {
	/**
	 * Set by every startTab call and overwritten by the next; the profile test uses it to pause
	 * and resume the tab.
	 */
	private ActivityController<TabNexusActivity> tabController;

	// ---- J12 login and register ----

	@Test
	public void memberTabLogsInAStoredMember() throws Exception {
		// The stored member logs in as member 1, and name and password are kept as typed.
		TabNexusActivity tab = loginFromTab("lin@example.com", "secret1");
		assertEquals(1, WTSettings.instance().memberId());
		assertEquals("lin@example.com", WTSettings.instance().userName());
		assertEquals("secret1", WTSettings.instance().passWord());
		// Tab 3 is the member tab, shown after a successful login.
		assertEquals(3, tab.getTabHost().getCurrentTab());
	}

	@Test
	public void wrongPasswordStaysLoggedOut() throws Exception {
		TabNexusActivity tab = startTab();
		LoginOrRegisterActivity login = openLogin(tab);
		// submit waits for the login screen to finish, which it does on a failed login too.
		LoginOrRegisterActivity done = submit(login, "lin@example.com", "wrong");
		returnToTab(tab, done);
		assertEquals("登录或注册失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		// -1 is the logged-out member id; the tab falls back to tab 0.
		assertEquals(-1, WTSettings.instance().memberId());
		assertEquals(0, tab.getTabHost().getCurrentTab());
	}

	@Test
	public void emptyLoginNameOrPasswordIsRefused() throws Exception {
		LoginOrRegisterActivity login = openLogin(startTab());
		// The name cell is left empty, so the first refusal names the account.
		type(login, R.id.passWordCell, "secret1");
		login.findViewById(R.id.submitButton).performClick();
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userNameCell, "lin@example.com");
		// The password is cleared only after the name is filled, so the second refusal names the
		// password.
		type(login, R.id.passWordCell, "");
		login.findViewById(R.id.submitButton).performClick();
		settle();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Neither refusal finishes the login screen.
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeringLogsTheNewMemberIn() throws Exception {
		TabNexusActivity tab = startTab();
		LoginOrRegisterActivity register = openLogin(tab);
		// The right button switches the screen to registering, which shows the nickname cell.
		register.findViewById(R.id.rightBtn).performClick();
		type(register, R.id.nickNameCell, "小周");
		// A mobile number as login name; it is stored as the new member's mobile.
		returnToTab(tab, submit(register, "13900000003", "secret3"));
		waitFor(() -> texts(tab.getWindow().getDecorView()).contains("小周"));
		// The new row is found by mobile; its loginPwd equals what was typed and its memberId
		// becomes the logged-in id.
		JSONObject member = server.first("members", "mobile", "13900000003");
		assertEquals("secret3", member.getString("loginPwd"));
		assertEquals(member.getInt("memberId"), WTSettings.instance().memberId());
		assertEquals("13900000003", WTSettings.instance().phoneNumber());
	}

	// ---- J13 member home ----

	@Test
	public void memberHomeRowsOpenTheirScreensAndLogoutClearsTheMember() throws Exception {
		TabNexusActivity tab = loginFromTab("lin@example.com", "secret1");
		UserHomeActivity home = userHome(tab);
		// Tags are shown joined by two spaces; "2条" and "1张" are the counts on the comments and
		// photos rows.
		assertTrue(texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("摄影  美食", "我的预订", "2条", "1张")));
		List<Class<?>> opened = Arrays.asList(UserSignedListActivity.class, UTicketHomeActivity.class, UserCommentListActivity.class,
				UserImagesActivityEx.class, UserWantGoListActivity.class, UserWeiBoSettingActivity.class);
		// Row positions, paired in order with the classes above; the rows not listed are not
		// tapped here.
		int[] positions = { 2, 3, 5, 6, 7, 8 };
		for (int i = 0; i < positions.length; i++) {
			assertEquals(opened.get(i).getName(), tapRow(home, positions[i]).getComponent().getClassName());
		}
		home.findViewById(R.id.rightBtn).performClick();
		// The logout confirmation is accepted through its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted by the logout runs only once the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, WTSettings.instance().memberId());
		assertNull(WTSettings.instance().userName());
		assertEquals(0, tab.getTabHost().getCurrentTab());
		tab.findViewById(R.id.userhome_tabbutton).performClick();
		// Once logged out, the member tab starts the login screen again, from the tab's own shadow
		// since it starts it for a result.
		assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf((Activity) tab).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- J14 profile ----

	@Test
	public void profileEditIsStoredAndShownAfterReopening() throws Exception {
		TabNexusActivity tab = loginFromTab("lin@example.com", "secret1");
		UserHomeActivity home = userHome(tab);
		home.findViewById(R.id.editButton).performClick();
		// next() takes the intent the edit button just started.
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, next()).setup().get();
		((EditText) edit.findViewById(R.id.nickEdit).findViewById(R.id.editValue)).setText("林林");
		// radio1 is stored as sex 2.
		edit.findViewById(R.id.radio1).performClick();
		// Adding a tag creates labelLayout3 beside the two existing tags; deleting labelLayout1
		// then removes the first, so tags go from 摄影, 美食 to 美食, 骑行.
		edit.findViewById(R.id.labelAdd).performClick();
		((EditText) edit.findViewById(R.id.labelLayout3).findViewById(R.id.editValue)).setText("骑行");
		edit.findViewById(R.id.labelLayout1).findViewById(R.id.delButton).performClick();
		// A picture from a documents provider, which gives no file path, is asked for again.
		edit.findViewById(R.id.userHeadEdit).performClick();
		// Dialog item 0; its result is a documents-provider URI that gives no file path.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/1")));
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
		// The picture: camera, then the crop's bitmap.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// The parent of the temp path must exist before the camera result is handled.
		new File(WTSettings.SD_CARD_TEMP_DIR).getParentFile().mkdirs();
		edit.findViewById(R.id.userHeadEdit).performClick();
		// Dialog item 1 starts the camera; its result carries no data, and the handler then starts
		// the crop, whose result carries the bitmap under "data".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, null);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		edit.findViewById(R.id.rightBtn).performClick();
		// The save finishes the edit screen once the server has replied.
		waitFor(edit::isFinishing);

		JSONObject member = server.first("members", "memberId", 1);
		assertEquals("林林", member.getString("nickName"));
		assertEquals(2, member.getInt("sex"));
		assertEquals("[\"美食\",\"骑行\"]", member.getJSONArray("tags").toString());
		// The uploaded face photo is looked up by the URL stored on the member row.
		assertNotNull(server.upload(member.getString("facePhotoUrl")));
		// Pausing and resuming the tab makes the member home reload and show the saved nickname
		// and tags.
		tabController.pause().resume();
		waitFor(() -> texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("林林", "美食  骑行")));
	}

	// ---- J15 own comments ----

	@Test
	public void ownCommentsShowTheServersRowsNewestFirst() throws Exception {
		UserHomeActivity home = userHome(loginFromTab("lin@example.com", "secret1"));
		// Row 5 opens the member's own comments.
		UserCommentListActivity comments = Robolectric.buildActivity(UserCommentListActivity.class, tapRow(home, 5)).setup().get();
		waitFor(() -> texts(comments.getWindow().getDecorView()).contains("我的点评(2)"));
		List<String> shown = texts(comments.getWindow().getDecorView());
		// The newer comment must be shown before the older one.
		assertTrue(shown.indexOf("春天的苏堤最美。") < shown.indexOf("雪后断桥，名不虚传。"));
		assertTrue(shown.containsAll(Arrays.asList("苏堤春晓", "断桥残雪")));
	}

	// ---- J16 photos ----

	@Test
	public void photosOpenFromMemberHomeAndPageOnNearTheEnd() throws Exception {
		// Six photos added to the one member 1 already has give 7, shown as "1 of 7".
		addPhotos(6);
		UserHomeActivity home = userHome(loginFromTab("lin@example.com", "secret1"));
		UserImagesActivityEx photos = Robolectric.buildActivity(UserImagesActivityEx.class, tapRow(home, 6)).setup().get();
		TextView title = photos.findViewById(R.id.TitleText);
		waitFor(() -> title.getText().toString().equals("1 of 7"));
		for (int i = 2; i <= 7; i++) {
			photos.findViewById(R.id.rightToolBarButton).performClick();
			// A new String per step keeps the lambda's captured value effectively final.
			String expected = i + " of 7";
			waitFor(() -> title.getText().toString().equals(expected));
		}
		// At the last photo the next button is disabled.
		assertFalse(photos.findViewById(R.id.rightToolBarButton).isEnabled());
	}

	@Test
	public void defaultPhotoViewerStepsThroughBothPages() throws Exception {
		addPhotos(6);
		loginFromTab("lin@example.com", "secret1");
		UserImagesActivity photos = Robolectric.buildActivity(UserImagesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserImagesActivity.class)).setup().get();
		TextView index = photos.findViewById(R.id.imageIndex);
		// The default viewer shows its index as "n/total".
		waitFor(() -> index.getText().toString().equals("1/7"));
		// Settling first lets the second page arrive, so the six quick clicks need no waits.
		settle();
		for (int i = 0; i < 6; i++) {
			photos.findViewById(R.id.rightToolBarButton).performClick();
		}
		assertEquals("7/7", index.getText().toString());
		assertFalse(photos.findViewById(R.id.rightToolBarButton).isEnabled());
	}

	// Steps taken while the third page is on its way ask for it again; it is added once.
	@Test
	public void defaultPhotoViewerAddsEachPageOnce() throws Exception {
		// Eleven added plus the existing photo make 12.
		addPhotos(11);
		loginFromTab("lin@example.com", "secret1");
		UserImagesActivity photos = Robolectric.buildActivity(UserImagesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserImagesActivity.class)).setup().get();
		TextView index = photos.findViewById(R.id.imageIndex);
		waitFor(() -> index.getText().toString().equals("1/12"));
		settle();
		for (int i = 0; i < 11; i++) {
			photos.findViewById(R.id.rightToolBarButton).performClick();
			if (i == 5) {
				// Settles only after the sixth click; the remaining clicks come while the next
				// page is loading, and a page added twice would raise the total past 12.
				settle();
			}
		}
		assertEquals("12/12", index.getText().toString());
		assertFalse(photos.findViewById(R.id.rightToolBarButton).isEnabled());
	}

	@Test
	public void memberWithoutPhotosIsToldSo() throws Exception {
		loginFromTab("13800000002", "secret2");
		UserImagesActivityEx photos = Robolectric.buildActivity(UserImagesActivityEx.class,
				new Intent(RuntimeEnvironment.getApplication(), UserImagesActivityEx.class)).setup().get();
		// A member with no photos sees the screen finish on its own.
		waitFor(photos::isFinishing);
		assertEquals("亲，您还没上传过图片哩！", ShadowToast.getTextOfLatestToast());
	}

	// ---- J17 orders ----

	@Test
	public void ordersListTheMembersOrdersAndOpenTheDetail() throws Exception {
		loginFromTab("lin@example.com", "secret1");
		// an older order that lists no items
		server.insert("orders", "orderId", new JSONObject().put("orderNumber", "17000000003").put("memberId", 1).put("orderType", 1)
				.put("orderStatus", 1).put("payType", 0).put("orderTotalMoney", 30).put("orderTotalSaves", 0).put("orderCode", "")
				.put("createTime", 1700000000).put("items", new JSONArray()));
		// The orders page is built with the extra UTicketHomeActivity gives it.
		UserTicketsListActivity orders = Robolectric.buildActivity(UserTicketsListActivity.class, pageIntent(UserTicketsListActivity.class)).setup().get();
		// Waiting for the inserted order's number makes sure the whole list has loaded.
		waitFor(() -> texts(orders.getWindow().getDecorView()).contains("17000000003"));
		List<String> shown = texts(orders.getWindow().getDecorView());
		// The list opens with the unpaid order's header and its item.
		assertEquals(Arrays.asList("订单号:", "17009000002", "待支付", "灵隐寺门票"), shown.subList(0, 4));
		assertTrue(shown.containsAll(Arrays.asList("已支付", "断桥白堤游览套票", "支付方式:景区现付 线上支付")));
		((ListView) orders.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		// peek leaves the intent in the queue so next() can consume it on the following line.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		TicketPayActivity pay = Robolectric.buildActivity(TicketPayActivity.class, next()).setup().get();
		// Lets the order detail load before its texts are read.
		settle();
		assertTrue(texts(pay.getWindow().getDecorView()).containsAll(Arrays.asList("订单详情", "120元（省40元）", "断桥白堤游览套票",
				"17006000001", "836201  (请妥善保管)", "断桥游客中心售票处")));
	}

	// ---- J18 coupons ----

	@Test
	public void couponSavedAfterLoginShowsInTheMembersCouponsWithItsDetail() throws Exception {
		// Saving from a coupon list's detail (canFavorites) while logged out asks for login first.
		CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CouponDetailActivity.class).putExtra("privilegeId", 2).putExtra("canFavorites", true)).setup().get();
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("周日至周四入住享八五折。"));
		// Logged out, the save button starts the login screen instead of saving.
		detail.findViewById(R.id.favoritesBtn).performClick();
		Intent loginIntent = shadowOf(detail).getNextStartedActivity();
		LoginOrRegisterActivity login = submit(Robolectric.buildActivity(LoginOrRegisterActivity.class, loginIntent).setup().get(),
				"lin@example.com", "secret1");
		// The login result goes back to the detail with the intent that started it, which makes
		// the detail retry the save.
		shadowOf(detail).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		waitFor(detail::isFinishing);
		assertEquals("优惠券收藏成功！", ShadowToast.getTextOfLatestToast());
		// The coupon's storeCount on the server went up with the save, to 13.
		assertEquals(13, server.first("coupons", "privilegeId", 2).getInt("storeCount"));

		UserCouponListActivity coupons = Robolectric.buildActivity(UserCouponListActivity.class, pageIntent(UserCouponListActivity.class)).setup().get();
		waitFor(() -> texts(coupons.getWindow().getDecorView()).contains("楼外楼九折券"));
		// Coupons are shown as name then validity, two texts per row.
		assertEquals(Arrays.asList("西湖国宾馆住宿八五折", "2023-11-01至2033-05-18", "楼外楼九折券", "2023-11-01至2033-05-18"),
				texts(coupons.getWindow().getDecorView()).subList(0, 4));
		((ListView) coupons.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		CouponDetailActivity own = Robolectric.buildActivity(CouponDetailActivity.class, next()).setup().get();
		waitFor(() -> texts(own.getWindow().getDecorView()).contains("凭券用餐享九折，酒水除外。"));
		// Opened from the member's own list, the detail hides the save button.
		assertEquals(View.GONE, own.findViewById(R.id.favoritesBtn).getVisibility());
	}

	// ---- helpers ----

	/** The host's part: the device's media provider, which the platform asks to scan the camera's output file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers the scan request with a Bundle holding the scanned path's file URI under
		 * EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The other operations answer null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private TabNexusActivity startTab() {
		// The tab is started without an intent and its controller kept for later pause and resume.
		tabController = Robolectric.buildActivity(TabNexusActivity.class).setup();
		return tabController.get();
	}

	/** Taps the member tab while logged out: the login screen it starts for result 1000. */
	private LoginOrRegisterActivity openLogin(TabNexusActivity tab) {
		tab.findViewById(R.id.userhome_tabbutton).performClick();
		// The login intent is taken from the tab's shadow because the tab starts it for a result.
		return Robolectric.buildActivity(LoginOrRegisterActivity.class, shadowOf((Activity) tab).getNextStartedActivity()).setup().get();
	}

	private static LoginOrRegisterActivity submit(LoginOrRegisterActivity login, String name, String password) throws Exception {
		// Both cells are filled before the click, so the empty-field checks pass.
		type(login, R.id.userNameCell, name);
		type(login, R.id.passWordCell, password);
		login.findViewById(R.id.submitButton).performClick();
		// Waits until the screen finishes, whether or not the login succeeded.
		waitFor(login::isFinishing);
		return login;
	}

	private static void returnToTab(TabNexusActivity tab, LoginOrRegisterActivity login) {
		// The login's own intent stands in as the request so the tab's result handler runs, with
		// the login's result code and no data.
		shadowOf((Activity) tab).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
	}

	/** From the tab root: member tab, login, back on the member tab showing the member. */
	private TabNexusActivity loginFromTab(String name, String password) throws Exception {
		TabNexusActivity tab = startTab();
		returnToTab(tab, submit(openLogin(tab), name, password));
		// The tab shows the member's nickname only once the login result has been handled.
		waitFor(() -> texts(tab.getWindow().getDecorView()).contains(WTSettings.instance().nickName()));
		return tab;
	}

	private static UserHomeActivity userHome(TabNexusActivity tab) {
		// "UserHomeTab" is the id under which the tab registers the member home child activity.
		return (UserHomeActivity) tab.getLocalActivityManager().getActivity("UserHomeTab");
	}

	private static void type(Activity activity, int cell, String text) {
		((EditText) activity.findViewById(cell).findViewById(R.id.editText)).setText(text);
	}

	/** Taps a member home row and returns the intent it starts. */
	private static Intent tapRow(UserHomeActivity home, int position) {
		((ListView) home.findViewById(android.R.id.list)).performItemClick(null, position, position);
		// Consumes the intent the row click started.
		return next();
	}

	private static Intent next() {
		// Takes the oldest start from the application's queue and removes it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The intent UTicketHomeActivity builds for its orders and coupons pages. */
	private static Intent pageIntent(Class<?> page) {
		// The layout extra names the list layout the page inflates.
		return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("layout", R.layout.list_layout);
	}

	/** More photos (type 2 comments) of member 1, so that the list has two pages. */
	private void addPhotos(int count) throws Exception {
		// createTime grows by one per photo, so each added photo has a distinct, increasing time.
		for (int i = 0; i < count; i++) {
			server.insert("comments", "commentsId", new JSONObject().put("type", 2).put("memberId", 1).put("zoneId", 1).put("spotId", 1)
					.put("fromPlat", 2).put("createTime", 1700600000 + i).put("photoPath", "/upload/photo/").put("photoName", "1.png"));
		}
	}
}
