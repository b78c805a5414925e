/*
 * Robolectric tests drive the ticket and discount screens against the test server inherited from
 * AppTest, reading what the lists show through texts and list and checking the intents each tap
 * starts. A screen started by another is built from the intent the earlier screen recorded, so
 * each step runs with exactly the extras the app produced. frames idles the main looper so posted
 * work and scrolls finish before an assertion, and waitFor polls until asynchronous loads arrive.
 * Some tests count the server's rows before and after an action to check what was stored, and the
 * segment and flow checks read private fields of SegmentedControl by reflection.
 */
package com.welsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welsafen.activitys.CouponDetailActivity;
import com.welsafen.activitys.DOCategoryActivity;
import com.welsafen.activitys.DOHomeActivity;
import com.welsafen.activitys.DORecommendActivity;
import com.welsafen.activitys.GridMenuActivity;
import com.welsafen.activitys.LoginOrRegisterActivity;
import com.welsafen.activitys.RecommendHomeActivity;
import com.welsafen.activitys.SearchDiscountActivity;
import com.welsafen.activitys.SearchHomeActivity;
import com.welsafen.activitys.TabNexusActivity;
import com.welsafen.activitys.TicketDetailActivity;
import com.welsafen.activitys.TicketPayActivity;
import com.welsafen.activitys.UTicketHomeActivity;
import com.welsafen.activitys.UserCouponListActivity;
import com.welsafen.activitys.UserTicketsListActivity;
import com.welsafen.activitys.WTWebViewActivity;
import com.welsafen.search_result.SearchDiscountSearchDialog;
import com.welsafen.uikit.WTSettings;
import com.welsafen.viewflow.ViewFlow;
import com.welsafen.views.SegmentedControl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tickets and discounts: J20 discount home, J21 ticket detail and order, J22 my tickets home, J23 discount search. */
public class TicketsTest extends AppTest {

	/** J20: grid item "优惠预订" opens the discount home; its segments and pages switch together and list the server's rows. */
	@Test
	public void discountHomeFromGridSwitchesPagesWithSegments() throws Exception {
		// The tab root's current child is the zone group, whose current child is the grid; both
		// are reached through their local activity managers after settle lets startup loads
		// finish.
		TabNexusActivity tabs = Robolectric.buildActivity(TabNexusActivity.class).setup().get();
		settle();
		ActivityGroup zone = (ActivityGroup) tabs.getLocalActivityManager().getCurrentActivity();
		GridMenuActivity grid = (GridMenuActivity) zone.getLocalActivityManager().getCurrentActivity();
		// The grid has to be laid out before its cells exist; getChildAt finds nothing until then.
		frames();
		((GridView) grid.findViewById(R.id.gridView)).getChildAt(3).findViewById(R.id.menu_iconImg).performClick();
		// The fourth cell's click only records an intent, so the discount home is built from that
		// intent here.
		DOHomeActivity home = Robolectric.buildActivity(DOHomeActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
		// The home hosts its pages as embedded activities under fixed ids; the third page is
		// checked below to be the recommend home.
		Activity category = home.getLocalActivityManager().getActivity("DiscountActivity1");
		Activity recommend = home.getLocalActivityManager().getActivity("DiscountActivity2");
		// Both pages load on their own, so the wait lasts until the slower of the two lists has
		// its row.
		waitFor(() -> texts(list(category)).contains("游船票") && texts(list(recommend)).contains("灵隐寺门票"));
		frames();
		// sections with offers (the empty "演出票" type is dropped); recommended tickets of this zone only
		assertEquals(Arrays.asList("限时秒杀", "1份优惠", "商户优惠券", "2份优惠", "景点门票", "2份优惠", "游船票", "1份优惠"), texts(list(category)));
		List<String> recommended = texts(list(recommend));
		// 60 and 80 are the package ticket's direct and original price, the same figures the
		// detail screen shows in a later test.
		assertTrue(recommended.containsAll(Arrays.asList("断桥白堤游览套票", "60", "80", "12", "灵隐寺门票")));
		// Both of these tickets are in the server's tickets table, yet neither belongs in this
		// zone's recommended list.
		assertFalse(recommended.contains("梅峰览胜索道票") || recommended.contains("三潭印月游船票"));
		assertTrue(home.getLocalActivityManager().getActivity("DiscountActivity3") instanceof RecommendHomeActivity);

		ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		SegmentedControl segments = (SegmentedControl) home.findViewById(R.id.segmented);
		// tapSegment aims at the middle of title 2, so the flow scrolls to page 2 and scrollX
		// becomes two page widths, e.g. 960 for a 480 wide flow.
		tapSegment(segments, 2);
		frames();
		assertEquals(2 * flow.getWidth(), flow.getScrollX());
		// Dragging rightward from x 40 to 300 pulls the previous page in, so the flow settles one
		// page back and the segment index follows it to 1, showing the link runs both ways.
		swipe(flow, 40, 300);
		frames();
		assertEquals(flow.getWidth(), flow.getScrollX());
		assertEquals(1, (int) (Integer) ReflectionHelpers.getField(segments, "mCurrentIndex"));
	}

	/** J20: each section kind loads from its own endpoint and opens its own detail. */
	@Test
	public void categorySectionsOpenTicketsSeckillsAndCoupons() throws Exception {
		// Built alone from page(), with the same layout extra the discount home gives its pages.
		Activity category = Robolectric.buildActivity(DOCategoryActivity.class, page(DOCategoryActivity.class)).setup().get();
		waitFor(() -> texts(list(category)).contains("游船票"));
		frames();
		// Tapping a section header expands it and starts loading that section's rows from its own
		// endpoint.
		tapRow(list(category), "商户优惠券");
		waitFor(() -> texts(list(category)).contains("楼外楼九折券"));
		frames();
		assertTrue(texts(list(category)).containsAll(Arrays.asList("西湖国宾馆住宿八五折", "36")));
		tapRow(list(category), "楼外楼九折券");
		// A coupon row opens CouponDetailActivity with the privilege id and a favorites flag, not
		// the ticket detail.
		Intent coupon = shadowOf(category).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals(1, coupon.getIntExtra("privilegeId", 0));
		assertTrue(coupon.getBooleanExtra("canFavorites", false));

		// Tapping the open header again collapses it, so only the next section's rows are listed
		// and tapRow finds them among the visible children.
		tapRow(list(category), "商户优惠券");
		tapRow(list(category), "限时秒杀");
		waitFor(() -> texts(list(category)).contains("雷峰塔门票秒杀"));
		frames();
		assertTrue(texts(list(category)).containsAll(Arrays.asList("秒杀价:", "10", "40", "20")));
		tapRow(list(category), "雷峰塔门票秒杀");
		Intent seckill = shadowOf(category).getNextStartedActivity();
		// A seckill row passes one ticket id with type 2, while the plain ticket rows below pass
		// type 1 for each ticket.
		assertEquals(Arrays.asList(1), seckill.getIntegerArrayListExtra("tickets"));
		assertEquals(Arrays.asList(2), seckill.getIntegerArrayListExtra("types"));

		tapRow(list(category), "限时秒杀");
		tapRow(list(category), "景点门票");
		waitFor(() -> texts(list(category)).contains("灵隐寺门票"));
		frames();
		tapRow(list(category), "灵隐寺门票");
		Intent tickets = shadowOf(category).getNextStartedActivity();
		// A ticket row passes every ticket of its section plus the tapped row's index, here 1 for
		// the second ticket, so the detail can page between them.
		assertEquals(Arrays.asList(1, 2), tickets.getIntegerArrayListExtra("tickets"));
		assertEquals(Arrays.asList(1, 1), tickets.getIntegerArrayListExtra("types"));
		assertEquals(1, tickets.getIntExtra("index", 0));
		// The seckill intent recorded earlier is reused, so the detail must load the seckill
		// record and show its seckill price.
		Activity detail = Robolectric.buildActivity(TicketDetailActivity.class, seckill).setup().get();
		waitFor(() -> texts(list(detail)).contains("雷峰塔门票秒杀"));
		frames();
		assertTrue(texts(list(detail)).containsAll(Arrays.asList("每日限量十张，先到先得。", "秒杀价:", "9.9")));
	}

	/** J21: a logged-in member orders a ticket from its detail; the order is stored and shown by TicketPayActivity. */
	@Test
	public void memberOrdersTicketFromDetail() throws Exception {
		// Member 1 is set before any screen starts, so the order is placed for a logged-in member.
		WTSettings.instance().setMemberId(1);
		Activity recommend = Robolectric.buildActivity(DORecommendActivity.class, page(DORecommendActivity.class)).setup().get();
		waitFor(() -> texts(list(recommend)).contains("灵隐寺门票"));
		frames();
		tapRow(list(recommend), "断桥白堤游览套票");
		TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class,
				shadowOf(recommend).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(list(detail)).contains("断桥白堤游览套票"));
		// nextBtn and lastBtn page through the ticket list carried in the intent; each page
		// reloads its ticket, so every click is followed by a wait.
		detail.findViewById(R.id.nextBtn).performClick();
		waitFor(() -> texts(list(detail)).contains("灵隐寺门票"));
		detail.findViewById(R.id.lastBtn).performClick();
		waitFor(() -> texts(list(detail)).contains("断桥白堤游览套票"));
		frames();
		assertTrue(texts(list(detail)).containsAll(Arrays.asList("直销价:", "60", "80", "含白堤电瓶车往返一次。\n凭取票密码到售票处换票。")));

		// button scrolls to the last row first, because rows outside the visible range have no
		// views to find.
		button(detail, R.id.notesButton).performClick();
		Intent notes = shadowOf(detail).getNextStartedActivity();
		assertEquals(WTWebViewActivity.class.getName(), notes.getComponent().getClassName());
		// weburl is a relative path joined to DEF_URL; the page is fetched here to check that it
		// belongs to this ticket.
		String page = get(String.format("%s/%s", WTSettings.DEF_URL, notes.getStringExtra("weburl")));
		assertTrue(page.contains("断桥白堤游览套票 预订须知"));
		button(detail, R.id.serviceButton).performClick();
		// The service button shows an alert whose message is the contact number.
		assertEquals("0571-87970001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Orders already stored for member 1 are counted first, so the checks below hold whatever
		// the server was seeded with.
		int held = server.where("orders", "memberId", 1).size();
		// Item 1 of the count chooser means 2 tickets, as the buyCount check below shows.
		pickDateAndCount(detail, 1);
		// Row 6 holds the mobile field; it must be scrolled into view before findViewById can
		// reach it.
		list(detail).setSelection(6);
		frames();
		((EditText) detail.findViewById(R.id.editValue)).setText("13900000001");
		frames();
		assertTrue(texts(list(detail)).containsAll(Arrays.asList("2030-01-15", "2张(余票100+)")));
		// A successful order starts the pay screen and finishes the detail, so finishing marks the
		// end of the request.
		button(detail, R.id.ordainButton).performClick();
		waitFor(detail::isFinishing);

		List<JSONObject> orders = server.where("orders", "memberId", 1);
		assertEquals(held + 1, orders.size());
		// The new order comes right after the earlier ones, at index held.
		JSONObject order = orders.get(held);
		assertEquals("13900000001", order.getString("orderContactMobile"));
		assertEquals(2, order.getJSONArray("items").getJSONObject(0).getInt("buyCount"));
		// The remaining count drops by the 2 tickets bought, to 98.
		assertEquals(98, server.first("tickets", "ticketId", 1).getInt("remainCount"));

		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(TicketPayActivity.class.getName(), pay.getComponent().getClassName());
		Activity payScreen = Robolectric.buildActivity(TicketPayActivity.class, pay).setup().get();
		frames();
		// The total is 2 × 60 = 120 and the saving 2 × (80 − 60) = 40; the order is unpaid, so the
		// screen offers paying online to get the password.
		assertTrue(texts(list(payScreen)).containsAll(Arrays.asList("120元（省40元）", "断桥白堤游览套票", "支付方式：景区现付 线上支付",
				order.getString("orderNumber"), "线上支付获取密码", "2030-01-15")));
		// Row 6 of the pay screen holds the pick-up place, which stays off screen until scrolled
		// to.
		list(payScreen).setSelection(6);
		frames();
		assertTrue(texts(list(payScreen)).contains("断桥游客中心售票处"));

		// the member's order list (my tickets home, orders page) now starts with this order
		UTicketHomeActivity mine = Robolectric.buildActivity(UTicketHomeActivity.class).setup().get();
		// The orders page is found by its local id; member 1 is still set, so it loads this
		// member's orders.
		Activity orderList = mine.getLocalActivityManager().getActivity("UserTicketsListActivity");
		waitFor(() -> texts(list(orderList)).contains(order.getString("orderNumber")));
		// The first four texts are the newest order's number label, number, unpaid state and
		// ticket title.
		assertEquals(Arrays.asList("订单号:", order.getString("orderNumber"), "待支付", "断桥白堤游览套票"), texts(list(orderList)).subList(0, 4));
	}

	/** J21: an order that comes without its ticket items or its saving still shows, its saving as 0. */
	@Test
	public void orderWithoutItemsOrSavingShows() throws Exception {
		// The stored order is copied through its text form, so removing fields leaves the server's
		// table untouched.
		JSONObject order = new JSONObject(server.first("orders", "orderNumber", "17006000001").toString());
		order.remove("items");
		order.remove("orderTotalSaves");
		// The pay screen reads the order from the record object inside the resData extra;
		// ticketType 1 is the plain kind used in the detail intents.
		Activity payScreen = Robolectric.buildActivity(TicketPayActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				TicketPayActivity.class).putExtra("resData", new JSONObject().put("record", order).toString()).putExtra("ticketType", 1)).setup().get();
		frames();
		// With no orderTotalSaves the saving shows as 0, and because this order was paid online
		// its pick-up password is shown.
		assertTrue(texts(list(payScreen)).containsAll(Arrays.asList("120元（省0元）", "直销价:", "支付方式：线上支付(已付)",
				"17006000001", "836201  (请妥善保管)")));
		// Scrolling to row 6 shows that the later rows still render even though there are no items
		// to fill them.
		list(payScreen).setSelection(6);
		frames();
		assertTrue(texts(list(payScreen)).containsAll(Arrays.asList("游玩日期:", "取票地点:")));
	}

	/** J21: ordering while logged out opens the login screen; back logged in, the order is retried and refused without a date. */
	@Test
	public void orderingLoggedOutAsksForLoginThenRetries() throws Exception {
		// No member id is set, so the detail treats the user as logged out.
		TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, detailIntent(1, 1)).setup().get();
		waitFor(() -> texts(list(detail)).contains("断桥白堤游览套票"));
		frames();
		// Ordering without a member starts the login screen for a result under request code 1000.
		button(detail, R.id.ordainButton).performClick();
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginOrRegisterActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1000, login.requestCode);

		int held = server.where("orders", "memberId", 1).size();
		WTSettings.instance().setMemberId(1);
		// Result code 3 on the login request makes the detail retry the order at once; with no
		// visit date picked it stops at a toast.
		shadowOf(detail).receiveResult(login.intent, 3, null);
		assertEquals("亲，请选择游玩日期！", ShadowToast.getTextOfLatestToast());
		// settle gives any stray request time to land before the order count is compared.
		settle();
		assertEquals(held, server.where("orders", "memberId", 1).size());
	}

	/** J21: a sold-out ticket can't be ordered: the button is off and the count row takes no taps. */
	@Test
	public void soldOutTicketCannotBeOrdered() throws Exception {
		// Ticket 3 is the sold-out ticket in the server's data.
		TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, detailIntent(3, 1)).setup().get();
		waitFor(() -> texts(list(detail)).contains("三潭印月游船票"));
		frames();
		assertFalse(button(detail, R.id.ordainButton).isEnabled());
		// The latest dialog is kept so that any new dialog opened by the tap would be noticed.
		Dialog before = ShadowDialog.getLatestDialog();
		// Row 5 is the count row; for a sold-out ticket the tap opens no count chooser.
		list(detail).performItemClick(null, 5, 5);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	/** J22: the member's tickets home shows the member's orders and coupons on two pages, kept in step with its segments. */
	@Test
	public void ticketHomeSwitchesOrdersAndCoupons() throws Exception {
		// The member must be set before the home starts, because its pages load that member's
		// orders and coupons.
		WTSettings.instance().setMemberId(1);
		UTicketHomeActivity home = Robolectric.buildActivity(UTicketHomeActivity.class).setup().get();
		// Each page is an embedded activity registered under its class's simple name.
		Activity orders = home.getLocalActivityManager().getActivity("UserTicketsListActivity");
		Activity coupons = home.getLocalActivityManager().getActivity("UserCouponListActivity");
		assertTrue(orders instanceof UserTicketsListActivity && coupons instanceof UserCouponListActivity);
		waitFor(() -> texts(list(orders)).contains("断桥白堤游览套票") && texts(list(coupons)).contains("楼外楼九折券"));
		ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		SegmentedControl segments = (SegmentedControl) home.findViewById(R.id.segmented);
		frames();
		// With two titles, tapping title 1 scrolls the flow exactly one page width.
		tapSegment(segments, 1);
		frames();
		assertEquals(flow.getWidth(), flow.getScrollX());
		// Dragging right goes back to page 0, and the segment index follows it.
		swipe(flow, 40, 300);
		frames();
		assertEquals(0, flow.getScrollX());
		assertEquals(0, (int) (Integer) ReflectionHelpers.getField(segments, "mCurrentIndex"));
	}

	/** J22: the segments' thumb stays under the highlighted title when the bar is resized or a drag is cancelled; the font size applies. */
	@Test
	public void segmentThumbStaysUnderTheCurrentTitle() throws Exception {
		WTSettings.instance().setMemberId(1);
		UTicketHomeActivity home = Robolectric.buildActivity(UTicketHomeActivity.class).setup().get();
		SegmentedControl segments = (SegmentedControl) home.findViewById(R.id.segmented);
		frames();
		// After this tap the thumb sits under the second of the two titles.
		tapSegment(segments, 1);
		// These are the control's own RectF objects, read once; the asserts below rely on the
		// control updating the same objects in place.
		RectF bound = ReflectionHelpers.getField(segments, "mBound"), thumb = ReflectionHelpers.getField(segments, "mThumbBound");
		// Shrinking the bar by 20 pixels lays it out again; the thumb must still be past the bar's
		// middle, that is, under title 1.
		segments.layout(segments.getLeft(), segments.getTop(), segments.getRight() - 20, segments.getBottom());
		assertTrue(thumb.left > bound.centerX());
		float left = thumb.left, y = bound.centerY();
		long t = SystemClock.uptimeMillis();
		// A drag that starts on the thumb and moves 30 pixels left is then cancelled; the thumb
		// must go back to where it was and mode back to 0.
		segments.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 10, y, 0));
		segments.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, left - 20, y, 0));
		segments.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, left - 20, y, 0));
		assertEquals(left, thumb.left, 0.01f);
		assertEquals(0, (int) (Integer) ReflectionHelpers.getField(segments, "mode"));
		// The font size is checked on the private text paint, as the control has no getter for it.
		segments.setFontSize(30);
		assertEquals(30f, ((android.graphics.Paint) ReflectionHelpers.getField(segments, "mTextPaint")).getTextSize(), 0.01f);
	}

	/** J23: the search home's discount page lists the zone's tickets; a search finds a stored title, and nothing for an unknown one. */
	@Test
	public void discountSearchFindsTicketByTitle() throws Exception {
		// a new ticket with no picture, direct price or bookings yet
		server.table("tickets").put(new JSONObject().put("ticketId", 5).put("ticketTypeId", 1).put("zoneId", 1).put("spotId", 3)
				.put("title", "灵隐飞来峰夜游票").put("fare", 30).put("recommend", 0).put("remainCount", 50).put("canBuyCount", 2).put("payType", 0));
		// The search home hosts the discount page as an embedded activity.
		SearchHomeActivity home = Robolectric.buildActivity(SearchHomeActivity.class).setup().get();
		SearchDiscountActivity discounts = (SearchDiscountActivity) home.getLocalActivityManager().getActivity("SearchDiscountActivity");
		// Waiting for a known ticket makes sure the page's list has loaded before the search
		// starts.
		waitFor(() -> texts(list(discounts)).contains("三潭印月游船票"));
		((EditText) discounts.findViewById(R.id.searchField)).setText("灵隐");
		// The search button only records an intent for SearchDiscountSearchDialog, which is built
		// from it next.
		discounts.findViewById(R.id.searchButton).performClick();
		Intent search = shadowOf(discounts).getNextStartedActivity();
		assertEquals(SearchDiscountSearchDialog.class.getName(), search.getComponent().getClassName());

		SearchDiscountSearchDialog dialog = Robolectric.buildActivity(SearchDiscountSearchDialog.class, search).setup().get();
		waitFor(() -> texts(list(dialog)).contains("灵隐寺门票"));
		frames();
		// The new ticket shows 0 for its direct price and bookings and its fare, 30, as the
		// original price, so a ticket missing those fields still fills its row.
		assertEquals(Arrays.asList("灵隐寺门票", "直销价:", "40", "元", "原价", "45", "元", "已有", "30", "人预订",
				"灵隐飞来峰夜游票", "直销价:", "0", "元", "原价", "30", "元", "已有", "0", "人预订"), texts(list(dialog)));
		((EditText) dialog.findViewById(R.id.searchField)).setText("不存在的优惠");
		dialog.findViewById(R.id.searchButton).performClick();
		// An unknown title empties the list instead of keeping the previous rows.
		waitFor(() -> list(dialog).getAdapter().getCount() == 0);
	}

	// ---- helpers ----

	private static void frames() {
		// Idling the main looper for 500 ms runs the messages and animation frames that come due,
		// so views are laid out and scrolls have settled before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The intent DOHomeActivity builds for one of its pages. */
	private static Intent page(Class<?> cls) {
		// The layout extra is the only one given; list_layout gives the page the android list view
		// that list() looks up.
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("layout", R.layout.list_layout);
	}

	/** The intent the ticket lists build for TicketDetailActivity with one ticket. */
	private static Intent detailIntent(int id, int type) {
		// One-element ticket and type lists with index 0 make the detail show just this ticket,
		// with nothing to page to.
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TicketDetailActivity.class)
				.putExtra("layout", R.layout.listpage_activity_layout)
				.putExtra("tickets", new ArrayList<Integer>(Arrays.asList(id)))
				.putExtra("types", new ArrayList<Integer>(Arrays.asList(type))).putExtra("index", 0);
	}

	private static ListView list(Activity activity) {
		// Every screen tested here shows its rows in the view with android's list id.
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** A button of the detail's last row (scrolled into view). */
	private static View button(TicketDetailActivity detail, int id) {
		// Row 7 is the detail's last row, holding the order, notes and service buttons.
		list(detail).setSelection(7);
		frames();
		return detail.findViewById(id);
	}

	private static void tapRow(ListView list, String text) {
		// Only rows that have views are searched, so the wanted row must already be scrolled into
		// view.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// Child i is at adapter position first-visible plus i; e.g. with position 3 first
				// on screen, child 2 is position 5.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				frames();
				return;
			}
		}
		// The message lists the whole list's texts, to show why the row was missing.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Rows 4 and 5 of the detail (after section 0 and the section header): the visit date and the count. */
	private static void pickDateAndCount(TicketDetailActivity detail, int countIndex) {
		// Position 4 opens a DatePickerDialog; updateDate counts months from 0, so 0 is the first
		// month.
		list(detail).performItemClick(null, 4, 4);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Position 5 opens the count chooser, and countIndex is the item clicked in it.
		list(detail).performItemClick(null, 5, 5);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(countIndex);
	}

	private static void tapSegment(SegmentedControl segments, int index) {
		RectF bound = ReflectionHelpers.getField(segments, "mBound");
		// The x is the middle of the wanted title; e.g. a 300 wide bar with 3 titles and index 2
		// gives left + 300 × 2.5 / 3 = left + 250.
		float x = bound.left + bound.width() * (index + 0.5f) / ((ArrayList<?>) ReflectionHelpers.getField(segments, "mBtnTitles")).size();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart act as a tap, not a drag.
		segments.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bound.centerY(), 0));
		segments.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bound.centerY(), 0));
	}

	/** A finger drag across the flow from x1 to x2, slow enough to settle on the nearest page. */
	private static void swipe(View flow, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		float y = flow.getHeight() / 2f;
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// Ten moves 100 ms apart cover the distance in equal steps, e.g. 26 pixels each from 40 to
		// 300, keeping the speed low so the flow settles by position rather than by fling.
		for (int i = 1; i <= 10; i++) {
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y, 0));
		}
		// The up event comes 100 ms after the last move and ends the drag exactly at x2.
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x2, y, 0));
	}

	private static String get(String url) throws Exception {
		// try-with-resources closes the stream; the body is decoded as UTF-8 so the Chinese title
		// can be matched.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
