/*
 * Zone endpoints of the app's backend stand-in (see AppServer): the destination's zones, their
 * route lines, photo albums, notices, weather and local products. Tables in zone.json; zones and
 * spots come from data.json.
 */
package com.welsafen.appserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ZoneApi {
	static void register(final AppServer s) throws Exception {
		s.load("zone.json");

		// sortType names the column to order by (highest first); "mapPoint" keeps the stored order
		// (the app sorts by distance itself).
		s.on("mobile/Destmobile/getDestZoneList", (p, body) -> {
			List<JSONObject> zones = s.where("zones", "destId", p.opt("destId"));
			String column = p.optString("sortType");
			if (!"mapPoint".equals(column)) {
				zones.sort(Comparator.comparingDouble((JSONObject z) -> z.optDouble(column, 0)).reversed());
			}
			return AppServer.record(new JSONArray(zones));
		});

		// ---- route lines ----
		s.on("mobile/Destmobile/getDestZoneListLineNum", (p, body) -> {
			JSONArray record = new JSONArray();
			for (JSONObject zone : s.where("zones", "destId", p.opt("destId"))) {
				record.put(new JSONObject().put("zoneId", zone.getInt("zoneId")).put("zoneName", zone.getString("zoneName"))
						.put("lineNum", s.where("lines", "zoneId", zone.getInt("zoneId")).size()));
			}
			return AppServer.record(record);
		});

		s.on("mobile/Destmobile/getDestZoneLineList", (p, body) -> {
			JSONArray record = new JSONArray();
			for (JSONObject line : s.where("lines", "zoneId", p.opt("zoneId"))) {
				record.put(new JSONObject().put("lineId", line.getInt("lineId")).put("lineName", line.getString("lineName")));
			}
			return AppServer.record(record);
		});

		// The line with its stops (the names of the route map's points) and the tickets it links to (table "tickets", if held).
		s.on("mobile/Destmobile/getDestLineDetailByLineId", (p, body) -> {
			JSONObject line = s.first("lines", "lineId", p.opt("lineId"));
			if (line == null) {
				return AppServer.failure("线路不存在");
			}
			JSONArray points = new JSONArray();
			JSONArray stops = MapApi.linePoints(s, line.getInt("lineId"));
			for (int i = 0; i < stops.length(); i++) {
				points.put(stops.getJSONObject(i).getJSONObject("pointInfo").getString("pointName"));
			}
			JSONObject record = new JSONObject()
					.put("lineInfo", new JSONObject().put("lineId", line.getInt("lineId")).put("excuse", line.getString("excuse")))
					.put("lineList", new JSONArray().put(new JSONObject().put("lineId", line.getInt("lineId"))
							.put("lineName", line.getString("lineName")).put("pointList", points)));
			JSONArray tickets = new JSONArray();
			for (int id : ints(line.optJSONArray("ticketIds"))) {
				JSONObject ticket = s.first("tickets", "ticketId", id);
				if (ticket != null) {
					tickets.put(ticket);
				}
			}
			if (tickets.length() > 0) {
				record.put("ticketList", tickets);
			}
			return AppServer.record(record);
		});

		// ---- photo albums: counts from albumPhotos, per spot, summed per zone or spot type ----
		s.on("mobile/Destmobile/getDestZonePhotoList", (p, body) -> {
			JSONArray record = new JSONArray();
			for (JSONObject zone : s.where("zones", "destId", p.opt("destId"))) {
				JSONObject section = counted(s, s.where("spots", "zoneId", zone.getInt("zoneId")), new JSONObject()
						.put("zoneId", zone.getInt("zoneId")).put("zoneName", zone.getString("zoneName")));
				if (section != null) {
					record.put(section);
				}
			}
			return AppServer.record(record);
		});

		s.on("mobile/Destmobile/getDestZoneSpotPhotoList", (p, body) -> AppServer.record(spotAlbums(s, s.where("spots", "zoneId", p.opt("zoneId")))));

		s.on("mobile/Destmobile/getDestSpotTypeList", (p, body) -> {
			JSONArray record = new JSONArray();
			for (JSONObject type : s.where("spotTypes", null, null)) {
				List<JSONObject> spots = new ArrayList<JSONObject>();
				for (JSONObject spot : s.where("spots", "spotTypeId", type.getInt("spotTypeId"))) {
					if (SpotApi.zoneOfDest(s, spot.optInt("zoneId"), p.optInt("destId"))) {
						spots.add(spot);
					}
				}
				JSONObject section = counted(s, spots, new JSONObject(type.toString()));
				if (section != null) {
					record.put(section);
				}
			}
			return AppServer.record(record);
		});

		// Over the destination's spots, as getDestSpotTypeList counts them (the zoneId the app also sends is not asked).
		s.on("mobile/Destmobile/getDestSpotTypePhotoList", (p, body) -> {
			List<JSONObject> spots = new ArrayList<JSONObject>();
			for (JSONObject spot : s.where("spots", "spotTypeId", p.opt("spotTypeId"))) {
				if (SpotApi.zoneOfDest(s, spot.optInt("zoneId"), p.optInt("destId"))) {
					spots.add(spot);
				}
			}
			return AppServer.record(spotAlbums(s, spots));
		});

		// ---- notices (flag 0: the zone's own, 1: the other zones of the destination) and weather ----
		s.on("mobile/destmobile/getZoneNoticeList", (p, body) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject notice : s.where("notices", null, null)) {
				boolean own = notice.optInt("zoneId") == p.optInt("zoneId");
				if (p.optInt("flag") == 0 ? own : !own && (!p.has("destId")
						|| SpotApi.zoneOfDest(s, notice.optInt("zoneId"), p.optInt("destId")))) {
					found.add(notice);
				}
			}
			return AppServer.page(AppServer.newestFirst(found, "beginTime"), p);
		});

		// Day 0 first; the icon is an absolute URL on this server.
		s.on("mobile/Weathermobile/getWeatherByZoneId", (p, body) -> {
			List<JSONObject> days = s.where("weather", "zoneId", p.opt("zoneId"));
			days.sort(Comparator.comparingInt((JSONObject d) -> d.optInt("day")));
			JSONArray record = new JSONArray();
			for (JSONObject day : days) {
				JSONObject row = new JSONObject(day.toString());
				record.put(row.put("weatherIcon", s.base() + day.getString("weatherIcon").substring(1)));
			}
			return AppServer.record(record);
		});

		// ---- local products ----
		s.on("mobile/LocalProductMobile/getZoneLocalProductList", (p, body) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject product : s.where("products", "zoneId", p.opt("zoneId"))) {
				if (product.getString("productName").contains(p.optString("productName", ""))) {
					found.add(product);
				}
			}
			return AppServer.page(found, p);
		});

		s.on("mobile/Localproductmobile/getLocalProductById", (p, body) -> {
			JSONObject product = s.first("products", "localProductId", p.opt("localProductId"));
			if (product == null) {
				return AppServer.failure("特产不存在");
			}
			JSONObject record = new JSONObject().put("productName", product.getString("productName"))
					.put("avgPrice", product.getString("avgPrice")).put("description", product.getString("description"))
					.put("productPhotoUrl", product.getString("productPhotoUrl"));
			JSONArray photos = product.optJSONArray("photos");
			if (photos != null) {
				JSONArray list = new JSONArray();
				for (int i = 0; i < photos.length(); i++) {
					list.put(new JSONObject().put("productPhotoUrl", photos.getString(i)));
				}
				record.put("productPhotolist", list);
			}
			JSONArray spots = new JSONArray();
			for (int id : ints(product.optJSONArray("spotIds"))) {
				JSONObject spot = s.first("spots", "spotId", id);
				spots.put(new JSONObject().put("spotId", id).put("spotName", spot.getString("spotName")));
			}
			if (spots.length() > 0) {
				record.put("recommendSpot", spots);
			}
			return AppServer.record(record);
		});
	}

	/** The spots that have album photos, each with its picNum and 360picNum. */
	static JSONArray spotAlbums(AppServer s, List<JSONObject> spots) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject spot : spots) {
			JSONObject row = counted(s, java.util.Collections.singletonList(spot), new JSONObject()
					.put("spotId", spot.getInt("spotId")).put("spotName", spot.getString("spotName")));
			if (row != null) {
				rows.put(row);
			}
		}
		return rows;
	}

	/** Puts the photo counts of the spots on the row; null when they have no photos. */
	static JSONObject counted(AppServer s, List<JSONObject> spots, JSONObject row) throws JSONException {
		int pics = 0, pics360 = 0;
		for (JSONObject spot : spots) {
			for (JSONObject photo : s.where("albumPhotos", "spotId", spot.getInt("spotId"))) {
				if (photo.optInt("is360") > 0) {
					pics360++;
				} else {
					pics++;
				}
			}
		}
		return pics + pics360 == 0 ? null : row.put("picNum", pics).put("360picNum", pics360);
	}

	static List<Integer> ints(JSONArray array) throws JSONException {
		List<Integer> ints = new ArrayList<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) {
			ints.add(array.getInt(i));
		}
		return ints;
	}
}
