/*
 * Drives the spot screens under Robolectric. Each test builds an activity from a hand-made Intent
 * or from the Intent the previous screen started, waits with the inherited waitFor for the
 * asynchronous load, then clicks views and checks the texts, extras and results that follow. The
 * @Before hook clears the location helper's static instance and gives the shadow LocationManager a
 * fixed GPS fix, so distances and route URLs are the same in every test. The static helpers at the
 * end build list rows from the adapter, find a row by its text and pop the next started Intent,
 * failing when there is none.
 */
package com.welsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.panoramagl.hellopanorama.HelloPanorama;
import com.welsafen.activitys.GridMenuActivity;
import com.welsafen.activitys.ImageShowActivity;
import com.welsafen.activitys.PanoramaShowActivity;
import com.welsafen.activitys.SearchSpotListActivity;
import com.welsafen.activitys.SpotDescriptionActivity;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.SpotPicturesGalleryActivity;
import com.welsafen.activitys.SpotsHomeActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.activitys.ZoneServicehomeActivity;
import com.welsafen.imagezoom.PZSImageGalleryView;
import com.welsafen.search_result.SearchSpotSearchDialog;
import com.welsafen.search_result.SpotSearchListDialog;
import com.welsafen.services.MusicPlayActivity;
import com.welsafen.services.MusicPlayService;
import com.welsafen.uikit.WTLocationUtil;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.ImageShowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Spots: list, search, detail, pictures, panorama, audio guide and image viewer (J4–J6, J37–J39). */
public class SpotsTest extends AppTest {

	/**
	 * Runs before every test, so each one starts from the same location state.
	 */
	@Before
	public void placeUserAtWestLake() {
		// The app's location helper is a process-wide singleton: each test gets this application's.
		ReflectionHelpers.setStaticField(WTLocationUtil.class, "instance", null);
		// Only the GPS provider gets this fix as its last known location.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// These coordinates come back as the route's saddr=30.246700,120.148500 in
		// spotDetailFromList, so changing them means changing that expectation too.
		here.setLatitude(30.2467);
		here.setLongitude(120.1485);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** J4: the grid home's spots item shows the map, whose list button lists the sights page by page with their distance. */
	@Test
	public void spotListFromGridHome() throws Exception {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// grid child is already current afterwards.
		ZoneServicehomeActivity zone = Robolectric.buildActivity(ZoneServicehomeActivity.class).setup().get();
		// Index 1 is the spots item; the tap swaps the host's current child for SpotsHomeActivity,
		// which the next line reads back.
		tapGridItem((GridMenuActivity) zone.getLocalActivityManager().getCurrentActivity(), 1);
		SpotsHomeActivity home = (SpotsHomeActivity) zone.getLocalActivityManager().getCurrentActivity();
		// The map child's right button switches the spots home to its child registered as "list";
		// both children are looked up by their LocalActivityManager ids.
		home.getLocalActivityManager().getActivity("map").findViewById(R.id.rightBtn).performClick();
		SpotsListActivity list = (SpotsListActivity) home.getLocalActivityManager().getActivity("list");
		ListView lv = list.findViewById(android.R.id.list);
		// A ListView with footers wraps its adapter, so getCount includes the footer; subtracting
		// it leaves the 5 spots of the first page.
		waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == 5);
		// While more pages remain, the single footer is the "more" row.
		assertEquals(1, lv.getFooterViewsCount());
		List<String> row = texts(row(lv, find(lv, "断桥残雪")));
		// Only the form of the distance from the @Before fix is checked, since its value depends
		// on the spot's coordinates: "850m" or "1.2km" would both match.
		assertTrue(row.toString(), row.get(2).matches("[0-9.]+k?m"));
		assertTrue(row.toString(), row.contains("拥挤"));
		// The next page adds one spot and leaves nothing more to load, so the footer goes and the
		// count, now without a footer, is 6.
		list.findViewById(R.id.more).performClick();
		waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals(6, lv.getAdapter().getCount());
	}

	/** J4's map button: a list opened on its own (the grid's food item) is replaced by the spots map with its extras. */
	@Test
	public void standaloneListOpensSpotsMap() throws Exception {
		ZoneServicehomeActivity zone = Robolectric.buildActivity(ZoneServicehomeActivity.class).setup().get();
		GridMenuActivity grid = (GridMenuActivity) zone.getLocalActivityManager().getCurrentActivity();
		// Index 7 is the food item, which starts SpotsListActivity as a separate activity; the
		// test builds it from that started Intent.
		tapGridItem(grid, 7);
		SpotsListActivity list = Robolectric.buildActivity(SpotsListActivity.class, next(grid)).setup().get();
		ListView lv = list.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter().getCount() > lv.getFooterViewsCount());
		// Entries 1 and 2 of the title view's texts must be the list's title and the label of its
		// map button.
		assertEquals(Arrays.asList("美食", "地图"), texts(list.findViewById(R.id.title)).subList(1, 3));
		assertTrue(texts(row(lv, 0)).containsAll(Arrays.asList("楼外楼", "120")));
		// The map button hands on the list's types (2, as foodList sets) and finishes the list, so
		// the map replaces it instead of stacking above it.
		list.findViewById(R.id.rightBtn).performClick();
		Intent map = next(list);
		assertEquals("com.welsafen.googlemap.GoogleSpotsMapActivity", map.getComponent().getClassName());
		assertEquals(2, map.getIntArrayExtra("types")[0]);
		assertTrue(list.isFinishing());
	}

	/** J5: the list's search bar finds the stored spot by name; a name that matches nothing lists nothing. */
	@Test
	public void searchBarFindsSpotByName() throws Exception {
		SpotsListActivity list = Robolectric.buildActivity(SpotsListActivity.class, foodList()).setup().get();
		// The food list has to be loaded before the search can be shown to clear it.
		waitFor(() -> rows(list).contains("楼外楼"));
		((TextView) list.findViewById(R.id.searchField)).setText("楼外");
		// The search starts SpotSearchListDialog with the typed text and empties the list behind
		// it.
		list.findViewById(R.id.searchButton).performClick();
		// The list behind the search is cleared, rows and all.
		assertFalse(rows(list).contains("楼外楼"));
		// getNextStartedActivity removes the Intent it returns, so later calls see only Intents
		// started after this one.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("楼外", intent.getStringExtra("searchText"));
		// The dialog runs the search again from its "searchText" extra.
		SpotSearchListDialog dialog = Robolectric.buildActivity(SpotSearchListDialog.class, intent).setup().get();
		ListView lv = dialog.findViewById(android.R.id.list);
		// The partial name "楼外" matches exactly one spot.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("楼外楼", texts(row(lv, 0)).get(0));

		((TextView) dialog.findViewById(R.id.searchField)).setText("灵隐");
		dialog.findViewById(R.id.searchButton).performClick();
		// A name that matches nothing leaves the dialog's list empty rather than keeping the
		// earlier result.
		waitFor(() -> lv.getAdapter().getCount() == 0);

		((TextView) dialog.findViewById(R.id.searchField)).setText("");
		// An empty field gives only a toast; no search runs.
		dialog.findViewById(R.id.searchButton).performClick();
		assertEquals("亲，搜索的内容不能为空！", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertTrue(dialog.isFinishing());
	}

	/** J4: a list given a layout without the search bar (its "layout" extra) lists its spots and comes back from a pause. */
	@Test
	public void listWithoutSearchBarOpensAndResumes() throws Exception {
		// Apart from the spot appearing, the test only requires that loading and the pause/resume
		// cycle throw nothing.
		ActivityController<SpotsListActivity> list = Robolectric.buildActivity(SpotsListActivity.class,
				foodList().putExtra("layout", R.layout.bubble_activity_layout)).setup();
		waitFor(() -> rows(list.get()).contains("楼外楼"));
		list.pause().resume();
	}

	/** J5, the search home's spot page: it lists every zone's spots of the destination and searches them all. */
	@Test
	public void searchHomeSpotPageSearchesWholeDestination() throws Exception {
		// No zoneId is given, so the page is not limited to one zone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSpotListActivity.class).putExtra("layout", R.layout.list_layout);
		SearchSpotListActivity page = Robolectric.buildActivity(SearchSpotListActivity.class, intent).setup().get();
		ListView lv = page.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter().getCount() > lv.getFooterViewsCount());
		((TextView) page.findViewById(R.id.searchField)).setText("峰");
		page.findViewById(R.id.searchButton).performClick();
		SearchSpotSearchDialog dialog = Robolectric.buildActivity(SearchSpotSearchDialog.class, shadowOf(page).getNextStartedActivity()).setup().get();
		ListView found = dialog.findViewById(android.R.id.list);
		// "峰" matches two spots from different zones; their order is not fixed, so both names are
		// gathered and checked as a set.
		waitFor(() -> found.getAdapter().getCount() == 2);
		List<String> names = Arrays.asList(texts(row(found, 0)).get(0), texts(row(found, 1)).get(0));
		assertTrue(names.toString(), names.containsAll(Arrays.asList("雷峰塔", "梅峰览胜")));
	}

	/** J6: tapping a spot in the list shows its detail; description, phone call and map route from there. */
	@Test
	public void spotDetailFromList() throws Exception {
		// sightsList asks for type 1, the sights.
		SpotsListActivity list = Robolectric.buildActivity(SpotsListActivity.class, sightsList()).setup().get();
		ListView lv = list.findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter().getCount() > lv.getFooterViewsCount());
		click(lv, find(lv, "灵隐寺"));
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The detail receives spotId as a String, not an int.
		assertEquals("3", intent.getStringExtra("spotId"));
		SpotInfoActivity info = Robolectric.buildActivity(SpotInfoActivity.class, intent).setup().get();
		ListView rows = info.findViewById(android.R.id.list);
		// More than 4 rows means the detail has loaded past its header.
		waitFor(() -> rows.getAdapter().getCount() > 4);
		List<String> shown = new ArrayList<String>();
		// Builds every row, so texts from all sections are gathered into one list.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			shown.addAll(texts(row(rows, i)));
		}
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("灵隐寺", "推荐：98%", "景色:4.7", "景点介绍", "灵隐寺始建于东晋咸和元年。",
				"灵隐路法云弄1号", "0571-87968665", "票务优惠：（1条）", "灵隐寺门票", "点评：（1条）", "香火很旺，人比较多。", "TA们想去：（1条）")));
		// Spot 3 has an audio guide, as audioGuidePlaysAndPauses shows, so the sound tab is
		// visible.
		assertEquals(View.VISIBLE, info.findViewById(R.id.sound_tabbutton).getVisibility());

		// A tap on the description row opens the full description.
		click(rows, find(rows, "灵隐寺始建于东晋咸和元年。"));
		SpotDescriptionActivity description = Robolectric.buildActivity(SpotDescriptionActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertTrue(texts(row(description.findViewById(android.R.id.list), 0)).containsAll(Arrays.asList("灵隐寺", "灵隐寺始建于东晋咸和元年。")));

		// The phone row first asks for confirmation; only its positive button places the call.
		click(rows, find(rows, "0571-87968665"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// settle lets work posted by the dialog run before the started Intent is read.
		settle();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-87968665", call.getDataString());

		click(rows, find(rows, "灵隐路法云弄1号"));
		Intent route = shadowOf(info).getNextStartedActivity();
		// daddr is the spot's point (30.2410,120.1010) and saddr the @Before fix, both written
		// with six decimals: 30.241000,120.101000 and 30.246700,120.148500.
		assertEquals("http://maps.google.com/maps?daddr=30.241000,120.101000&saddr=30.246700,120.148500", route.getDataString());
	}

	/** J6's buttons: the editors, lists and tickets of other issues get the spot's extras; the tabs ask for login first. */
	@Test
	public void spotDetailButtonsCarryTheSpot() throws Exception {
		// The detail is opened directly, as the lists would open it, without a list in front.
		SpotInfoActivity info = Robolectric.buildActivity(SpotInfoActivity.class, spot(3)).setup().get();
		ListView rows = info.findViewById(android.R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 4);
		// With no member signed in, the comment tab first starts the login screen for a result.
		info.findViewById(R.id.comment_tabbutton).performClick();
		Intent login = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.welsafen.activitys.LoginOrRegisterActivity", login.getComponent().getClassName());
		// Setting the member id before the result arrives means the detail finds a member when the
		// login result comes back.
		WTSettings.instance().setMemberId(1);
		// receiveResult delivers result code 3 with no data to the login request, after which the
		// detail starts the comment editor.
		shadowOf(info).receiveResult(login, 3, null);
		Intent edit = next(info);
		assertEquals("com.welsafen.activitys.SpotCommentEditActivity", edit.getComponent().getClassName());
		// Here the key is SpotId with a capital S and an int value, unlike the detail's own spotId
		// String.
		assertEquals(3, edit.getIntExtra("SpotId", 0));
		assertEquals("灵隐寺", edit.getStringExtra("spotName"));
		assertEquals("西湖", edit.getStringExtra("zoneName"));
		// mapPoint keeps four decimals, while the route URL uses six.
		assertEquals("30.2410,120.1010", edit.getStringExtra("mapPoint"));
		assertEquals(Arrays.asList("景色", "环境", "服务"),
				Arrays.asList(edit.getStringExtra("label1"), edit.getStringExtra("label2"), edit.getStringExtra("label3")));

		// The member id set above is still in effect, so this tab starts its screen without asking
		// for login again.
		info.findViewById(R.id.signed_tabbutton).performClick();
		assertEquals(3, next(info).getIntExtra("SpotId", 0));
		info.findViewById(R.id.uploadPic_tabbutton).performClick();
		// Uploading a picture is started for a result with request code 100.
		ShadowActivity.IntentForResult upload = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(100, upload.requestCode);
		assertEquals("com.welsafen.activitys.SpotUploadPictureActivity", upload.intent.getComponent().getClassName());
		assertEquals(3, upload.intent.getIntExtra("SpotId", 0));
		// The ticket row hands on its ticket id 2 and type 1 as Integer array lists.
		click(rows, find(rows, "灵隐寺门票"));
		Intent ticket = next(info);
		assertEquals("com.welsafen.activitys.TicketDetailActivity", ticket.getComponent().getClassName());
		assertEquals(Arrays.asList(2), ticket.getIntegerArrayListExtra("tickets"));
		assertEquals(Arrays.asList(1), ticket.getIntegerArrayListExtra("types"));
		// find returns the section's header row; the row after it is the one that opens the
		// comment list.
		click(rows, find(rows, "点评：（1条）") + 1);
		Intent comments = next(info);
		assertEquals("com.welsafen.activitys.SpotCommentListActivity", comments.getComponent().getClassName());
		assertEquals(3, comments.getIntExtra("SpotId", 0));
		click(rows, find(rows, "TA们想去：（1条）") + 1);
		Intent wantGo = next(info);
		assertEquals("com.welsafen.activitys.SpotWantGoListActivity", wantGo.getComponent().getClassName());
		assertEquals(3, wantGo.getIntExtra("SpotId", 0));
	}

	/** J6 pictures: the spot's photos step back and forth; the panorama button hands its 360° images on. */
	@Test
	public void spotPicturesStepThroughPhotos() throws Exception {
		// Spot 1 has three photos, so the gallery can step both ways.
		SpotInfoActivity info = Robolectric.buildActivity(SpotInfoActivity.class, spot(1)).setup().get();
		ListView rows = info.findViewById(android.R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 4);
		// The picture in the header row opens the gallery.
		row(rows, 0).findViewById(R.id.spotImage).performClick();
		SpotPicturesGalleryActivity gallery = Robolectric.buildActivity(SpotPicturesGalleryActivity.class, next(info)).setup().get();
		TextView index = gallery.findViewById(R.id.imageIndex), title = gallery.findViewById(R.id.title);
		// The index reads position over total, counting from 1.
		waitFor(() -> "1/3".equals(index.getText().toString()));
		assertEquals("断桥雪景", title.getText().toString());
		View left = gallery.findViewById(R.id.leftToolBarButton), right = gallery.findViewById(R.id.rightToolBarButton);
		// The left arrow is disabled on the first photo and the right arrow on the last.
		assertFalse(left.isEnabled());
		right.performClick();
		assertEquals("2/3", index.getText().toString());
		assertEquals("白堤春柳", title.getText().toString());
		right.performClick();
		// after the album's photos, the one a member uploaded to the spot
		assertEquals("断桥远眺", title.getText().toString());
		assertFalse(right.isEnabled());
		left.performClick();
		assertEquals("2/3", index.getText().toString());
		// The image loads asynchronously after the step, so its drawable is waited for.
		PZSImageGalleryView image = gallery.findViewById(R.id.imageShow);
		waitFor(() -> image.getDrawable() != null);

		Button panorama = gallery.findViewById(R.id.rightBtn);
		assertEquals("360度全景", panorama.getText().toString());
		panorama.performClick();
		Intent intent = next(gallery);
		// The panorama button passes the spot's 360° images as a JSON array string; here it holds
		// 2.
		assertEquals(2, new JSONArray(intent.getStringExtra("imageUrls")).length());
	}

	/** J6 pictures picked for a caller (the postcard's album): the shown photo goes back as the result. */
	@Test
	public void spotPicturesReturnThePickedPhoto() throws Exception {
		// The boolean "usePicture" extra turns the gallery into a picker whose right button
		// returns a photo.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotPicturesGalleryActivity.class).putExtra("spotId", 1)
				.putExtra("spotName", "断桥残雪").putExtra("usePicture", true);
		SpotPicturesGalleryActivity gallery = Robolectric.buildActivity(SpotPicturesGalleryActivity.class, intent).setup().get();
		Button use = gallery.findViewById(R.id.rightBtn);
		// The use button becomes visible only once photos have loaded.
		waitFor(() -> use.getVisibility() == View.VISIBLE);
		assertEquals("使用图片", use.getText().toString());
		// Stepping to the second photo first shows that the result is the shown photo and not the
		// first one.
		gallery.findViewById(R.id.rightToolBarButton).performClick();
		use.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertEquals("/upload/album/2.png", shadowOf(gallery).getResultIntent().getStringExtra("usePicture"));
	}

	/** J6 picking from a spot without photos: there is nothing to use, so no "使用图片" is offered. */
	@Test
	public void spotWithoutPhotosOffersNoPictureToUse() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotPicturesGalleryActivity.class).putExtra("spotId", 2)
				.putExtra("spotName", "苏堤春晓").putExtra("usePicture", true);
		SpotPicturesGalleryActivity gallery = Robolectric.buildActivity(SpotPicturesGalleryActivity.class, intent).setup().get();
		// The button stays hidden whether or not the load has finished, so the test waits on the
		// loaded data field instead.
		waitFor(() -> ReflectionHelpers.getField(gallery, "resData") != null);
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.rightBtn).getVisibility());
	}

	/** J39: the panorama shows the spot's 360° images one at a time, stepping with the toolbar arrows. */
	@Test
	public void panoramaStepsThroughImages() throws Exception {
		// as the pictures' 360° button of 断桥残雪 hands them on
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaShowActivity.class).putExtra("imageUrls",
				new JSONArray().put(new JSONObject().put("photoPath", "/upload/album/").put("photoName", "3.png").put("title", "断桥全景"))
						.put(new JSONObject().put("photoPath", "/upload/album/").put("photoName", "7.png").put("title", "白堤全景")).toString());
		// The image list comes only from the "imageUrls" extra, so no spot id is needed.
		PanoramaShowActivity panorama = Robolectric.buildActivity(PanoramaShowActivity.class, intent).setup().get();
		TextView title = (TextView) panorama.findViewById(R.id.toolbar).findViewById(R.id.title);
		// The title follows the current image and is set once that image has loaded.
		waitFor(() -> "断桥全景".equals(title.getText().toString()));
		View left = panorama.findViewById(R.id.leftToolBarButton), right = panorama.findViewById(R.id.rightToolBarButton);
		assertFalse(left.isEnabled());
		right.performClick();
		// After the last of the two images the right arrow is disabled and the left one enabled.
		waitFor(() -> "白堤全景".equals(title.getText().toString()));
		assertFalse(right.isEnabled());
		assertTrue(left.isEnabled());

		// the PanoramaGL sample screen opens over the same renderer
		Robolectric.buildActivity(HelloPanorama.class).setup();
	}

	/** J37: the spot's audio guide plays from the server, shows its length and progress, pauses and resumes. */
	@Test
	public void audioGuidePlaysAndPauses() throws Exception {
		SpotInfoActivity info = Robolectric.buildActivity(SpotInfoActivity.class, spot(3)).setup().get();
		waitFor(() -> ((ListView) info.findViewById(android.R.id.list)).getAdapter().getCount() > 4);
		info.findViewById(R.id.sound_tabbutton).performClick();
		Intent intent = next(info);
		// The guide's URL is the server base WTSettings.DEF_URL followed by the spot's sound path.
		assertEquals(WTSettings.DEF_URL + "sound/1.wav", intent.getStringExtra("soundUrl"));
		// the host's player: the guide's URL plays for 65 s
		Application app = RuntimeEnvironment.getApplication();
		// MediaInfo(65000, 0) gives the source a duration of 65000 ms and no preparation delay; 65
		// s is shown as "1:05".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(intent.getStringExtra("soundUrl"))), new ShadowMediaPlayer.MediaInfo(65000, 0));
		// bindService for this action is routed to a real MusicPlayService binder, so the player
		// screen talks to the service built here.
		Intent bind = new Intent("start_music_service").setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MusicPlayService.class),
				Robolectric.setupService(MusicPlayService.class).onBind(bind));

		ActivityController<MusicPlayActivity> controller = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
		MusicPlayActivity player = controller.get();
		TextView maxTime = player.findViewById(R.id.maxTime), minTime = player.findViewById(R.id.minTime);
		waitFor(() -> "1:05".equals(maxTime.getText().toString()));
		// The MediaPlayer is a static field of the service, shared by every player screen.
		MediaPlayer mediaPlayer = ReflectionHelpers.getStaticField(MusicPlayService.class, "m_player");
		waitFor(mediaPlayer::isPlaying);
		// Moves the main looper's clock 3 s forward, so the progress shows "0:03" without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> "0:03".equals(minTime.getText().toString()));

		View play = player.findViewById(R.id.playBtn);
		// The first tap pauses and switches the button to the play drawable; the second resumes
		// and switches it back to pause.
		play.performClick();
		assertFalse(mediaPlayer.isPlaying());
		assertEquals(R.drawable.sound_playbutton, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertTrue(mediaPlayer.isPlaying());
		assertEquals(R.drawable.sound_pausebutton, shadowOf(play.getBackground()).getCreatedFromResId());
		controller.destroy();
	}

	/** J37: a pause tapped while the guide still loads is ignored, so the guide plays and the next tap pauses it. */
	@Test
	public void audioGuideIgnoresAPauseWhileItLoads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// loading signals that the player has asked for the source; tapped holds that request
		// until the test has tapped play.
		CountDownLatch loading = new CountDownLatch(1), tapped = new CountDownLatch(1);
		// the host's player takes the guide's source only once the tap below is made
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			loading.countDown();
			try {
				// The 10 s bound keeps a missed tap from hanging the test; the await's result is
				// ignored, so loading goes on after a timeout.
				tapped.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return new ShadowMediaPlayer.MediaInfo(65000, 0);
		});
		Intent bind = new Intent("start_music_service").setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MusicPlayService.class),
				Robolectric.setupService(MusicPlayService.class).onBind(bind));
		Intent intent = new Intent(app, MusicPlayActivity.class).putExtra("soundUrl", WTSettings.DEF_URL + "sound/1.wav");
		ActivityController<MusicPlayActivity> controller = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
		MusicPlayActivity player = controller.get();
		// Fails unless loading really started within 10 s, so the tap below lands while it is in
		// progress.
		assertTrue(loading.await(10, TimeUnit.SECONDS));
		View play = player.findViewById(R.id.playBtn);
		play.performClick();
		// Released only after the tap, so the tap certainly happened during loading.
		tapped.countDown();
		TextView maxTime = player.findViewById(R.id.maxTime);
		waitFor(() -> "1:05".equals(maxTime.getText().toString()));
		MediaPlayer mediaPlayer = ReflectionHelpers.getStaticField(MusicPlayService.class, "m_player");
		waitFor(mediaPlayer::isPlaying);
		((Thread) ReflectionHelpers.getField(ReflectionHelpers.getField(player, "mService"), "m_playThread")).join(10000);
		play.performClick();
		assertFalse(mediaPlayer.isPlaying());
		assertEquals(R.drawable.sound_playbutton, shadowOf(play.getBackground()).getCreatedFromResId());
		controller.destroy();
	}

	/** J38: a comment's photo opens in the image dialog, and a tap on it shows it full screen. */
	@Test
	public void commentPhotoOpensInImageViewer() throws Exception {
		// Spot 1 has a comment with a photo.
		SpotInfoActivity info = Robolectric.buildActivity(SpotInfoActivity.class, spot(1)).setup().get();
		ListView rows = info.findViewById(android.R.id.list);
		waitFor(() -> rows.getAdapter().getCount() > 4);
		// The comment's photo is found through the row that shows its text.
		row(rows, find(rows, "雪后断桥，名不虚传。")).findViewById(R.id.image).performClick();
		ImageShowDialog dialog = (ImageShowDialog) ShadowDialog.getLatestDialog();
		ImageView image = dialog.findViewById(R.id.image);
		waitFor(() -> image.getDrawable() != null);
		// A tap on the dialog's image closes the dialog and starts the full-screen viewer from the
		// detail.
		image.performClick();
		assertFalse(dialog.isShowing());
		Intent intent = next(info);
		assertEquals("/upload/comment/1.png", intent.getStringExtra("ImageUrl"));
		ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		PZSImageGalleryView full = show.findViewById(R.id.imageShow);
		waitFor(() -> full.getDrawable() != null);
		assertEquals("图片阅览", ((TextView) show.findViewById(R.id.TitleText)).getText().toString());
	}

	/** A tap on the grid home's icon at index. */
	static void tapGridItem(GridMenuActivity grid, int index) {
		// Builds a fresh item view from the adapter instead of looking up a laid-out child, so the
		// item need not be on screen; the tap goes to the icon's own listener, not to an item
		// click.
		GridView gridView = grid.findViewById(R.id.gridView);
		gridView.getAdapter().getView(index, null, gridView).findViewById(R.id.menu_iconImg).performClick();
	}

	/**
	 * Extras are gathered in a Bundle: title 美食, zone 1 and types {2}, the food type the map
	 * button passes on.
	 */
	static Intent foodList() {
		Bundle bundle = new Bundle();
		bundle.putString("activity_title", "美食");
		bundle.putInt("zoneId", 1);
		bundle.putIntArray("types", new int[] { 2 });
		return new Intent(RuntimeEnvironment.getApplication(), SpotsListActivity.class).putExtras(bundle);
	}

	/** The spot list of the spots home (the sights). */
	static Intent sightsList() {
		// Uses the list layout and type 1 with no zone, as the spots home opens its list.
		return new Intent(RuntimeEnvironment.getApplication(), SpotsListActivity.class).putExtra("layout", R.layout.list_layout)
				.putExtra("types", new int[] { 1 });
	}

	/** The detail of a spot as the lists open it. */
	static Intent spot(int spotId) {
		// spotId goes in as a String, the way the lists pass it.
		return new Intent(RuntimeEnvironment.getApplication(), SpotInfoActivity.class).putExtra("spotId", String.valueOf(spotId));
	}

	static Intent next(Activity activity) {
		// Pops the Intent, so each call returns the next activity started after the last one read.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/** The first list position whose row shows the text. */
	static int find(ListView lv, String text) {
		// lv.getAdapter() is the wrapping adapter when footers exist, so these positions are list
		// positions and fit performItemClick.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(row(lv, i)).contains(text)) {
				return i;
			}
		}
		// Fails the test naming the missing text, rather than returning a position that does not
		// exist.
		throw new AssertionError("no row shows " + text);
	}

	static void click(ListView lv, int position) {
		// Passes a freshly built row as the clicked view, together with the position and its item
		// id.
		lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
	}

	/** A list row as the list shows it. */
	static View row(ListView lv, int position) {
		// With no convertView, a new view is built on every call; it is not the one on screen, so
		// changes made to it never show in the list.
		return lv.getAdapter().getView(position, null, lv);
	}
}
