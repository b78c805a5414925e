/*
 * Runs the service, survey, feedback, navigation, web, More-tab and search screens end to end
 * under Robolectric, using the stub server and the helpers inherited from AppTest (server, settle,
 * waitFor, texts, rows). A test reaches a screen in one of two ways. It starts the tab root and
 * walks its nested LocalActivityManager groups, or it starts an activity itself from the intent
 * the previous screen asked to launch, because Robolectric only records started intents.
 * Asynchronous loads are awaited before asserting, and server.stop() makes later requests fail.
 */
package com.welsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsafen.activitys.AboutUsActivity;
import com.welsafen.activitys.BubbleListActivity;
import com.welsafen.activitys.FeedbackActivity;
import com.welsafen.activitys.MoreApplicationsActivity;
import com.welsafen.activitys.MoreTabActivity;
import com.welsafen.activitys.NaviHomeActivity;
import com.welsafen.activitys.NaviTrafficActivity;
import com.welsafen.activitys.PhotosAlbumHomeActivity;
import com.welsafen.activitys.PostcardHomeActivity;
import com.welsafen.activitys.RelatedHomeActivity;
import com.welsafen.activitys.SatisfactionEditActivity;
import com.welsafen.activitys.SearchHomeActivity;
import com.welsafen.activitys.SearchUsersActivity;
import com.welsafen.activitys.WTWebViewActivity;
import com.welsafen.activitys.ZonePlacardActivity;
import com.welsafen.activitys.ZoneWeatherActivity;
import com.welsafen.search_result.SearchUserSearchDialog;
import com.welsafen.googlemap.GoogleNaviMapActivity;
import com.welsafen.googlemap.GoogleStopMapActivity;
import com.welsafen.uikit.WTImageLoader;
import com.welsafen.views.SegmentedControl;
import com.welsafen.viewflow.ViewFlow;
import com.norraria.imageloader.ImageLoaderHandler;
import com.welsafen.activitys.GridMenuActivity;
import com.welsafen.activitys.ServiceHomeActivity;
import com.welsafen.activitys.ServiceHomeActivityEx;
import com.welsafen.activitys.TabNexusActivity;
import com.welsafen.activitys.ZoneServicehomeActivity;
import com.welsafen.uikit.WTSettings;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Service centre, survey, feedback, navigation, web pages, the More tab and the search home (J30-J36). */
public class ServiceTest extends AppTest {

	// ---- helpers: the tab root's grid home and list taps ----

	private TabNexusActivity root() throws Exception {
		// setup() drives the root through create, start and resume, and settle then runs before
		// any caller reads the tab's current child.
		TabNexusActivity root = Robolectric.buildActivity(TabNexusActivity.class).setup().get();
		settle();
		return root;
	}

	/** Starts the tab root and taps the grid home's icon; returns the screen it opens in the grid's group. */
	private Activity openFromGrid(int index) throws Exception {
		// The root's current tab child is the grid group, which in turn hosts the grid screen as
		// its own current child. The casts fail if either of these changes.
		ZoneServicehomeActivity zone = (ZoneServicehomeActivity) root().getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) zone.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gridView);
		// index is a child position in the grid, so only icons already laid out can be tapped. The
		// tests use 0 for navigation, 5 for the service home and 8 for the related list.
		grid.getChildAt(index).findViewById(R.id.menu_iconImg).performClick();
		settle();
		// The opened screen replaces the grid as the group's current activity, which is why the
		// same manager is asked again.
		return zone.getLocalActivityManager().getCurrentActivity();
	}

	/** The tab root's More tab. */
	private Activity moreTab() throws Exception {
		TabNexusActivity root = root();
		root.findViewById(R.id.more_tabbutton).performClick();
		settle();
		return root.getLocalActivityManager().getCurrentActivity();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void clickText(View view, String text) {
		// The walk is depth first through the whole tree. Every TextView whose text matches
		// exactly is clicked, not just the first, and all other views are skipped.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** What the stub server serves at a URL the app loads. */
	private static String fetch(String url) throws Exception {
		// The page is read straight from the stub server because the test WebView only records
		// URLs. The body is decoded as UTF-8, and the stream is closed even if reading throws.
		InputStream in = new URL(url).openStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static String loadedUrl(final Activity activity) throws Exception {
		final WebView web = (WebView) activity.findViewById(R.id.webView);
		// Waits until the WebView shadow has seen a load, then returns the last URL it was given,
		// so a later load replaces an earlier one.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static void clickRow(ListView list, int position) {
		// The row view is built fresh from the adapter rather than taken from the laid-out
		// children, so rows beyond the screen can be tapped too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static List<String> shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static Intent nextStarted(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// launch and an intent can be read only once. It returns null when nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	// ---- J30 service centre ----

	@Test
	public void memberSendsServiceMessageAndSeesItInThread() throws Exception {
		// Set before the screens open, so the service screens see a member id of 1.
		WTSettings.instance().setMemberId(1);
		final Activity home = openFromGrid(5);
		assertTrue(home instanceof ServiceHomeActivity);
		waitFor(() -> shown(home).contains("Q: 西湖游船几点开始营业？"));

		// Row 3 asks before calling. Its positive button starts a dial intent whose data is the
		// tel: URI.
		clickRow(list(home), 3);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("tel:0571-87979797", nextStarted(home).getData().toString());

		clickRow(list(home), 0);
		// Row 0 only records the thread intent, so the test starts BubbleListActivity itself from
		// it.
		Intent ask = nextStarted(home);
		assertEquals(BubbleListActivity.class.getName(), className(ask));
		final Activity thread = start(BubbleListActivity.class, ask);
		waitFor(() -> shown(thread).contains("北山街有两个公共停车场，步行约五分钟。"));
		assertTrue(shown(thread).contains("请问断桥附近有停车场吗？"));

		((EditText) thread.findViewById(R.id.input)).setText("游船票价多少？");
		thread.findViewById(R.id.submitButton).performClick();
		waitFor(() -> shown(thread).contains("游船票价多少？"));
		thread.findViewById(R.id.more).performClick(); // the thread's next page merges with what is shown
		settle();
		assertTrue(shown(thread).contains("游船票价多少？"));
		final Activity again = start(BubbleListActivity.class, ask); // the thread as the server now holds it
		waitFor(() -> shown(again).contains("游船票价多少？"));

		// The slide root's "旅游小贴士" shows the same questions and answers alone.
		final Activity tips = start(ServiceHomeActivityEx.class,
				new Intent(thread, ServiceHomeActivityEx.class).putExtra("title", "旅游小贴士"));
		waitFor(() -> shown(tips).contains("湖上游船每天8:00至17:00营业。"));
		assertTrue(shown(tips).contains("旅游小贴士"));

		// With the server out of reach, a message is not shown as sent and stays in the field.
		server.stop();
		((EditText) thread.findViewById(R.id.input)).setText("夜游几点结束？");
		thread.findViewById(R.id.submitButton).performClick();
		settle();
		// rows is used here rather than shown because the unsent text still sits in the input
		// field.
		assertTrue(!rows(thread).contains("夜游几点结束？"));
		assertEquals("夜游几点结束？", ((EditText) thread.findViewById(R.id.input)).getText().toString());
	}

	// ---- J31 satisfaction survey ----

	@Test
	public void surveyIsStoredByTheServer() throws Exception {
		// Grid icon 8 opens the related list, and row 2 of that list launches the survey.
		Activity related = openFromGrid(8);
		clickRow(list(related), 2);
		final SatisfactionEditActivity survey = start(SatisfactionEditActivity.class, nextStarted(related));
		((RatingBar) survey.findViewById(R.id.ratingBar1)).setRating(4);
		((View) survey.findViewById(R.id.jgValue).getParent()).performClick();
		// Tapping the row that holds jgValue opens the score dialog. settle lets the dialog's list
		// lay out before its rows are read by position.
		AlertDialog scores = ShadowAlertDialog.getLatestAlertDialog();
		settle();
		// Each seek bar is stored as its progress plus one, so 4, 2, 3 and 1 become landscape 5,
		// service 3, environment 4 and sequence 2.
		int[] progress = { 4, 2, 3, 1 }; // 景观, 服务, 环境, 秩序
		for (int i = 0; i < 4; i++) {
			((SeekBar) scores.getListView().getChildAt(i).findViewById(R.id.seekBar)).setProgress(progress[i]);
		}
		scores.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// jgValue shows the landscape score, 4 + 1 = 5, once the dialog is confirmed.
		assertEquals("5", ((TextView) survey.findViewById(R.id.jgValue)).getText().toString());
		((RadioGroup) survey.findViewById(R.id.radioGroup1)).getChildAt(1).performClick(); // 是
		((RadioGroup) survey.findViewById(R.id.radioGroup2)).getChildAt(0).performClick(); // 否
		((RadioGroup) survey.findViewById(R.id.radioGroup3)).getChildAt(1).performClick(); // 是
		clickText(survey.getWindow().getDecorView(), "提交");
		waitFor(() -> survey.isFinishing());
		assertEquals("亲，谢谢您的支持！", ShadowToast.getTextOfLatestToast());
		JSONObject stored = server.table("inquiries").getJSONObject(0);
		// The expected string reads in this order. First comes star 4 from the rating bar, then
		// landscape 5, environment 4, service 3 and sequence 2. The three radio groups follow as 1
		// for 是 and 0 for 否, giving zoneTicketPrice 1, zoneEstablishment 0 and zoneScutcheon 1.
		assertEquals("4 5 4 3 2 1 0 1", stored.getInt("zoneStar") + " " + stored.getInt("zoneLandscape") + " "
				+ stored.getInt("zoneEnvironment") + " " + stored.getInt("zoneService") + " " + stored.getInt("zoneSequence") + " "
				+ stored.getInt("zoneTicketPrice") + " " + stored.getInt("zoneEstablishment") + " " + stored.getInt("zoneScutcheon"));
	}

	// ---- J32 feedback ----

	@Test
	public void feedbackIsStoredByTheServer() throws Exception {
		Activity more = moreTab();
		clickRow(list(more), 1);
		final FeedbackActivity feedback = start(FeedbackActivity.class, nextStarted(more));
		((EditText) feedback.findViewById(R.id.editText)).setText("希望增加英文导览");
		feedback.findViewById(R.id.submitButton).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("亲，谢谢您的支持！我们会认真考虑您的建议的。", ShadowToast.getTextOfLatestToast());
		// Feedback is stored in the services table as type 3, and the first such row holds the
		// text.
		assertEquals("希望增加英文导览", server.first("services", "type", 3).getString("content"));
	}

	@Test
	public void feedbackThatCannotReachTheServerIsNotTakenAsSent() throws Exception {
		// The screen is started straight from an application intent, without the tab root, since
		// only the failure path is under test.
		final FeedbackActivity feedback = start(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
		((EditText) feedback.findViewById(R.id.editText)).setText("希望增加英文导览");
		server.stop();
		feedback.findViewById(R.id.submitButton).performClick();
		// String.valueOf turns a missing toast into "null", so the wait neither throws nor ends
		// early. The error toast names the loopback host it could not reach.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1"));
		assertTrue(!feedback.isFinishing());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		FeedbackActivity feedback = start(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
		feedback.findViewById(R.id.submitButton).performClick();
		settle();
		assertEquals("亲，您还是写点什么吧...", ShadowToast.getTextOfLatestToast());
		// An empty message is refused before any request: the screen stays open and no type 3 row
		// exists on the server.
		assertTrue(!feedback.isFinishing() && server.where("services", "type", 3).isEmpty());
	}

	// ---- J33 navigation ----

	@Test
	public void navigationQuickActionsSwitchViewsAndTrafficLoadsTheServersPages() throws Exception {
		NaviHomeActivity navi = (NaviHomeActivity) openFromGrid(0);
		// getActivity looks children up by the id they were started under, and the map child
		// already exists when the screen opens.
		assertTrue(navi.getLocalActivityManager().getActivity("NaviMapActivity") instanceof GoogleNaviMapActivity);
		navi.findViewById(R.id.rightBtn).performClick(); // 线路 needs a chosen zone first
		assertEquals("请先选择目标景区，然后看线路！", ShadowToast.getTextOfLatestToast());

		quickAction(navi, "自驾助手");
		assertTrue(navi.getLocalActivityManager().getActivity("StopMapActivity") instanceof GoogleStopMapActivity);
		assertTrue(shown(navi).contains("自驾助手"));

		quickAction(navi, "交通指南");
		NaviTrafficActivity traffic = (NaviTrafficActivity) navi.getLocalActivityManager().getActivity("NaviTrafficActivity");
		assertEquals(View.VISIBLE, navi.findViewById(R.id.relayout2).getVisibility());
		// The traffic page's URL is fetched from the stub server to check its content, since the
		// WebView does not render it.
		assertTrue(fetch(loadedUrl(traffic)).contains("自驾线路"));
		navi.findViewById(R.id.naviAt).performClick(); // the bus page, through the traffic screen's int form
		// Each button reloads the same WebView, so the wait is on the URL ending for zone 1 rather
		// than on any load.
		waitFor(() -> loadedUrl(traffic).endsWith("/getDestZoneBusMoblieByZoneId/zoneId/1"));
		assertTrue(fetch(loadedUrl(traffic)).contains("公交线路"));
		navi.findViewById(R.id.naviGo).performClick();
		waitFor(() -> loadedUrl(traffic).endsWith("/getDestZoneCarMoblieByZoneId/zoneId/1"));
	}

	/** Taps the title, which opens the quick actions, and the action with that title. */
	private static void quickAction(Activity navi, String title) throws Exception {
		// The popup is read from the application shadow, which keeps the most recently shown one.
		navi.findViewById(R.id.titleTextLayout).performClick();
		PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(actions.isShowing());
		// Matching by title keeps the helper independent of the popup's row order.
		clickText(actions.getContentView(), title);
		settle();
	}

	// ---- J34 web pages ----

	@Test
	public void aboutUsAndHelpLoadTheServersPages() throws Exception {
		Activity more = moreTab();
		clickRow(list(more), 0);
		AboutUsActivity about = start(AboutUsActivity.class, nextStarted(more));
		assertTrue(shown(about).contains("杭州旅游客户端") && shown(about).contains("V1.0"));
		clickRow(list(about), 3); // the logo header is position 0
		// Row 3 asks before dialing, and confirming starts a tel: intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("tel:021-55550100", nextStarted(about).getData().toString());

		clickRow(list(about), 1);
		WTWebViewActivity page = start(WTWebViewActivity.class, nextStarted(about));
		assertTrue(shown(page).contains("公司简介"));
		assertTrue(fetch(loadedUrl(page)).contains("杭州旅游客户端由旅行助手团队开发"));

		// The More screen is still resumed, so its rows can be tapped again after other screens
		// were started from it.
		clickRow(list(more), 2);
		WTWebViewActivity help = start(WTWebViewActivity.class, nextStarted(more));
		assertTrue(shown(help).contains("使用帮助"));
		assertTrue(fetch(loadedUrl(help)).contains("在“更多”中可以反馈意见"));
	}

	// ---- J35 more tab, apps, related, postcard ----

	@Test
	public void everyMoreRowOpensItsScreen() throws Exception {
		Activity more = moreTab();
		assertTrue(more instanceof MoreTabActivity);
		// Each row is checked by the intent it records, and nothing is started for real.
		clickRow(list(more), 0);
		assertEquals(AboutUsActivity.class.getName(), className(nextStarted(more)));
		clickRow(list(more), 1);
		assertEquals(FeedbackActivity.class.getName(), className(nextStarted(more)));
		clickRow(list(more), 2);
		// The help row passes a relative path in weburl, and that path is checked here instead of
		// the target class.
		assertEquals("home/Help/help.html", nextStarted(more).getStringExtra("weburl"));
		clickRow(list(more), 3);
		// Row 3 opens the share choice. settle lets its list exist before item 1, the SMS choice,
		// is clicked.
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		settle();
		shadowOf(share).clickOnItem(1);
		settle();
		Intent sms = nextStarted(more);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("杭州旅游"));
	}

	@Test
	public void appListShowsTheServersAppsAndInstallsOne() throws Exception {
		// An app listed without its package name is shown too.
		server.table("apps").put(new JSONObject().put("appId", 5).put("type", 2).put("appName", "西溪导览").put("remark", "西溪湿地语音导游")
				.put("androidUrl", "").put("appFile", "/download/xixi.apk"));
		final MoreApplicationsActivity apps = start(MoreApplicationsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MoreApplicationsActivity.class));
		waitFor(() -> shown(apps).contains("千岛湖导览"));
		assertTrue(shown(apps).contains("西湖导览") && shown(apps).contains("马上安装") && shown(apps).contains("西溪导览"));
		assertTrue(!shown(apps).contains("杭州旅游")); // the app's own entry is hidden
		clickRow(list(apps), 0);
		// peek does not remove the intent, so the wait leaves it for the read below. The install
		// intent is recorded on the application once the download ends.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's file holds what the stub server served for this app, which includes its
		// name.
		assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8").contains("西湖导览"));
	}

	@Test
	public void relatedRowsOpenTheirScreens() throws Exception {
		Activity related = openFromGrid(8);
		assertTrue(related instanceof RelatedHomeActivity);
		Class<?>[] screens = { ZoneWeatherActivity.class, ZonePlacardActivity.class, SatisfactionEditActivity.class,
				PostcardHomeActivity.class, SearchHomeActivity.class };
		for (int i = 0; i < screens.length; i++) {
			clickRow(list(related), i);
			assertEquals(screens[i].getName(), className(nextStarted(related)));
		}
	}

	@Test
	public void postcardTakesThePictureChosenInTheAlbums() throws Exception {
		Activity related = openFromGrid(8);
		clickRow(list(related), 3);
		PostcardHomeActivity postcard = start(PostcardHomeActivity.class, nextStarted(related));
		// Postcard row 3 asks the albums for a picture and sets usePicture.
		clickRow(list(postcard), 3);
		Intent albums = nextStarted(postcard);
		assertEquals(PhotosAlbumHomeActivity.class.getName(), className(albums));
		assertTrue(albums.getBooleanExtra("usePicture", false));

		// The album's gallery has shown the picture (the app's image loader downloads it) and returns its path.
		final boolean[] loaded = { false };
		// The picture is downloaded through the app's own loader before the result is delivered.
		// The handler only records whether a bitmap arrived and reports the message as handled.
		new WTImageLoader().loadImage("/upload/photo/1.png", new ImageLoaderHandler(null, "/upload/photo/1.png", 0, 0) {
			@Override
			protected boolean handleImageLoaded(android.graphics.Bitmap bitmap, android.os.Message msg) {
				loaded[0] = bitmap != null;
				return true;
			}
		});
		waitFor(() -> loaded[0]);
		// This phone has no platform messaging app (com.android.mms), only the system's chooser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
		choosing.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, choosing);
		// receiveResult feeds the albums request's onActivityResult, with the chosen path under
		// the usePicture extra.
		shadowOf(postcard).receiveResult(albums, Activity.RESULT_OK, new Intent().putExtra("usePicture", "/upload/photo/1.png"));
		Intent send = nextStarted(postcard);
		assertEquals(Intent.ACTION_CHOOSER, send.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
		send = send.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File picture = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		InputStream served = new URL(WTSettings.DEF_URL + "upload/photo/1.png").openStream();
		// The shared file's bytes must equal the picture the server serves.
		assertTrue(java.util.Arrays.equals(served.readAllBytes(), Files.readAllBytes(picture.toPath())));
		served.close();

		// A picture from a documents provider, which gives no file path, is asked for again.
		clickRow(list(postcard), 2);
		// Row 2 picks from another source. A content URI from the downloads documents provider is
		// answered with a toast instead of a share.
		shadowOf(postcard).receiveResult(nextStarted(postcard), Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://com.android.providers.downloads.documents/document/1")));
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
	}

	// ---- J36 search home ----

	@Test
	public void searchHomePagesFollowTheSegmentsAndANicknameSearchFindsTheMember() throws Exception {
		Activity related = openFromGrid(8);
		clickRow(list(related), 4);
		SearchHomeActivity search = start(SearchHomeActivity.class, nextStarted(related));
		settle();
		ViewFlow flow = (ViewFlow) search.findViewById(R.id.viewflow);
		SegmentedControl segments = (SegmentedControl) search.findViewById(R.id.segmented);
		assertEquals(3, flow.getChildCount());
		// The control's horizontal middle lands on the second of three segments, so the flow's
		// currentScreen becomes 1. Snapping the flow to 2 then moves the control's mCurrentIndex
		// the other way.
		tap(segments, segments.getWidth() / 2f);
		assertEquals(1, (int) ReflectionHelpers.getField(flow, "currentScreen"));
		flow.snap2Screen(2);
		assertEquals(2, (int) ReflectionHelpers.getField(segments, "mCurrentIndex"));

		final SearchUsersActivity users = (SearchUsersActivity) search.getLocalActivityManager().getActivity("SearchUsersActivity");
		waitFor(() -> shown(users).contains("阿芳"));
		assertTrue(shown(users).contains("小林") && shown(users).contains("摄影 美食"));
		((EditText) users.findViewById(R.id.searchField)).setText("芳");
		users.findViewById(R.id.searchButton).performClick();
		Intent found = nextStarted(users);
		assertEquals(SearchUserSearchDialog.class.getName(), className(found));
		final SearchUserSearchDialog dialog = start(SearchUserSearchDialog.class, found);
		waitFor(() -> shown(dialog).contains("阿芳"));
		assertTrue(!shown(dialog).contains("小林") && shown(dialog).contains("徒步"));
	}

	@Test
	public void anUnknownNicknameShowsAnEmptyList() throws Exception {
		final SearchUserSearchDialog dialog = start(SearchUserSearchDialog.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchUserSearchDialog.class).putExtra("searchText", "无名氏"));
		// resData is set once the reply arrives, even an empty one. Waiting on it tells an empty
		// result apart from one that is still loading.
		waitFor(() -> ReflectionHelpers.getField(dialog, "resData") != null);
		assertEquals(0, list(dialog).getCount());
		assertTrue(!shown(dialog).contains("阿芳"));
	}

	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		// Down and up land at the same x and at mid-height, 50 ms apart. Idling the main looper
		// then runs whatever the touch posted.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
