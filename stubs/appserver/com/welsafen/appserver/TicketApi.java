/*
 * Ticket and discount endpoints of the app's backend stand-in (see AppServer): ticket types with
 * their sections (numeric types, "a" seckills, "b" coupons), ticket lists, search, detail, and
 * orders that are really created for the member. Tables: tickets.json (ticketTypes, tickets,
 * seckills); orders and coupons are OrderApi's (orders.json).
 */
package com.welsafen.appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TicketApi {
	private static final Random RANDOM = new Random();

	static void register(final AppServer s) throws Exception {
		s.load("tickets.json");

		s.on("mobile/Destmobile/getDestTicketTypeList", (p, body) -> {
			JSONArray record = new JSONArray();
			for (JSONObject type : s.where("ticketTypes", null, null)) {
				String id = type.getString("ticketTypeId");
				int num = "a".equals(id) ? inPlace(s, "seckills", p).size()
						: "b".equals(id) ? inPlace(s, "coupons", p).size() : ofType(s, p, id).size();
				record.put(new JSONObject(type.toString()).put("ticketNum", num));
			}
			return AppServer.record(record);
		});

		s.on("mobile/Destmobile/getDestPivilegeInfoList", (p, body) -> AppServer.record(new JSONArray(inPlace(s, "coupons", p))));

		// The seckill section opens the detail with type 2 and the row's ticketId: here the seckill's id.
		s.on("mobile/Destmobile/getDestSeckillInfoList", (p, body) -> {
			JSONArray record = new JSONArray();
			for (JSONObject seckill : inPlace(s, "seckills", p)) {
				record.put(new JSONObject(seckill.toString()).put("ticketId", seckill.getInt("seckillId")));
			}
			return AppServer.record(record);
		});

		s.on("mobile/Destmobile/getDestTicketListByTicketTypeId", (p, body) -> AppServer.record(new JSONArray(ofType(s, p, p.optString("ticketTypeId")))));

		s.on("mobile/Destmobile/getDestTicketListByRecommend", (p, body) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject t : inPlace(s, "tickets", p)) {
				if (t.optInt("recommend") > 0) {
					found.add(t);
				}
			}
			return AppServer.page(found, p);
		});

		s.on("mobile/destmobile/getDestSearchTicketByTitle", (p, body) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject t : inPlace(s, "tickets", p)) {
				if (t.getString("title").contains(p.optString("title", ""))) {
					found.add(new JSONObject().put("ticketId", t.getInt("ticketId")).put("spotMobilePicUrl", t.opt("ticketPic"))
							.put("title", t.getString("title")).put("direct", t.opt("direct")).put("fare", t.opt("fare"))
							.put("alreadyNum", t.opt("buyCount")));
				}
			}
			return AppServer.page(found, p);
		});

		s.on("mobile/Destmobile/getDestTicketDetail", (p, body) -> {
			int type = p.optInt("type");
			JSONObject item = item(s, type, p.opt("id"));
			if (item == null) {
				return AppServer.failure("该优惠不存在");
			}
			JSONObject r = new JSONObject().put("id", p.getInt("id")).put("title", title(type, item)).put("fare", item.get("fare"));
			for (String key : new String[] { "beginTime", "endTime", "remainCount", "canBuyCount" }) {
				r.put(key, item.get(key));
			}
			for (String key : type == 2 ? new String[] { "seckillIntro", "seckillPrice" } : new String[] { "description", "direct" }) {
				r.put(key, item.get(key));
			}
			JSONObject spot = s.first("spots", "spotId", item.opt("spotId"));
			if (spot != null && spot.has("spotServiceTelphone")) {
				r.put("spotServiceTelphone", spot.getString("spotServiceTelphone"));
			}
			return AppServer.record(r);
		});

		s.on("mobile/Destmobile/getDestProduceOrderInfo", (p, body) -> {
			int type = p.optInt("orderType");
			int count = p.optInt("buyCount");
			JSONObject item = item(s, type, p.opt("id"));
			if (s.first("members", "memberId", p.opt("memberId")) == null) {
				return AppServer.failure("请先登录");
			}
			if (item == null) {
				return AppServer.failure("该优惠不存在");
			}
			if (count < 1 || count > item.getInt("canBuyCount")) {
				return AppServer.failure(String.format("每个帐号最多预订%d张", item.getInt("canBuyCount")));
			}
			synchronized (s) {
				if (count > item.getInt("remainCount")) {
					return AppServer.failure("余票不足");
				}
				item.put("remainCount", item.getInt("remainCount") - count);
				if (type == 2) {
					item.put("buyMemberCount", item.getInt("buyMemberCount") + 1);
				} else {
					item.put("buyCount", item.getInt("buyCount") + count);
				}
			}
			double price = item.getDouble(type == 2 ? "seckillPrice" : "direct");
			JSONObject line = new JSONObject().put("ticketId", p.getInt("id")).put("ticketPic", item.getString("ticketPic"))
					.put("ticketName", title(type, item)).put("sellingPrice", item.get(type == 2 ? "seckillPrice" : "direct"))
					.put("buyCount", count).put("scheduleTime", p.getLong("scheduleTime"))
					.put("ticketAddress", item.getString("ticketAddress")).put("payType", type == 2 ? 2 : item.getInt("payType"));
			JSONObject order = new JSONObject().put("memberId", p.getInt("memberId")).put("orderType", type).put("orderStatus", 0)
					.put("payType", line.getInt("payType")).put("orderTotalMoney", money(price * count))
					.put("orderTotalSaves", money((item.getDouble("fare") - price) * count))
					.put("orderCode", String.format("%06d", RANDOM.nextInt(1000000))).put("createTime", AppServer.now())
					.put("items", new JSONArray().put(line));
			if (p.has("orderContactMobile")) {
				order.put("orderContactMobile", p.getString("orderContactMobile"));
			}
			int orderId = s.insert("orders", "orderId", order);
			order.put("orderNumber", String.format("%d%d", AppServer.now(), orderId));
			return AppServer.record(order);
		});
	}

	/** The rows of a table in the asked zone (or in the destination's zones when no zone is given). */
	static List<JSONObject> inPlace(AppServer s, String table, JSONObject p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : s.where(table, null, null)) {
			if (p.has("zoneId") ? row.optInt("zoneId") == p.getInt("zoneId") : SpotApi.zoneOfDest(s, row.optInt("zoneId"), p.optInt("destId"))) {
				found.add(row);
			}
		}
		return found;
	}

	static List<JSONObject> ofType(AppServer s, JSONObject p, String ticketTypeId) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : inPlace(s, "tickets", p)) {
			if (String.valueOf(t.opt("ticketTypeId")).equals(ticketTypeId)) {
				found.add(t);
			}
		}
		return found;
	}

	/** A ticket (type 1, by ticketId) or a seckill (type 2, by seckillId). */
	static JSONObject item(AppServer s, int type, Object id) {
		return type == 2 ? s.first("seckills", "seckillId", id) : s.first("tickets", "ticketId", id);
	}

	static String title(int type, JSONObject item) throws JSONException {
		return item.getString(type == 2 ? "ticketTitle" : "title");
	}

	static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
