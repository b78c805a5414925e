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
		// The destination's spots, of every zone of destId (SpotsListActivity also sends its default zoneId).
		s.on("mobile/Destmobile/getDestZoneOfSpotList", (p, body) -> {
			p.remove("zoneId");
			return AppServer.page(spots(s, p), p);
		});
		s.on("mobile/ZoneMobile/getZoneOfSpotListMap", spotList);
		s.on("mobile/SpotMoblie/getSpotById", (p, body) -> spot(s, p.optInt("spotId")));
		s.on("mobile/SpotMoblie/getSpotPhotoAllBySpotId", (p, body) -> AppServer.data(new JSONObject()
				.put("photoList0", photos(s, p.optInt("spotId"), 0)).put("photoList1", photos(s, p.optInt("spotId"), 1))));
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
				// the 360° count is the number of panoramas stored for the spot, its tickets those sold for it
				JSONObject row = new JSONObject(spot.toString()).put("spotPhotoNum360", photos(s, spot.getInt("spotId"), 1).length());
				for (JSONObject ticket : s.where("tickets", "spotId", spot.getInt("spotId"))) {
					row.append("tickets", new JSONObject().put("ticketId", ticket.getInt("ticketId")));
				}
				found.add(row);
			}
		}
		return found;
	}

	static boolean zoneOfDest(AppServer s, int zoneId, int destId) {
		JSONObject zone = s.first("zones", "zoneId", zoneId);
		return zone != null && zone.optInt("destId") == destId;
	}

	/** A spot's detail with its zone, the tickets sold for it, rating labels, latest comment and sign-in, and who want to go. */
	static JSONObject spot(AppServer s, int spotId) throws JSONException {
		JSONObject spot = s.first("spots", "spotId", spotId);
		if (spot == null) {
			return AppServer.failure("景点不存在");
		}
		JSONObject info = new JSONObject(spot.toString()).put("spotMobilePicUrl", spot.optString("spotPicUrl"))
				// the screen shows the recommendation as a percentage: the 5-point average scaled to 100
				.put("spotRecommendAvg", Math.round(spot.optDouble("spotRecommendAvg") * 20))
				.put("spotLandscapeAvgLabel", LANDSCAPE).put("spotEnvironementAvgLabel", ENVIRONMENT).put("spotServiceAvgLabel", SERVICE);
		JSONObject zone = s.first("zones", "zoneId", spot.optInt("zoneId"));
		if (zone != null) {
			info.put("zoneName", zone.getString("zoneName"));
		}
		for (JSONObject ticket : s.where("tickets", "spotId", spotId)) {
			info.append("tickets", ticket);
		}
		JSONObject record = new JSONObject().put("spotInfo", info);
		JSONObject p = new JSONObject().put("spotId", spotId);
		List<JSONObject> comments = CommentApi.comments(s, p.put("type", 0), "spotId");
		if (!comments.isEmpty()) {
			record.put("comment", comments.get(0).put("countNum", comments.size()));
		}
		List<JSONObject> signs = CommentApi.comments(s, p.put("type", 1), "spotId");
		if (!signs.isEmpty()) {
			JSONObject sign = signs.get(0);
			record.put("sign", new JSONObject().put("countNum", signs.size()).put("facePhotoUrl", sign.optString("facePhotoUrl"))
					.put("nickName", sign.optString("nickName")).put("signContent", sign.optString("content", "null"))
					.put("fromPlatLabel", sign.optString("fromPlatLabel")).put("createTime", sign.optLong("createTime"))
					.put("photoPath", sign.optString("photoPath", "null")).put("photoName", sign.optString("photoName", "null")));
		}
		List<JSONObject> wants = CommentApi.comments(s, p.put("type", 3), "spotId");
		if (!wants.isEmpty()) {
			JSONArray faces = new JSONArray();
			for (JSONObject want : wants) {
				faces.put(new JSONObject().put("facePhotoUrl", want.optString("facePhotoUrl")));
			}
			record.put("been", new JSONObject().put("countNum", wants.size()).put("records", faces));
		}
		return AppServer.record(record);
	}

	/** The spot's photos (the album photos of ZoneApi's data): kind 0 ordinary pictures and the members' uploads, 1 the 360° panoramas. */
	static JSONArray photos(AppServer s, int spotId, int kind) throws JSONException {
		JSONArray photos = new JSONArray();
		for (JSONObject photo : s.where("albumPhotos", "spotId", spotId)) {
			if (photo.optInt("is360") == kind) {
				photos.put(new JSONObject().put("photoPath", photo.getString("photoPath")).put("photoName", photo.getString("photoName"))
						.put("title", photo.getString("title")));
			}
		}
		// a member's uploaded picture is a type 2 comment with its picture
		for (JSONObject c : CommentApi.comments(s, new JSONObject().put("spotId", spotId).put("type", 2), "spotId")) {
			if (kind == 0) {
				photos.put(new JSONObject().put("photoPath", c.getString("photoPath")).put("photoName", c.getString("photoName"))
						.putOpt("title", c.opt("content")));
			}
		}
		return photos;
	}
}
