/*
 * Robolectric tests for the zone lists, route sections, photo albums, notices, weather and local
 * product screens, all fed by the test server from AppTest. start builds a screen, falling back to
 * a plain intent for its class, and each tap's effect is read from the intent recorded on the
 * screen's shadow, which is then passed to start to open the next screen. shown collects every
 * text in a window and joined chains them with "|", so one regex or substring can check order
 * across rows.
 */
package com.welsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norraria.widgets.PageIndicator;
import com.welsafen.activitys.DestZoneListHomeActivity;
import com.welsafen.activitys.PhotosAlbumHomeActivity;
import com.welsafen.activitys.RecommendHomeActivity;
import com.welsafen.activitys.RouteDetailActivity;
import com.welsafen.activitys.SpecialtyInfoActivity;
import com.welsafen.activitys.SpecialtyListActivity;
import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.SpotPicturesGalleryActivity;
import com.welsafen.activitys.ZonePlacardActivity;
import com.welsafen.activitys.ZoneWeatherActivity;
import com.welsafen.baidumap.BaiduRouteMapActivity;
import com.welsafen.baidumap.BaiduSpotsMapActivity;
import com.welsafen.googlemap.GoogleRouteMapActivity;
import com.welsafen.googlemap.GoogleSpotsMapActivity;
import com.welsafen.search_result.SpecialtySearchListDialog;
import com.welsafen.uikit.WTSettings;
import com.welsafen.views.RoundImageView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J24-J29: zones, routes, photo albums, notices, weather and local products. */
public class ZonesTest extends AppTest {

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// A null intent starts the screen with no extras, as a launcher would.
		return Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup().get();
	}

	static List<String> shown(Activity a) {
		// The decor view is used, so title bar and button texts outside the list are included too.
		return texts(a.getWindow().getDecorView());
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	static void tap(Activity a, int position) {
		ListView list = list(a);
		// The row view is found by subtracting the first visible position, so only rows on screen
		// can be tapped; the position also serves as the id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	static Intent next(Activity a) {
		// Each call takes the next recorded start, so repeated calls walk through the starts in
		// order.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The rows' texts in order, as one string. */
	static String joined(Activity a) {
		// E.g. rows A and B give "A|B", so a regex such as .*A.*B.* checks that A comes before B.
		return String.join("|", shown(a));
	}

	@Test
	public void zoneListsAreSortedAndAZoneOpensItsSpotsMap() throws Exception {
		DestZoneListHomeActivity home = start(DestZoneListHomeActivity.class, null);
		// The home hosts one embedded list per sort order; the first and third are compared here.
		Activity byRecommend = home.getLocalActivityManager().getActivity("DestZoneListActivity1");
		Activity byStars = home.getLocalActivityManager().getActivity("DestZoneListActivity3");
		// Each list loads on its own, so the wait needs both counts to reach 3.
		waitFor(() -> list(byRecommend).getCount() == 3 && list(byStars).getCount() == 3);
		settle();
		// The joined text is the failure message, so a wrong order shows what was found.
		assertTrue(joined(byRecommend), joined(byRecommend).matches(".*西湖.*西溪湿地.*千岛湖.*"));
		assertTrue(joined(byStars), joined(byStars).matches(".*西湖.*千岛湖.*西溪湿地.*"));
		assertTrue(shown(byRecommend).contains("640人去过 900人想去"));

		tap(byRecommend, 2);
		// The start is recorded on the home, not on the embedded list that was tapped.
		Intent map = next(home);
		// The map class follows the map setting, so the test expects whichever one is active.
		assertEquals((WTSettings.instance().isUseBaduMap() ? BaiduSpotsMapActivity.class : GoogleSpotsMapActivity.class).getName(),
				map.getComponent().getClassName());
		assertEquals(2, map.getIntExtra("zoneId", 0));
		assertEquals("千岛湖", map.getStringExtra("activity_title"));
		assertEquals(1, map.getIntArrayExtra("types")[0]);
	}

	@Test
	public void aRouteSectionLoadsItsLinesOnceAndALineShowsItsDetail() throws Exception {
		RecommendHomeActivity home = start(RecommendHomeActivity.class, null);
		// The section header shows how many lines it has before any line is loaded.
		waitFor(() -> shown(home).contains("有2条线路"));
		// Tapping the header at position 0 expands it and loads its lines.
		tap(home, 0);
		waitFor(() -> shown(home).contains("西湖人文半日游"));
		assertTrue(shown(home).contains("西湖经典一日游"));

		// Collapsed and opened again, the section shows what it loaded, without asking again.
		server.table("lines").put(new JSONObject().put("lineId", 9).put("zoneId", 1).put("lineName", "新线路"));
		tap(home, 0);
		settle();
		assertFalse(shown(home).contains("西湖经典一日游"));
		tap(home, 0);
		settle();
		assertTrue(shown(home).contains("西湖经典一日游"));
		assertFalse(shown(home).contains("新线路"));

		// With the section open, position 1 is its first line.
		tap(home, 1);
		Intent route = next(home);
		assertEquals(1, route.getIntExtra("lineId", 0));
		RouteDetailActivity detail = start(RouteDetailActivity.class, route);
		waitFor(() -> shown(detail).contains("断桥残雪→苏堤春晓→三潭印月"));
		// with the tickets table (TicketApi) the line's ticket section comes before its description
		assertEquals(Arrays.asList("西湖经典一日游", "西湖经典一日游", "断桥残雪→苏堤春晓→三潭印月", "相关票务",
				"断桥白堤游览套票"), shown(detail).subList(1, 6));

		// Row 0 of the route detail opens the route map.
		tap(detail, 0);
		Intent map = next(detail);
		assertEquals((WTSettings.instance().isUseBaduMap() ? BaiduRouteMapActivity.class : GoogleRouteMapActivity.class).getName(),
				map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("lineId", 0));
	}

	@Test
	public void anAlbumOpensItsPhotosAndHandsAPictureBack() throws Exception {
		// usePicture makes the albums work as a picker that returns a picture.
		Intent ask = new Intent(RuntimeEnvironment.getApplication(), PhotosAlbumHomeActivity.class).putExtra("usePicture", Boolean.TRUE);
		PhotosAlbumHomeActivity home = start(PhotosAlbumHomeActivity.class, ask);
		Activity zones = home.getLocalActivityManager().getActivity("PhotosAlbum1");
		Activity merchants = home.getLocalActivityManager().getActivity("PhotosAlbum2");
		// Zone albums and merchant albums are separate pages, each loaded on its own.
		waitFor(() -> list(zones).getCount() == 2 && list(merchants).getCount() == 3);
		assertTrue(joined(zones), joined(zones).contains("西湖|4张图片 2张全景|千岛湖|1张图片"));
		assertTrue(joined(merchants), joined(merchants).contains("自然风光|3张图片 2张全景|人文古迹|1张图片|餐饮美食|1张图片"));

		// Tapping a group expands it in place, listing its spots under it and before the next
		// group.
		tap(merchants, 0);
		waitFor(() -> joined(merchants).contains("自然风光|3张图片 2张全景|断桥残雪|2张图片 2张全景|梅峰览胜|1张图片|人文古迹"));
		tap(zones, 0);
		waitFor(() -> shown(zones).contains("灵隐寺"));
		assertTrue(joined(zones), joined(zones).contains("断桥残雪|2张图片 2张全景|灵隐寺|1张图片|楼外楼|1张图片"));
		// With zone 0 expanded, position 1 is its first spot.
		tap(zones, 1);
		// The gallery is started for a result through the home, so the picked picture comes back
		// to the home.
		Intent gallery = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		assertEquals(SpotPicturesGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("spotId", 0));
		assertTrue(gallery.getBooleanExtra("usePicture", false));

		// The gallery hands back the picked picture; the album home passes it to its caller and closes.
		shadowOf((Activity) home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("usePicture", "/upload/album/1.png"));
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) home).getResultCode());
		assertEquals("/upload/album/1.png", shadowOf((Activity) home).getResultIntent().getStringExtra("usePicture"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void noticesShowTheZonesNewestFirst() throws Exception {
		ZonePlacardActivity placard = start(ZonePlacardActivity.class, null);
		waitFor(() -> list(placard).getCount() == 2);
		settle();
		// Newest first: the later notice comes before the weekend one, after the title bar texts.
		assertTrue(joined(placard), joined(placard).matches("返回\\|景区公告\\|其他景区\\|游船夜航开放\\|.*\\|断桥周末限流\\|周末断桥.*"));
		View first = list(placard).getChildAt(0), second = list(placard).getChildAt(1);
		// A notice without a picture hides its image view, and one with a picture shows it.
		assertEquals(View.GONE, first.findViewById(R.id.image).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.image).getVisibility());

		// The right button opens the other zones' notices.
		placard.findViewById(R.id.rightBtn).performClick();
		// The right button's intent opens a second notice screen for the other zones.
		ZonePlacardActivity others = start(ZonePlacardActivity.class, shadowOf(placard).getNextStartedActivity());
		waitFor(() -> list(others).getCount() == 1);
		assertTrue(joined(others), joined(others).contains("梅峰索道检修"));
	}

	@Test
	public void weatherShowsTheZonesForecastWithItsIcons() throws Exception {
		ZoneWeatherActivity weather = start(ZoneWeatherActivity.class, null);
		waitFor(() -> shown(weather).contains("晴 21℃"));
		List<String> texts = shown(weather);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("西湖", "东北风3级", "多云", "15℃~23℃", "小雨", "14℃~19℃", "16℃~25℃")));
		RoundImageView icon = (RoundImageView) weather.findViewById(R.id.weatherImage2);
		// Icons arrive after the text, so they need their own wait.
		waitFor(() -> icon.getDrawable() != null);
	}

	@Test
	public void aProductSearchFindsItAndItsDetailShowsPicturesAndSpots() throws Exception {
		SpecialtyListActivity list = start(SpecialtyListActivity.class, null);
		// At least two rows are awaited, which lets the list hold more than the two products
		// checked.
		waitFor(() -> list(list).getCount() >= 2);
		assertTrue(joined(list), joined(list).contains("西湖龙井|120元/两|西湖藕粉|30元/盒"));

		((TextView) list.findViewById(R.id.searchField)).setText("龙井");
		list.findViewById(R.id.searchButton).performClick();
		// The search button records an intent for the search dialog carrying the typed text.
		Intent search = next(list);
		assertEquals(SpecialtySearchListDialog.class.getName(), search.getComponent().getClassName());
		SpecialtySearchListDialog found = start(SpecialtySearchListDialog.class, search);
		waitFor(() -> list(found).getCount() == 1);
		assertTrue(joined(found), joined(found).contains("西湖龙井"));

		tap(found, 0);
		Intent info = next(found);
		// The product id travels as a string extra.
		assertEquals("1", info.getStringExtra("productId"));
		SpecialtyInfoActivity detail = start(SpecialtyInfoActivity.class, info);
		waitFor(() -> shown(detail).contains("断桥残雪"));
		assertTrue(joined(detail), joined(detail).contains("西湖龙井|参考价：|120元/两|明前龙井，色翠香郁味甘形美。|推荐商家|楼外楼|断桥残雪"));
		// The indicator is visible because the product has more than one picture; the gallery
		// holds 3.
		PageIndicator dots = (PageIndicator) detail.findViewById(R.id.pageIndicator);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(3, ((android.widget.Gallery) detail.findViewById(R.id.gallery)).getCount());

		// Position 3 is the recommended spot row, which opens SpotInfoActivity with the spot id as
		// a string.
		tap(detail, 3);
		Intent spot = next(detail);
		assertEquals(SpotInfoActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals("7", spot.getStringExtra("spotId"));
	}

	@Test
	public void searchingWithNothingTypedIsRefused() throws Exception {
		SpecialtySearchListDialog dialog = start(SpecialtySearchListDialog.class,
				new Intent(RuntimeEnvironment.getApplication(), SpecialtySearchListDialog.class).putExtra("searchText", "龙井"));
		waitFor(() -> list(dialog).getCount() == 1);
		((TextView) dialog.findViewById(R.id.searchField)).setText("");
		dialog.findViewById(R.id.searchButton).performClick();
		settle();
		assertEquals("亲，搜索的内容不能为空！", ShadowToast.getTextOfLatestToast());
		// The refused search leaves the earlier results listed.
		assertTrue(joined(dialog).contains("西湖龙井"));
	}
}
