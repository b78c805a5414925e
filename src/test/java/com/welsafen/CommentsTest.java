/*
 * Exercises the comment, check-in, picture-upload, want-to-go and weibo-sync screens against the
 * server AppTest starts. Screens are built with Robolectric and driven by clicks, typed text and
 * simulated pull gestures; the intents they start are taken with started() and launched by hand,
 * and activity results are delivered back with receiveResult. After a submit a test waits for the
 * screen to finish and checks the newest row of the server's comments table; for lists it waits on
 * count() until the expected rows have loaded. The Gallery provider answers the picker's query
 * with a single file path, so a picked picture can be read as a file.
 */
package com.welsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.weibo.api.TAPI;
import com.weibo.net.Weibo;
import com.welsafen.activitys.CommentHomeActivity;
import com.welsafen.activitys.LoginOrRegisterActivity;
import com.welsafen.activitys.SignedHomeActivity;
import com.welsafen.activitys.SpotCommentEditActivity;
import com.welsafen.activitys.SpotCommentListActivity;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.SpotSignedEditActivity;
import com.welsafen.activitys.SpotSignedListActivity;
import com.welsafen.activitys.SpotUploadPictureActivity;
import com.welsafen.activitys.SpotWantGoListActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.activitys.TabNexusActivity;
import com.welsafen.activitys.UserSignedListActivity;
import com.welsafen.activitys.UserWantGoListActivity;
import com.welsafen.activitys.UserWeiBoSettingActivity;
import com.welsafen.activitys.ZoneSignedListActivity;
import com.welsafen.uikit.WTSettings;
import com.welsafen.weibo.QQAuthorizeActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J7-J11 and J19: comments, check-ins, picture upload, want-to-go and weibo sync. */
public class CommentsTest extends AppTest {

	/** The extras SpotInfoActivity (makeBundle) gives the comment, check-in and upload screens of spot 1. */
	static Bundle spot1() {
		// label1 to label3 name the three sub-scores (the edit screen shows "景色：" from label1);
		// the sync test expects the lat "30.2590", the part of mapPoint before its comma.
		Bundle b = new Bundle();
		b.putInt("SpotId", 1);
		b.putString("spotName", "断桥残雪");
		b.putString("zoneName", "西湖");
		b.putString("mapPoint", "30.2590,120.1530");
		b.putString("label1", "景色");
		b.putString("label2", "环境");
		b.putString("label3", "服务");
		return b;
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and the
		// requests it makes on start are already under way.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent the screen started last, which must be for cls. */
	static Intent started(Activity from, Class<?> cls) {
		// getNextStartedActivity takes the intent off the queue, so a second call returns the
		// intent started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.TitleText)).getText().toString();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** A row the list holds. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> row(Activity a, int i) {
		// Unchecked: the adapters of these lists hold maps keyed by the server's field names, such
		// as "content" and "commentsId".
		return (Map<String, Object>) list(a).getAdapter().getItem(i);
	}

	/** How many rows the list holds (without the "more" footer). */
	static int count(Activity a) {
		// With a "more" footer, five rows give an adapter count of 6, and 6 - 1 = 5.
		return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
	}

	/** The gallery: one picture, whose file path the picking screens read from the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; pickPicture sets it
		 * before the screen queries it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Whatever uri or projection is asked for, the cursor has one row with only the DATA
			// column, holding the path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The user picks "相册" and chooses a small PNG kept in the app's files dir; returns its bytes. */
	static byte[] pickPicture(Activity a) throws Exception {
		// A path relative to the working directory, so the test has to run from the module's root.
		return pickPicture(a, Files.readAllBytes(new File("src/main/res/drawable/sina_icon.png").toPath()));
	}

	/** The user picks "相册" and chooses the given PNG, kept in the app's files dir. */
	static byte[] pickPicture(Activity a, byte[] png) throws Exception {
		// Opens the picture-source dialog; item 0 is the album entry, which starts the chooser for
		// a result.
		a.findViewById(R.id.imageButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		File file = new File(a.getFilesDir(), "picked.png");
		Files.write(file.toPath(), png);
		// The path and the provider under the "gallery" authority must be ready before
		// receiveResult, since the screen resolves the returned uri while it handles the result.
		Gallery.path = file.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		return png;
	}

	/** The user picks "相册" and chooses a picture of a documents provider, which gives no file path. */
	static void pickDocument(Activity a) {
		a.findViewById(R.id.imageButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// No provider is registered for this authority, so the screen finds no file path and asks
		// for another picture.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/1")));
	}

	static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.editText)).setText(text);
	}

	/** Pull to refresh: scrolled to the top, a drag down and release. */
	static void pull(ListView list) throws Exception {
		// Scrolled to the top and settled first, so the list is in a state to start a pull.
		list.setSelection(0);
		settle();
		long t = System.currentTimeMillis();
		// A press at y 10 and a drag through 200 to 400 before release, 390 pixels down in all.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Clicks the views below root that show the given text. */
	static void click(View root, String text) {
		// Does not stop at the first match: every TextView with exactly this text below root is
		// clicked.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	/** A view of the list's shown row. */
	static View inRow(Activity a, int row, int id) {
		// getChildAt counts laid-out child views, not adapter positions, so the row must be on
		// screen; row() reads the adapter instead.
		return list(a).getChildAt(row).findViewById(id);
	}

	JSONObject lastComment() throws Exception {
		// Null filters return all rows; the last is the one inserted most recently.
		List<JSONObject> all = server.where("comments", null, null);
		return all.get(all.size() - 1);
	}

	// J7: from a spot's comments, a member writes a rated comment with a picture; it heads the list.
	@Test
	public void commentOnSpotShowsAtTopOfItsComments() throws Exception {
		// Logged in as member 1; logged out, the same button leads to the login screen instead.
		WTSettings.instance().setMemberId(1);
		SpotCommentListActivity list = start(SpotCommentListActivity.class, new Intent().putExtras(spot1()));
		waitFor(() -> count(list) == 1);
		// The title counts the spot's comments: one at the start, two once the new one is back.
		assertEquals("点评(1)", title(list));

		list.findViewById(R.id.rightBtn).performClick();
		Intent toEdit = started(list, SpotCommentEditActivity.class);
		SpotCommentEditActivity edit = start(SpotCommentEditActivity.class, toEdit);
		assertEquals("添加点评", title(edit));
		assertEquals("景色：", ((TextView) edit.findViewById(R.id.jgTitle)).getText().toString());
		((RatingBar) edit.findViewById(R.id.ratingBar1)).setRating(4);
		// the sub-scores: the landscape slider to its top, then 确定
		edit.findViewById(R.id.commentEdit).performClick();
		AlertDialog scores = ShadowAlertDialog.getLatestAlertDialog();
		// Settling lays out the dialog's list, so getChildAt finds the slider rows.
		settle();
		((SeekBar) scores.getListView().getChildAt(0).findViewById(R.id.seekBar)).setProgress(4);
		scores.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		// Slider progress p is shown as score p + 1: progress 4 shows "5", and the untouched
		// progress 0 is saved as 1.
		assertEquals("5", ((TextView) edit.findViewById(R.id.jgValue)).getText().toString());
		type(edit, "湖光山色");
		byte[] png = pickPicture(edit);
		edit.findViewById(R.id.submitButton).performClick();
		waitFor(edit::isFinishing);

		JSONObject saved = lastComment();
		// The rating bar's 4 is saved as star 4.
		assertEquals(4, saved.getInt("star"));
		assertEquals(5, saved.getInt("landscape"));
		// the untouched environment slider, at its left end (1), is saved as 1
		assertEquals(0, ((SeekBar) scores.getListView().getChildAt(1).findViewById(R.id.seekBar)).getProgress());
		assertEquals(1, saved.getInt("environment"));
		assertEquals("湖光山色", saved.getString("content"));
		// photoPath joined with photoName names the upload on the server, and its bytes must equal
		// the picked PNG's exactly.
		assertTrue(Arrays.equals(png, server.upload(saved.getString("photoPath") + saved.getString("photoName"))));

		// Even a cancelled result with no data makes the list load again and show the new comment.
		shadowOf(list).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
		waitFor(() -> count(list) == 2);
		assertEquals("湖光山色", row(list, 0).get("content"));
		assertEquals("点评(2)", title(list));
	}

	// J7: a comment without text (and without a picture) is stored without content and shown so.
	@Test
	public void commentWithoutTextIsStoredWithoutContent() throws Exception {
		WTSettings.instance().setMemberId(1);
		SpotCommentEditActivity edit = start(SpotCommentEditActivity.class, new Intent().putExtras(spot1()));
		pickDocument(edit); // a picture without a file path is asked for again, and none is sent
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.submitButton).performClick();
		waitFor(edit::isFinishing);
		JSONObject saved = lastComment();
		// Type 0 is a comment; in this file 1 is a check-in, 2 a picture upload and 3 a
		// want-to-go.
		assertEquals(0, saved.getInt("type"));
		// Neither key is present, so an empty text and a refused picture send no field at all.
		assertFalse(saved.has("content"));
		assertFalse(saved.has("photoName"));

		// The edit screen opens the comment list itself once it has saved.
		SpotCommentListActivity list = start(SpotCommentListActivity.class, started(edit, SpotCommentListActivity.class));
		waitFor(() -> count(list) == 2);
		// commentsId is read back through toString, so the row may hold it as a number or as a
		// string.
		assertEquals(saved.getInt("commentsId"), Integer.parseInt(row(list, 0).get("commentsId").toString()));
		// A comment without text hides its content view instead of showing it empty.
		assertEquals(View.GONE, inRow(list, 0, R.id.content).getVisibility());
	}

	// J7: a large photo from the gallery is previewed decoded down to the button's size, as the camera's is.
	@Test
	public void largePickedPhotoIsPreviewedAtTheButtonsSize() throws Exception {
		SpotCommentEditActivity edit = start(SpotCommentEditActivity.class, new Intent().putExtras(spot1()));
		ByteArrayOutputStream large = new ByteArrayOutputStream();
		// A blank 3000 by 2000 image encoded as PNG in memory; a preview narrower than 3000 shows
		// it was decoded smaller.
		ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "png", large);
		pickPicture(edit, large.toByteArray());
		assertTrue(((BitmapDrawable) ((ImageView) edit.findViewById(R.id.imageButton)).getDrawable()).getBitmap().getWidth() < 3000);
	}

	// A logged-out member who asks to comment goes to login first, then on to the comment screen.
	@Test
	public void loggedOutMemberLogsInBeforeCommenting() throws Exception {
		SpotCommentListActivity list = start(SpotCommentListActivity.class, new Intent().putExtras(spot1()));
		waitFor(() -> count(list) == 1);
		list.findViewById(R.id.rightBtn).performClick();
		Intent login = started(list, LoginOrRegisterActivity.class);
		WTSettings.instance().setMemberId(1);
		// The member id is set before the result arrives, so result code 3 from login finds a
		// logged-in member and goes on to the editor.
		shadowOf(list).receiveResult(login, 3, null);
		started(list, SpotCommentEditActivity.class);
	}

	// J8: from the check-ins tab a member checks in at a spot with a picture; the spot's, the zone's
	// and the member's check-in lists show it.
	@Test
	public void checkInWithPictureShowsInSpotZoneAndMemberLists() throws Exception {
		WTSettings.instance().setMemberId(1);
		TabNexusActivity root = start(TabNexusActivity.class, new Intent());
		root.findViewById(R.id.signed_tabbutton).performClick();
		// A tab's activity is looked up by its id in the tab host's LocalActivityManager.
		SignedHomeActivity signed = (SignedHomeActivity) root.getLocalActivityManager().getActivity("SignedTab");
		// The server starts with five rows for this tab.
		waitFor(() -> count(signed) == 5);
		assertEquals("断桥残雪", row(signed, 0).get("spotName"));
		list(signed).performItemClick(list(signed).getChildAt(0), 0, 0);
		// The spot page receives the id as the string "1", not as an int extra.
		assertEquals("1", started(signed, SpotInfoActivity.class).getStringExtra("spotId"));

		// the spot's check-in tab
		SpotSignedEditActivity edit = start(SpotSignedEditActivity.class, new Intent().putExtras(spot1()));
		type(edit, "到此一游，打卡");
		byte[] png = pickPicture(edit);
		edit.findViewById(R.id.submitButton).performClick();
		waitFor(edit::isFinishing);
		JSONObject saved = lastComment();
		// Type 1 marks the saved row as a check-in.
		assertEquals(1, saved.getInt("type"));
		assertTrue(Arrays.equals(png, server.upload(saved.getString("photoPath") + saved.getString("photoName"))));

		SpotSignedListActivity spotList = start(SpotSignedListActivity.class, started(edit, SpotSignedListActivity.class));
		waitFor(() -> count(spotList) == 2);
		assertEquals("他们来过(2)", title(spotList));
		assertEquals("到此一游，打卡", ((TextView) inRow(spotList, 0, R.id.content)).getText().toString());
		assertEquals(View.VISIBLE, inRow(spotList, 0, R.id.image).getVisibility());

		// The check-in tab's right button opens the zone's check-in list.
		signed.findViewById(R.id.rightBtn).performClick();
		ZoneSignedListActivity zoneList = start(ZoneSignedListActivity.class, started(signed, ZoneSignedListActivity.class));
		waitFor(() -> count(zoneList) == 2);
		assertEquals("到此一游，打卡", row(zoneList, 0).get("content"));
		assertEquals("断桥残雪", ((TextView) inRow(zoneList, 0, R.id.spotName)).getText().toString());

		UserSignedListActivity mine = start(UserSignedListActivity.class, new Intent());
		// The member's only check-in is the one just made, and its picture is shown.
		waitFor(() -> count(mine) == 1);
		assertEquals("我的签到(1)", title(mine));
		assertEquals(View.VISIBLE, inRow(mine, 0, R.id.image).getVisibility());
	}

	// A pull to refresh puts every newer check-in at the top of the spot's and the zone's lists,
	// newest first.
	@Test
	public void refreshShowsEveryNewerCheckIn() throws Exception {
		SpotSignedListActivity spotList = start(SpotSignedListActivity.class, new Intent().putExtras(spot1()));
		ZoneSignedListActivity zoneList = start(ZoneSignedListActivity.class, new Intent());
		waitFor(() -> count(spotList) == 1 && count(zoneList) == 1);
		for (String text : new String[] { "早上打卡", "傍晚打卡" }) {
			// Both rows share one createTime, so the newest-first order expected below, the second
			// inserted first, cannot come from createTime.
			server.insert("comments", "commentsId", new JSONObject().put("type", 1).put("memberId", 2).put("zoneId", 1).put("spotId", 1)
					.put("fromPlat", 1).put("createTime", 1700600000).put("content", text));
		}
		pull(list(spotList));
		pull(list(zoneList));
		// Each list had one row and gains both new ones: 1 + 2 = 3.
		waitFor(() -> count(spotList) == 3 && count(zoneList) == 3);
		assertEquals("傍晚打卡 早上打卡", row(spotList, 0).get("content") + " " + row(spotList, 1).get("content"));
		assertEquals("傍晚打卡 早上打卡", row(zoneList, 0).get("content") + " " + row(zoneList, 1).get("content"));
	}

	// A check-in with no text is refused with the screen's message, even with a picture.
	@Test
	public void checkInWithoutTextIsRefused() throws Exception {
		WTSettings.instance().setMemberId(1);
		int before = server.where("comments", null, null).size();
		SpotSignedEditActivity edit = start(SpotSignedEditActivity.class, new Intent().putExtras(spot1()));
		pickPicture(edit);
		edit.findViewById(R.id.submitButton).performClick();
		// settle, not waitFor, since nothing is expected to finish; the row count below shows
		// nothing was saved.
		settle();
		assertEquals("亲，写点什么或整一张图片吧！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(before, server.where("comments", null, null).size());
	}

	// A logged-in member opens the check-in screen from a check-in list started without extras.
	@Test
	public void checkInFromAListStartedWithoutExtras() throws Exception {
		WTSettings.instance().setMemberId(1);
		SpotSignedListActivity list = start(SpotSignedListActivity.class, new Intent());
		settle();
		list.findViewById(R.id.rightBtn).performClick();
		// A list started without extras passes "from" as true to the check-in screen.
		assertTrue(started(list, SpotSignedEditActivity.class).getBooleanExtra("from", false));
	}

	// J9: a picture with its story is uploaded and stored; the screen returns 100 to the spot page.
	@Test
	public void uploadedPictureIsStoredByServer() throws Exception {
		WTSettings.instance().setMemberId(1);
		SpotUploadPictureActivity upload = start(SpotUploadPictureActivity.class, new Intent().putExtras(spot1()));
		assertEquals("上传图片", title(upload));
		type(upload, "断桥雪景");
		byte[] png = pickPicture(upload);
		upload.findViewById(R.id.submitButton).performClick();
		waitFor(upload::isFinishing);
		// The upload screen finishes with result code 100 for the spot page.
		assertEquals(100, shadowOf(upload).getResultCode());
		JSONObject saved = lastComment();
		// Type 2 marks a picture upload.
		assertEquals(2, saved.getInt("type"));
		assertEquals(1, saved.getInt("spotId"));
		assertEquals("断桥雪景", saved.getString("content"));
		assertTrue(Arrays.equals(png, server.upload(saved.getString("photoPath") + saved.getString("photoName"))));
	}

	// J9: without a picture the upload is refused with the screen's message and nothing is sent.
	@Test
	public void uploadWithoutPictureIsRefused() throws Exception {
		WTSettings.instance().setMemberId(1);
		int before = server.where("comments", null, null).size();
		SpotUploadPictureActivity upload = start(SpotUploadPictureActivity.class, new Intent().putExtras(spot1()));
		type(upload, "没有图片");
		pickDocument(upload); // a picture without a file path is asked for again
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.submitButton).performClick();
		settle();
		assertEquals("亲，图片还没加耶！", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());
		assertEquals(before, server.where("comments", null, null).size());
	}

	// J10: who wants to go to a spot, also after a refresh, and what the member wants to go to.
	@Test
	public void wantGoListsShowServerRows() throws Exception {
		WTSettings.instance().setMemberId(1);
		// SpotId is given as an Integer extra; spot 3 starts with one member wanting to go.
		SpotWantGoListActivity spot = start(SpotWantGoListActivity.class, new Intent().putExtra("SpotId", Integer.valueOf(3)));
		waitFor(() -> count(spot) == 1);
		assertEquals("他们想去(1)", title(spot));
		assertEquals("小林", ((TextView) inRow(spot, 0, R.id.userName)).getText().toString());
		// two more members want to go; a pull to refresh lists both above, newest first
		int wang = server.insert("members", "memberId", new JSONObject().put("nickName", "小王").put("facePhotoUrl", "null"));
		for (int member : new int[] { 2, wang }) {
			// Type 3 marks want-to-go; both share one createTime, and the member inserted last is
			// expected to head the list.
			server.insert("comments", "commentsId", new JSONObject().put("type", 3).put("memberId", member).put("zoneId", 1).put("spotId", 3)
					.put("fromPlat", 2).put("createTime", 1700600000));
		}
		pull(list(spot));
		waitFor(() -> count(spot) == 3);
		assertEquals("小王 阿芳", row(spot, 0).get("nickName") + " " + row(spot, 1).get("nickName"));

		UserWantGoListActivity mine = start(UserWantGoListActivity.class, new Intent());
		waitFor(() -> count(mine) == 1);
		assertEquals("我想去(1)", title(mine));
		assertEquals("灵隐寺", ((TextView) inRow(mine, 0, R.id.spotName)).getText().toString());
	}

	// J11: the comment tab lists comments newest first; its button leads to picking a spot; two
	// comments written there show at the top, newest first, after a pull to refresh.
	@Test
	public void commentTabListsCommentsAndLeadsToSpotPicking() throws Exception {
		WTSettings.instance().setMemberId(1);
		TabNexusActivity root = start(TabNexusActivity.class, new Intent());
		root.findViewById(R.id.comment_tabbutton).performClick();
		CommentHomeActivity tab = (CommentHomeActivity) root.getLocalActivityManager().getActivity("CommentTab");
		// The tab starts with three comments, the newest first.
		waitFor(() -> count(tab) == 3);
		assertEquals("点评(3)", title(tab));
		assertEquals("苏堤春晓", ((TextView) inRow(tab, 0, R.id.spotName)).getText().toString());

		tab.findViewById(R.id.rightBtn).performClick();
		SpotsListActivity spots = start(SpotsListActivity.class, started(tab, SpotsListActivity.class));
		waitFor(() -> count(spots) == 5);
		list(spots).performItemClick(list(spots).getChildAt(0), 0, 0);
		assertEquals("1", started(spots, SpotInfoActivity.class).getStringExtra("spotId"));

		// the spot page's comment tab
		for (String text : new String[] { "新的点评", "又一条点评" }) {
			SpotCommentEditActivity edit = start(SpotCommentEditActivity.class, new Intent().putExtras(spot1()));
			type(edit, text);
			edit.findViewById(R.id.submitButton).performClick();
			waitFor(edit::isFinishing);
		}
		pull(list(tab));
		waitFor(() -> count(tab) == 5);
		assertEquals("又一条点评 新的点评", row(tab, 0).get("content") + " " + row(tab, 1).get("content"));
	}

	// Paging: five a page; "更多" adds the older ones below and, on the last page, the footer goes.
	@Test
	public void commentTabPagesByCommentsId() throws Exception {
		// Four rows on top of the server's three give seven, more than one page of five.
		for (int i = 0; i < 4; i++) {
			server.insert("comments", "commentsId", new JSONObject("{type:0,memberId:2,zoneId:1,spotId:4,star:3,landscape:3,"
					+ "environment:3,service:3,recommend:0,fromPlat:1,createTime:1700600000,content:'第" + i + "条'}"));
		}
		CommentHomeActivity tab = start(CommentHomeActivity.class, new Intent());
		waitFor(() -> count(tab) == 5);
		// The row inserted last ("第3条") heads the first page.
		assertEquals("第3条", row(tab, 0).get("content"));
		// Scrolled to the end so the footer is laid out and click() can find "更多" among the list's
		// children.
		list(tab).setSelection(list(tab).getCount() - 1);
		settle();
		click(list(tab), "更多");
		// The second page adds the remaining two, 5 + 2 = 7; being the last page, it takes the
		// footer away.
		waitFor(() -> count(tab) == 7);
		// The oldest comment, id 1, ends the list.
		assertEquals(1, Integer.parseInt(row(tab, 6).get("commentsId").toString()));
		assertEquals(0, list(tab).getFooterViewsCount());
	}

	// J19: authorising Sina and Tencent flips their rows and stores the tokens; a comment with sync
	// on then reaches both services.
	@Test
	public void weiboAuthorisationAndSync() throws Exception {
		WTSettings.instance().setMemberId(1);
		UserWeiBoSettingActivity settings = start(UserWeiBoSettingActivity.class, new Intent());
		settle();
		// Row 0 is Sina and row 1 Tencent; both start unchecked.
		CheckBox sina = (CheckBox) inRow(settings, 0, R.id.checkBox);
		assertFalse(sina.isChecked());
		// Sina's authorisation completes on this screen without starting another, once settled.
		sina.performClick();
		settle();
		assertTrue(WTSettings.instance().isSinaAuthorized());
		assertTrue(((CheckBox) inRow(settings, 0, R.id.checkBox)).isChecked());
		assertEquals("新浪微博认证成功！", ShadowToast.getTextOfLatestToast());

		inRow(settings, 1, R.id.checkBox).performClick();
		// Tencent's authorisation starts QQAuthorizeActivity for a result instead.
		Intent toQQ = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(QQAuthorizeActivity.class.getName(), toQQ.getComponent().getClassName());
		QQAuthorizeActivity qq = start(QQAuthorizeActivity.class, toQQ);
		click(qq.getWindow().getDecorView(), "授权");
		// Clicking "授权" finishes that screen with code 111111; the test hands this code and its
		// result intent back to the settings screen by hand.
		assertEquals(111111, shadowOf(qq).getResultCode());
		shadowOf(settings).receiveResult(toQQ, 111111, shadowOf(qq).getResultIntent());
		settle();
		assertTrue(WTSettings.instance().isTencentAuthorized());
		assertNotNull(WTSettings.instance().qqTokenKey());
		assertTrue(((CheckBox) inRow(settings, 1, R.id.checkBox)).isChecked());

		SpotCommentEditActivity edit = start(SpotCommentEditActivity.class, new Intent().putExtras(spot1()));
		// With both services authorised, the edit screen starts with both sync boxes checked.
		assertTrue(((CheckBox) edit.findViewById(R.id.sinaWeibo)).isChecked());
		assertTrue(((CheckBox) edit.findViewById(R.id.qqWeibo)).isChecked());
		type(edit, "同步一下");
		edit.findViewById(R.id.submitButton).performClick();
		// The text each service should receive: a fixed sentence with the zone and spot names, a
		// newline, then the typed text.
		String post = "我发表了西湖断桥残雪的点评。\n同步一下";
		// Waits until the posts recorded by both Weibo and TAPI include the text.
		waitFor(() -> Weibo.posts().stream().anyMatch(p -> post.equals(p.text))
				&& TAPI.posts().stream().anyMatch(p -> post.equals(p.content)));
		// The Tencent post carries the token stored during authorisation; the Sina post carries
		// the part of mapPoint before the comma as lat.
		assertEquals(WTSettings.instance().qqTokenKey(), TAPI.posts().get(TAPI.posts().size() - 1).oauthToken);
		assertEquals("30.2590", Weibo.posts().get(Weibo.posts().size() - 1).lat);
	}
}
