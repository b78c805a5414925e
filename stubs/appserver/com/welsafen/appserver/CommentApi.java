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
		// A zone's check-ins ("他们来过").
		s.on("mobile/Commentsmoblie/getCommentList", (p, body) -> AppServer.page(comments(s, p, "zoneId"), p));
		// A member's comments (0), check-ins (1) or want-go spots (3).
		s.on("mobile/Membermobile/getMemberCommentList", (p, body) -> {
			List<JSONObject> rows = comments(s, p, "memberId");
			for (JSONObject row : rows) {
				if (row.optInt("type") == 3) {
					wantGo(s, row);
				}
			}
			return AppServer.page(rows, p);
		});
		s.on("mobile/Commentsmoblie/saveCommentInfo", (p, body) -> save(s, p, body));
	}

	static final String[] MESSAGES = { "点评成功", "签到成功", "上传成功", "添加想去成功" };

	/** Stores a comment (0), check-in (1), photo (2) or want-go (3) with its uploaded picture, if any. */
	static JSONObject save(AppServer s, JSONObject p, byte[] body) throws JSONException {
		int type = p.optInt("type", -1);
		if (type < 0 || type > 3) {
			return AppServer.failure("类型错误");
		}
		if (s.first("members", "memberId", p.optInt("memberId")) == null) {
			return AppServer.failure("请先登录");
		}
		if (type == 2 && body == null) {
			return AppServer.failure("请选择图片");
		}
		if (type == 3) {
			for (JSONObject c : s.where("comments", "memberId", p.optInt("memberId"))) {
				if (c.optInt("type") == 3 && c.optInt("spotId") == p.optInt("spotId") && c.optInt("zoneId") == p.optInt("zoneId")) {
					return AppServer.failure("您已添加过想去");
				}
			}
		}
		JSONObject c = new JSONObject().put("type", type).put("memberId", p.optInt("memberId")).put("zoneId", p.optInt("zoneId"))
				.put("spotId", p.optInt("spotId")).put("fromPlat", p.optInt("fromPlat")).put("createTime", AppServer.now());
		if (type == 0) {
			for (String key : new String[] { "star", "landscape", "environment", "service", "recommend" }) {
				c.put(key, p.optInt(key));
			}
		}
		// Some screens send the text as an Android Editable: whatever came, it is kept as text.
		if (p.has("content") && !p.isNull("content") && p.get("content").toString().length() > 0) {
			c.put("content", p.get("content").toString());
		}
		if (body != null) {
			String path = s.saveUpload(new String[] { "comment", "sign", "photo", "wantgo" }[type], body);
			int slash = path.lastIndexOf('/') + 1;
			c.put("photoPath", path.substring(0, slash)).put("photoName", path.substring(slash));
		}
		s.insert("comments", "commentsId", c);
		return AppServer.message(MESSAGES[type]);
	}

	/** What a member's want-go row shows: the spot's (or zone's) rating and how many have been there. */
	static void wantGo(AppServer s, JSONObject row) throws JSONException {
		JSONObject spot = s.first("spots", "spotId", row.optInt("spotId"));
		JSONObject zone = s.first("zones", "zoneId", row.optInt("zoneId"));
		if (spot != null) {
			int been = 0;
			for (JSONObject c : s.where("comments", "spotId", spot.getInt("spotId"))) {
				been += c.optInt("type") == 1 ? 1 : 0;
			}
			row.put("star", spot.optDouble("spotStarAvg")).put("beenNum", been);
		} else {
			row.put("star", zone == null ? 0 : zone.optDouble("zoneStarAvg")).put("beenNum", zone == null ? 0 : zone.optInt("beenNum"));
			row.put("zonePhoto", zone == null ? "null" : zone.optString("zonePhoto"));
		}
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
