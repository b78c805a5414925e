/* Comment endpoints (comments, sign-ins, photos and want-go share one table) of the app's backend stand-in. */
package com.welsafen.appserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CommentApi {
	static void register(final AppServer s) throws Exception {
		// By spot when spotId is given, else by zone; newest first.
		s.on("mobile/Destmobile/getCommentList", (p, body) -> AppServer.page(comments(s, p, p.has("spotId") ? "spotId" : "zoneId"), p));
	}

	static List<JSONObject> comments(AppServer s, JSONObject p, String by) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : s.where("comments", by, p.opt(by))) {
			if (c.optInt("type") == p.optInt("type")) {
				rows.add(row(s, c));
			}
		}
		return AppServer.newestFirst(rows, "commentsId");
	}

	/** A stored comment with what the lists show beside it: member, spot or zone, labels, platform. */
	static JSONObject row(AppServer s, JSONObject c) throws JSONException {
		JSONObject row = new JSONObject(c.toString());
		JSONObject member = s.first("members", "memberId", c.opt("memberId"));
		row.put("nickName", member == null ? "" : member.getString("nickName"));
		row.put("facePhotoUrl", member == null ? "null" : member.optString("facePhotoUrl"));
		JSONObject spot = s.first("spots", "spotId", c.optInt("spotId"));
		JSONObject zone = s.first("zones", "zoneId", c.optInt("zoneId"));
		row.put("spotId", spot == null ? 0 : spot.getInt("spotId"));
		row.put("spotName", spot == null ? "" : spot.getString("spotName"));
		row.put("spotPicUrl", spot == null ? "null" : spot.optString("spotPicUrl"));
		row.put("zoneName", zone == null ? "" : zone.getString("zoneName"));
		row.put("spotLandscapeLabel", SpotApi.LANDSCAPE).put("spotEnvironementLabel", SpotApi.ENVIRONMENT).put("spotServiceLabel", SpotApi.SERVICE);
		JSONObject plat = s.first("platforms", "fromPlat", c.optInt("fromPlat"));
		row.put("fromPlatLabel", plat == null ? "" : plat.getString("fromPlatLabel"));
		return row;
	}
}
