/* Map endpoints of the app's backend stand-in (see AppServer): navigation points, facilities, nearby places, line points. */
package com.welsafen.appserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MapApi {
	static void register(final AppServer s) throws Exception {
		s.load("maps.json");

		// The navigation points of a destination are its zones.
		s.on("mobile/Destmobile/getDestNavigationListById", (p, body) -> AppServer.record(new JSONArray(s.where("zones", "destId", p.opt("destId")))));

		s.on("mobile/Zonemobile/getZoneAmbitusByTypeMap", (p, body) -> AppServer.record(new JSONArray(s.where("ambitus", "zoneId", p.opt("zoneId")))));

		AppServer.Endpoint establishments = (p, body) -> AppServer.record(new JSONArray(establishments(s, p)));
		s.on("mobile/Destmobile/getDestEstablishmentListById", establishments);
		s.on("mobile/ZoneMobile/getZoneEstablishment", establishments);

		s.on("mobile/destmobile/getDestCommendLineOfSpotList", (p, body) -> AppServer.record(linePoints(s, p.optInt("lineId"))));
	}

	/** The zone's facilities whose type is one of establishmentTypeIds. */
	static List<JSONObject> establishments(AppServer s, JSONObject p) throws JSONException {
		JSONArray types = p.optJSONArray("establishmentTypeIds");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject e : s.where("establishments", "zoneId", p.opt("zoneId"))) {
			for (int i = 0; types != null && i < types.length(); i++) {
				if (types.getInt(i) == e.getInt("establishmentTypeId")) {
					found.add(e);
					break;
				}
			}
		}
		return found;
	}

	/**
	 * The line's points in order (its stops in zone.json): a spot stop has pointInfo.id = spotId; a zone
	 * stop (the line passes through that zone) has the zone's id, name and mapPoint, and zoneId = that id.
	 */
	static JSONArray linePoints(AppServer s, int lineId) throws JSONException {
		JSONObject line = s.first("lines", "lineId", lineId);
		JSONArray stops = line == null ? null : line.optJSONArray("stops");
		JSONArray record = new JSONArray();
		for (int i = 0; stops != null && i < stops.length(); i++) {
			JSONObject stop = stops.getJSONObject(i);
			if (stop.has("zoneId")) {
				JSONObject zone = s.first("zones", "zoneId", stop.getInt("zoneId"));
				JSONObject info = new JSONObject().put("id", zone.getInt("zoneId")).put("pointName", zone.getString("zoneName"))
						.put("mapPoint", zone.getString("mapPoint")).put("soundFileUrl", "");
				record.put(new JSONObject().put("pointInfo", info).put("spotId", 0).put("zoneId", zone.getInt("zoneId")));
				continue;
			}
			int id = stop.getInt("spotId");
			JSONObject spot = s.first("spots", "spotId", id);
			JSONObject info = new JSONObject().put("id", id).put("pointName", spot.getString("spotName")).put("mapPoint", spot.getString("mapPoint"))
					.put("soundFileUrl", spot.optString("spotMobileSound")).put("level", spot.optInt("spotLevel"));
			record.put(new JSONObject().put("pointInfo", info).put("spotId", id).put("zoneId", spot.getInt("zoneId")));
		}
		return record;
	}
}
