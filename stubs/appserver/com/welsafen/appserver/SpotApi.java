/* Spot endpoints of the app's backend stand-in (see AppServer). */
package com.welsafen.appserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SpotApi {
	static final String LANDSCAPE = "景色", ENVIRONMENT = "环境", SERVICE = "服务";

	static void register(final AppServer s) throws Exception {
		AppServer.Endpoint spotList = (p, body) -> AppServer.page(spots(s, p), p);
		s.on("mobile/ZoneMobile/getZoneOfSpotList", spotList);
		s.on("mobile/Destmobile/getDestZoneOfSpotList", spotList);
		s.on("mobile/ZoneMobile/getZoneOfSpotListMap", spotList);
	}

	/** Spots of the zone (or of every zone of the destination) whose type is asked, matching spotName. */
	static List<JSONObject> spots(AppServer s, JSONObject p) throws JSONException {
		JSONArray types = p.optJSONArray("types");
		String name = p.optString("spotName", "");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject spot : s.where("spots", null, null)) {
			boolean inPlace = p.has("zoneId") ? spot.optInt("zoneId") == p.getInt("zoneId")
					: zoneOfDest(s, spot.optInt("zoneId"), p.optInt("destId"));
			boolean typed = types == null || types.length() == 0;
			for (int i = 0; !typed && i < types.length(); i++) {
				typed = types.getInt(i) == spot.optInt("type");
			}
			if (inPlace && typed && spot.getString("spotName").contains(name)) {
				found.add(spot);
			}
		}
		return found;
	}

	static boolean zoneOfDest(AppServer s, int zoneId, int destId) {
		JSONObject zone = s.first("zones", "zoneId", zoneId);
		return zone != null && zone.optInt("destId") == destId;
	}
}
