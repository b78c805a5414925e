/*
 * Drives each Baidu and Google map screen under Robolectric, starting it with the extras its
 * callers would put on the intent, waiting until the expected number of markers is laid out, then
 * tapping markers and balloons and checking pins, balloon text, routes and the activities or
 * directions intents that get started. All helpers share the application's LocationManager shadow
 * and its queue of started activities, so each getNextStartedActivity call consumes exactly one
 * intent, in start order. The static WTSettings.IS_HASE_GOOGLEMAP_SEVICE flag is set true before
 * every Baidu screen and false before every Google one. Markers are found by walking map overlays
 * and matching titles, and taps go through the map projection, so a map must already have a
 * nonzero width.
 */
package com.welsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welsafen.activitys.SpotInfoActivity;
import com.welsafen.activitys.SpotsHomeActivity;
import com.welsafen.activitys.SpotsListActivity;
import com.welsafen.baidumap.BaiduNaviMapActivity;
import com.welsafen.baidumap.BaiduNearbyMapActivity;
import com.welsafen.baidumap.BaiduRouteMapActivity;
import com.welsafen.baidumap.BaiduServiceFacilityMapActivity;
import com.welsafen.baidumap.BaiduSpotsMapActivity;
import com.welsafen.baidumap.BaiduStopMapActivity;
import com.welsafen.baidumap.BaiduUser2SpotMapActivity;
import com.welsafen.googlemap.GoogleNaviMapActivity;
import com.welsafen.googlemap.GoogleNearbyMapActivity;
import com.welsafen.googlemap.GoogleRouteMapActivity;
import com.welsafen.googlemap.GoogleServiceFacilityMapActivity;
import com.welsafen.googlemap.GoogleSpotsMapActivity;
import com.welsafen.googlemap.GoogleStopMapActivity;
import com.welsafen.uikit.WTSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J40 Baidu maps, J41 Google maps: opened with the intents their callers build, over the map stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest extends AppTest {
	/**
	 * Device position for last-known and simulated readings; Baidu expectations scale it by 1e6
	 * and truncate to int (30.23 gives 30230000), while Google directions intents carry it with
	 * six decimals (30.230000).
	 */
	static final double LAT = 30.23, LON = 120.17;

	/**
	 * Runs after every test and puts the static flag back to false, so a test that switched to the
	 * Baidu screens cannot carry that setting into the next test in the same process.
	 */
	@After
	public void googleFamily() {
		WTSettings.IS_HASE_GOOGLEMAP_SEVICE = false;
	}

	@Test
	public void j40BaiduMaps() throws Exception {
		// Set before building any Baidu screen; every Baidu case in this file does the same, and
		// the Google tests rely on @After having left it false.
		WTSettings.IS_HASE_GOOGLEMAP_SEVICE = true;
		// Spots: the spots home (grid item 1) shows the map first; pins sized by level; balloon → spot.
		SpotsHomeActivity home = Robolectric.buildActivity(SpotsHomeActivity.class, intent(SpotsHomeActivity.class)).setup().get();
		// The spots home hosts its pages as child activities; "map" is the id under which its map
		// page is registered in the LocalActivityManager.
		Activity spots = home.getLocalActivityManager().getActivity("map");
		// Blocks until exactly six markers exist and the map has been measured, since tap
		// positions come from the projection and are meaningless at zero width.
		com.baidu.mapapi.MapView map = baiduMap(spots, 6);
		assertTrue(texts(spots.getWindow().getDecorView()).containsAll(Arrays.asList("景点地图", "列表")));
		// Intrinsic heights of 50, 42 and 34 step down by 8 pixels across these three spots; any
		// change to how markers are scaled breaks these three lines together.
		assertEquals(50, baiduItem(map, "断桥残雪").getMarker(0).getIntrinsicHeight());
		assertEquals(42, baiduItem(map, "苏堤春晓").getMarker(0).getIntrinsicHeight());
		assertEquals(34, baiduItem(map, "三潭印月").getMarker(0).getIntrinsicHeight());
		// Taps five pixels above the projected point, so it hits the marker drawn above its anchor
		// rather than the ground point itself.
		tap(map, baiduItem(map, "断桥残雪"));
		assertEquals("白堤东端", ((TextView) map.findViewById(R.id.balloon_item_snippet)).getText().toString());
		map.findViewById(R.id.balloon_detail).performClick();
		// Consumes the next started intent; the spotId extra is compared with the String "1"
		// through equals, so an Integer extra would fail here.
		assertStarted(SpotInfoActivity.class, "spotId", "1");
		// The spots map's right button switches the home to its list page, whose title the home
		// window then shows.
		spots.findViewById(R.id.rightBtn).performClick();
		assertTrue(texts(home.getWindow().getDecorView()).contains("景点列表"));

		// Navigation (NaviHome hides the title): a balloon's detail plans the drive from here to that zone.
		location(LAT, LON);
		// hideTitleBar is passed as the navigation home does; three markers must appear before the
		// tap.
		map = baiduMap(start(BaiduNaviMapActivity.class, intent(BaiduNaviMapActivity.class).putExtra("hideTitleBar", true)), 3);
		com.welsafen.baidumap.mapitem.MapOverlayItem lake = baiduItem(map, "千岛湖");
		tap(map, lake);
		map.findViewById(R.id.balloon_detail).performClick();
		// Lets the route search reply arrive and its overlay be added before the overlays are
		// read.
		settle();
		com.baidu.mapapi.GeoPoint[] route = baiduRoute(map);
		// The expected start goes through BaiduGeoPoint from the same E6 values, so whatever that
		// class does to coordinates is applied to both sides of the comparison.
		assertEquals(new com.welsafen.baidumap.mapitem.BaiduGeoPoint((int) (LAT * 1e6), (int) (LON * 1e6)).getLatitudeE6(), route[0].getLatitudeE6());
		// The route ends at the tapped zone, so its last point carries the zone marker's
		// longitude.
		assertEquals(lake.getPoint().getLongitudeE6(), route[route.length - 1].getLongitudeE6());

		// Stops (NaviHome's second map): each facility's pin chosen by its type.
		map = baiduMap(start(BaiduStopMapActivity.class, intent(BaiduStopMapActivity.class).putExtra("hideTitleBar", true)), 6);
		// The pin is compared by pixels, not by resource id, so the marker must be a
		// BitmapDrawable decoded from the same resource.
		assertPin(R.drawable.map_pin_bus, baiduItem(map, "断桥公交站").getMarker(0));

		// Service facilities (ServiceHome): a full car park gets the full pin and says so.
		map = baiduMap(start(BaiduServiceFacilityMapActivity.class, intent(BaiduServiceFacilityMapActivity.class)), 6);
		assertPin(R.drawable.map_pin_stopfull, baiduItem(map, "北山街停车场").getMarker(0));
		tap(map, baiduItem(map, "北山街停车场"));
		// texts is given the map itself, because the balloon is a child view of the map.
		assertTrue(texts(map).containsAll(Arrays.asList("北山街停车场", "已满")));

		// Route (RouteDetail's line row): the line's spots numbered in order; a point opens its spot.
		map = baiduMap(start(BaiduRouteMapActivity.class, intent(BaiduRouteMapActivity.class).putExtra("lineId", 1).putExtra("title", "湖山一线")), 3);
		// The title extra is looked for from the root view because the title bar lies outside the
		// map view.
		assertTrue(texts(map.getRootView()).contains("湖山一线"));
		List<String> numbered = new ArrayList<String>();
		for (String name : Arrays.asList("断桥残雪", "苏堤春晓", "三潭印月")) {
			// indexText is a private field of the marker drawable, read by reflection; pairing it
			// with the name makes a wrong order show in the failure message.
			numbered.add(name + ReflectionHelpers.getField(baiduItem(map, name).getMarker(0), "indexText"));
		}
		// Numbers follow the line's order, starting at 1.
		assertEquals(Arrays.asList("断桥残雪1", "苏堤春晓2", "三潭印月3"), numbered);
		tap(map, baiduItem(map, "苏堤春晓"));
		map.findViewById(R.id.balloon_detail).performClick();
		assertStarted(SpotInfoActivity.class, "spotId", "2");
		// A line through a zone: its zone stop opens that zone's spot list.
		map = baiduMap(start(BaiduRouteMapActivity.class, intent(BaiduRouteMapActivity.class).putExtra("lineId", 3)), 2);
		assertEquals("1", ReflectionHelpers.getField(baiduItem(map, "千岛湖").getMarker(0), "indexText"));
		assertEquals("2", ReflectionHelpers.getField(baiduItem(map, "梅峰览胜").getMarker(0), "indexText"));
		tap(map, baiduItem(map, "千岛湖"));
		map.findViewById(R.id.balloon_detail).performClick();
		// A zone stop's detail starts the spot list rather than a spot page; zoneId is read with
		// default 0, so a missing extra fails as 0 rather than throwing.
		Intent zone = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpotsListActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals(2, zone.getIntExtra("zoneId", 0));
		// Starting the list from the very intent the map built checks that zoneId 2 is enough for
		// it to load that zone's spots.
		SpotsListActivity spotList = start(SpotsListActivity.class, zone);
		waitFor(() -> rows(spotList).contains("梅峰览胜"));

		// Member to spot (SpotInfo's map button): the spot's pin and the drive to it.
		map = baiduMap(start(BaiduUser2SpotMapActivity.class, intent(BaiduUser2SpotMapActivity.class)
				.putExtra("mapPoint", "30.2410,120.1010").putExtra("spotName", "灵隐寺")), 1);
		// The drive from the current position to the spot is planned asynchronously; settling lets
		// its overlay be added.
		settle();
		route = baiduRoute(map);
		// The last route point lies on the spot's pin, which was placed from the "lat,lon" text in
		// the mapPoint extra.
		assertEquals(baiduItem(map, "灵隐寺").getPoint().getLatitudeE6(), route[route.length - 1].getLatitudeE6());

		// Nearby (no caller in the code): the zone's nearby places.
		baiduMap(start(BaiduNearbyMapActivity.class, intent(BaiduNearbyMapActivity.class)), 3);
	}

	@Test
	public void j41GoogleMaps() throws Exception {
		// Spots from the spots home, as above.
		SpotsHomeActivity home = Robolectric.buildActivity(SpotsHomeActivity.class, intent(SpotsHomeActivity.class)).setup().get();
		// Google screens share the Baidu helpers' contract: wait for six markers and a measured
		// map before any tap.
		com.google.android.maps.MapView map = googleMap(home.getLocalActivityManager().getActivity("map"), 6);
		// Same 50 and 34 pixel sizes as on the Baidu map, for a different pair of spots.
		assertEquals(50, googleItem(map, "灵隐寺").getMarker(0).getIntrinsicHeight());
		assertEquals(34, googleItem(map, "花港观鱼").getMarker(0).getIntrinsicHeight());
		tap(map, googleItem(map, "断桥残雪"));
		map.findViewById(R.id.balloon_detail).performClick();
		assertStarted(SpotInfoActivity.class, "spotId", "1");

		// Navigation: the detail opens directions from here to the zone.
		location(LAT, LON);
		// Started after the last-known location is set, so the directions carry a source address.
		map = googleMap(start(GoogleNaviMapActivity.class, intent(GoogleNaviMapActivity.class).putExtra("hideTitleBar", true)), 3);
		tap(map, googleItem(map, "千岛湖"));
		map.findViewById(R.id.balloon_detail).performClick();
		Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Here the destination comes before the source, both with six decimals: the zone is
		// 29.605000,119.042000, the user 30.230000,120.170000 from LAT and LON.
		assertEquals("http://maps.google.com/maps?daddr=29.605000,119.042000&saddr=30.230000,120.170000", directions.getDataString());

		// Stops: pins by type; NaviHome's 线路 button needs a chosen stop, then gives directions to it.
		GoogleStopMapActivity stops = start(GoogleStopMapActivity.class, intent(GoogleStopMapActivity.class).putExtra("hideTitleBar", true));
		// Six markers, one pin per facility, chosen by its type.
		map = googleMap(stops, 6);
		assertPin(R.drawable.map_pin_oil, googleItem(map, "曙光路加油站").getMarker(0));
		// Called before any marker is selected, so no directions intent is started and only the
		// toast appears.
		stops.onRightNaviButtonEvent();
		assertEquals("请先选择目标景区，然后看线路！", ShadowToast.getTextOfLatestToast());
		tap(map, googleItem(map, "曙光路加油站"));
		// After a tap has selected the station, the same call builds directions, this time with
		// the source before the destination.
		stops.onRightNaviButtonEvent();
		assertEquals("http://maps.google.com/maps?saddr=30.230000,120.170000&daddr=30.265625,120.140625",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// Service facilities: the free car park says so.
		map = googleMap(start(GoogleServiceFacilityMapActivity.class, intent(GoogleServiceFacilityMapActivity.class)), 6);
		// The free car park gets the plain stop pin, in contrast to the full pin on the Baidu map.
		assertPin(R.drawable.map_pin_stop, googleItem(map, "南山路停车场").getMarker(0));
		tap(map, googleItem(map, "南山路停车场"));
		assertTrue(texts(map).containsAll(Arrays.asList("南山路停车场", "有车位")));

		// Route: numbered in order; a spot point opens the spot.
		map = googleMap(start(GoogleRouteMapActivity.class, intent(GoogleRouteMapActivity.class).putExtra("lineId", 2).putExtra("title", "南线")), 2);
		assertEquals("1", ReflectionHelpers.getField(googleItem(map, "灵隐寺").getMarker(0), "indexText"));
		assertEquals("2", ReflectionHelpers.getField(googleItem(map, "雷峰塔").getMarker(0), "indexText"));
		tap(map, googleItem(map, "雷峰塔"));
		map.findViewById(R.id.balloon_detail).performClick();
		// spotId is again compared as the String "4".
		assertStarted(SpotInfoActivity.class, "spotId", "4");

		// Only checks that the nearby screen loads its three markers.
		googleMap(start(GoogleNearbyMapActivity.class, intent(GoogleNearbyMapActivity.class)), 3);
	}

	@Test
	public void naviRouteWaitsForAFix() throws Exception {
		// No last-known location is set in this test, so the navigation map has no current
		// position when the detail is tapped.
		WTSettings.IS_HASE_GOOGLEMAP_SEVICE = true;
		// Even without a position the three zone markers load; only the route request is refused.
		com.baidu.mapapi.MapView map = baiduMap(start(BaiduNaviMapActivity.class, intent(BaiduNaviMapActivity.class).putExtra("hideTitleBar", true)), 3);
		tap(map, baiduItem(map, "西湖"));
		map.findViewById(R.id.balloon_detail).performClick();
		// The toast replaces route planning; no route overlay is looked for.
		assertEquals("还没有定位到您的位置，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void naviOutsideTheDestVersion() throws Exception {
		// Not the destination version, on a device writing decimals with a comma: the navigation
		// map marks the default scene itself, and its detail still routes there.
		ReflectionHelpers.<Map<String, Object>>getField(WTSettings.instance(), "constantSetting").put("isDestVersion", false);
		// The default locale is JVM-wide, so it is saved here and restored in the finally block.
		Locale locale = Locale.getDefault();
		// Germany writes decimals with a comma, which exposes any coordinate formatting or parsing
		// that follows the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			location(LAT, LON);
			WTSettings.IS_HASE_GOOGLEMAP_SEVICE = true;
			// Outside the destination version the navigation map shows only one marker, the
			// default scene.
			com.baidu.mapapi.MapView map = baiduMap(start(BaiduNaviMapActivity.class, intent(BaiduNaviMapActivity.class).putExtra("hideTitleBar", true)), 1);
			com.welsafen.baidumap.mapitem.MapOverlayItem lake = baiduItem(map, "西湖");
			// Only the latitude is compared, so the 0 longitude passed to BaiduGeoPoint has no
			// effect on the check.
			assertEquals(new com.welsafen.baidumap.mapitem.BaiduGeoPoint(30246700, 0).getLatitudeE6(), lake.getPoint().getLatitudeE6());
			tap(map, lake);
			map.findViewById(R.id.balloon_detail).performClick();
			settle();
			com.baidu.mapapi.GeoPoint[] route = baiduRoute(map);
			// The route still ends at the default scene's longitude, showing the coordinates were
			// read correctly under a comma locale.
			assertEquals(lake.getPoint().getLongitudeE6(), route[route.length - 1].getLongitudeE6());

			// Switched back before the Google navigation screen is built.
			WTSettings.IS_HASE_GOOGLEMAP_SEVICE = false;
			com.google.android.maps.MapView google = googleMap(start(GoogleNaviMapActivity.class, intent(GoogleNaviMapActivity.class).putExtra("hideTitleBar", true)), 1);
			tap(google, googleItem(google, "西湖"));
			google.findViewById(R.id.balloon_detail).performClick();
			// The directions text keeps dots (30.246700) under the German locale, so the
			// coordinates must be formatted independently of the default locale.
			assertEquals("http://maps.google.com/maps?daddr=30.246700,120.148499&saddr=30.230000,120.170000",
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		} finally {
			// Restored even when an assertion fails, so later tests see the original locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void spotsMapWithoutExtrasOpensTheList() throws Exception {
		// Opened with no extras, the spots map offers its list button; the list opens.
		WTSettings.IS_HASE_GOOGLEMAP_SEVICE = true;
		// The spots map started with no extras still wires its right button to the list.
		start(BaiduSpotsMapActivity.class, intent(BaiduSpotsMapActivity.class)).findViewById(R.id.rightBtn).performClick();
		// Each click is checked right after it, so each getNextStartedActivity consumes the intent
		// of that click only.
		assertEquals(SpotsListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		WTSettings.IS_HASE_GOOGLEMAP_SEVICE = false;
		start(GoogleSpotsMapActivity.class, intent(GoogleSpotsMapActivity.class)).findViewById(R.id.rightBtn).performClick();
		assertEquals(SpotsListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void googleBalloonOfAPlaceWithoutSpot() throws Exception {
		// The balloon shows a spot, then a car park (no spot): a tap on its body opens nothing.
		GoogleRouteMapActivity route = start(GoogleRouteMapActivity.class, intent(GoogleRouteMapActivity.class).putExtra("lineId", 2));
		com.google.android.maps.MapView map = googleMap(route, 2);
		// The balloon is built directly with offset 0, outside any map tap, so setData can be
		// driven in a chosen sequence.
		com.welsafen.googlemap.mapitem.MapBalloonOverlayView<com.google.android.maps.OverlayItem> balloon =
				new com.welsafen.googlemap.mapitem.MapBalloonOverlayView<com.google.android.maps.OverlayItem>(route, 0);
		// A spot is shown first, so the balloon has held spot data before the car park replaces
		// it.
		balloon.setData(googleItem(map, "雷峰塔"));
		Map<String, Object> park = new HashMap<String, Object>();
		// The car park data has a name and subtitle but no spot id, which is what makes its
		// balloon body inert.
		park.put("spotName", "南山路停车场");
		park.put("subtitle", "有车位");
		// A Google MapOverlayItem built from E6 coordinates and the data map, with 0 as its last
		// argument.
		balloon.setData(new com.welsafen.googlemap.mapitem.MapOverlayItem(new com.google.android.maps.GeoPoint(30238000, 120156000), park, 0));
		balloon.findViewById(R.id.balloon_inner_layout).performClick();
		// Nothing is queued: the earlier spot must not linger in the balloon once new data is set.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void userPinFollowsTheUser() throws Exception {
		// Google: a fix, a reply that resets the map's overlays, then the user walks on.
		GoogleNearbyMapActivity nearby = start(GoogleNearbyMapActivity.class, intent(GoogleNearbyMapActivity.class));
		com.google.android.maps.MapView map = googleMap(nearby, 3);
		// personItemOverlay is the screen's private overlay holding the user's pin, read by
		// reflection so it can be tracked after the map's overlays are reset.
		com.welsafen.googlemap.mapitem.MapItemizedOverlay<?> pin = ReflectionHelpers.getField(nearby, "personItemOverlay");
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A live GPS reading is pushed to listeners, unlike location(), which only sets the
		// last-known value.
		shadowOf(locations).simulateLocation(fix(LAT, LON));
		settle();
		// Asks for the data again; its reply replaces the map's overlays, which is why the wait
		// checks that the user pin overlay is gone.
		nearby.requestActivityData();
		waitFor(() -> !map.getOverlays().contains(pin) && googleItems(map).size() == 3);
		// The user moves 0.01 degrees north after the overlays were reset.
		shadowOf(locations).simulateLocation(fix(LAT + 0.01, LON));
		settle();
		// The pin overlay still holds a single item, so each reading replaces the pin instead of
		// adding one.
		assertEquals(1, pin.size());
		// The expected value uses the same truncating conversion as the E6 point, so both sides
		// round identically.
		assertEquals((int) ((LAT + 0.01) * 1e6), ((com.google.android.maps.OverlayItem) pin.getOverlayItems().get(0)).getPoint().getLatitudeE6());

		// Baidu: the same after leaving the screen and coming back.
		WTSettings.IS_HASE_GOOGLEMAP_SEVICE = true;
		// On the Baidu side the position is only the last-known one, read when the screen starts.
		location(LAT, LON);
		org.robolectric.android.controller.ActivityController<BaiduNearbyMapActivity> controller =
				Robolectric.buildActivity(BaiduNearbyMapActivity.class, intent(BaiduNearbyMapActivity.class)).setup();
		baiduMap(controller.get(), 3);
		// Leaving and returning runs onPause then onResume, after which the pin overlay must again
		// hold one item.
		controller.pause().resume();
		com.welsafen.baidumap.mapitem.MapItemizedOverlay<?> baiduPin = ReflectionHelpers.getField(controller.get(), "personItemOverlay");
		assertEquals(1, baiduPin.size());
	}

	// ---- helpers ----

	static Intent intent(Class<?> cls) {
		// An explicit intent against the application context, the same target class the callers
		// name.
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its views are
		// attached when returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void location(double lat, double lon) {
		// Sets the GPS provider's last-known location, which screens read when they start; it
		// notifies no listeners.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon));
	}

	static Location fix(double lat, double lon) {
		// A GPS-provider Location stamped with the current wall-clock time; used both for
		// last-known and for simulated readings.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	static void assertStarted(Class<?> cls, String key, Object value) {
		// Consumes one intent from the application's queue, so repeated calls see successive
		// starts.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// getExtras is dereferenced directly, so an intent without extras ends in a
		// NullPointerException rather than an assertion message.
		assertEquals(value, started.getExtras().get(key));
	}

	static void assertPin(int pin, Drawable marker) {
		// Decodes the expected pin from resources at the same density, so sameAs can compare size,
		// config and pixels.
		Bitmap expected = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), pin);
		assertTrue(((BitmapDrawable) marker).getBitmap().sameAs(expected));
	}

	/** A tap just above the point, on the marker standing there. */
	static void tap(View map, Point pt) throws Exception {
		// Down and up share one timestamp and position, so the map sees a short tap rather than a
		// long press or a drag.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt.x, pt.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pt.x, pt.y - 5, 0));
		// Lets the work the tap posts (balloon display, selection) run before callers read views.
		settle();
	}

	static com.baidu.mapapi.MapView baiduMap(Activity screen, int markers) throws Exception {
		// Both map screen families use the map_view id; the cast fails if the screen holds the
		// other family's map.
		com.baidu.mapapi.MapView map = (com.baidu.mapapi.MapView) screen.findViewById(R.id.map_view);
		// Requires the exact marker count, so a screen that adds extra markers also fails here
		// after waitFor gives up.
		waitFor(() -> baiduItems(map).size() == markers && map.getWidth() > 0);
		return map;
	}

	static List<com.welsafen.baidumap.mapitem.MapOverlayItem> baiduItems(com.baidu.mapapi.MapView map) {
		List<com.welsafen.baidumap.mapitem.MapOverlayItem> items = new ArrayList<com.welsafen.baidumap.mapitem.MapOverlayItem>();
		// Overlays are walked in their list order; route and other overlay types are skipped.
		for (com.baidu.mapapi.Overlay overlay : map.getOverlays()) {
			if (overlay instanceof com.welsafen.baidumap.mapitem.MapItemizedOverlay) {
				for (Object item : ((com.welsafen.baidumap.mapitem.MapItemizedOverlay<?>) overlay).getOverlayItems()) {
					// Only the app's own overlay item type is kept, so items of other classes in
					// the same overlay are ignored.
					if (item instanceof com.welsafen.baidumap.mapitem.MapOverlayItem) {
						items.add((com.welsafen.baidumap.mapitem.MapOverlayItem) item);
					}
				}
			}
		}
		return items;
	}

	static com.welsafen.baidumap.mapitem.MapOverlayItem baiduItem(com.baidu.mapapi.MapView map, String title) {
		for (com.welsafen.baidumap.mapitem.MapOverlayItem item : baiduItems(map)) {
			// Titles are matched exactly; with duplicate titles the first in overlay order wins.
			if (title.equals(item.getTitle())) {
				return item;
			}
		}
		// A missing title fails with the name in the message instead of a null returned to the
		// caller.
		throw new AssertionError("no marker " + title);
	}

	static void tap(com.baidu.mapapi.MapView map, com.baidu.mapapi.OverlayItem item) throws Exception {
		// toPixels with a null second argument returns a new Point from the current projection.
		tap(map, map.getProjection().toPixels(item.getPoint(), null));
	}

	static com.baidu.mapapi.GeoPoint[] baiduRoute(com.baidu.mapapi.MapView map) {
		for (com.baidu.mapapi.Overlay overlay : map.getOverlays()) {
			if (overlay instanceof com.baidu.mapapi.RouteOverlay) {
				// points is a private field of the route overlay; the first RouteOverlay found is
				// the one returned.
				return ReflectionHelpers.getField(overlay, "points");
			}
		}
		// Thrown when no route overlay was added, for instance when the route reply has not
		// arrived yet.
		throw new AssertionError("no route");
	}

	static com.google.android.maps.MapView googleMap(Activity screen, int markers) throws Exception {
		com.google.android.maps.MapView map = (com.google.android.maps.MapView) screen.findViewById(R.id.map_view);
		// The Google twin of baiduMap: exact marker count and nonzero width.
		waitFor(() -> googleItems(map).size() == markers && map.getWidth() > 0);
		return map;
	}

	static List<com.welsafen.googlemap.mapitem.MapOverlayItem> googleItems(com.google.android.maps.MapView map) {
		List<com.welsafen.googlemap.mapitem.MapOverlayItem> items = new ArrayList<com.welsafen.googlemap.mapitem.MapOverlayItem>();
		for (com.google.android.maps.Overlay overlay : map.getOverlays()) {
			if (overlay instanceof com.welsafen.googlemap.mapitem.MapItemizedOverlay) {
				// Same flattening as baiduItems, over the Google overlay and item classes.
				for (Object item : ((com.welsafen.googlemap.mapitem.MapItemizedOverlay<?>) overlay).getOverlayItems()) {
					if (item instanceof com.welsafen.googlemap.mapitem.MapOverlayItem) {
						items.add((com.welsafen.googlemap.mapitem.MapOverlayItem) item);
					}
				}
			}
		}
		return items;
	}

	static com.welsafen.googlemap.mapitem.MapOverlayItem googleItem(com.google.android.maps.MapView map, String title) {
		for (com.welsafen.googlemap.mapitem.MapOverlayItem item : googleItems(map)) {
			// Exact title match, first in overlay order.
			if (title.equals(item.getTitle())) {
				return item;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	static void tap(com.google.android.maps.MapView map, com.google.android.maps.OverlayItem item) throws Exception {
		// Converts through the Google projection and taps five pixels above the point, as on
		// Baidu.
		tap(map, map.getProjection().toPixels(item.getPoint(), null));
	}
}
