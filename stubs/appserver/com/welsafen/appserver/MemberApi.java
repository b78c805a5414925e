/* Member endpoints of the app's backend stand-in (see AppServer). */
package com.welsafen.appserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MemberApi {
	static void register(final AppServer s) throws Exception {
		s.load("data.json");

		s.on("mobile/MemberMobile/memberLogin", (p, body) -> {
			String name = p.optString("loginName"), pwd = p.optString("loginPwd");
			for (JSONObject m : s.where("members", "loginPwd", pwd)) {
				if (name.equals(m.optString("email")) || name.equals(m.optString("mobile")) || name.equals(m.optString("nickName"))) {
					return AppServer.data(login(m));
				}
			}
			return AppServer.failure("用户名或密码错误");
		});

		s.on("mobile/MemberMobile/memberRegister", (p, body) -> {
			String key = p.has("email") ? "email" : "mobile";
			if (p.optString(key).isEmpty() || s.first("members", key, p.optString(key)) != null
					|| s.first("members", "nickName", p.optString("nickName")) != null) {
				return AppServer.failure("该用户已存在");
			}
			JSONObject m = new JSONObject().put(key, p.getString(key)).put("nickName", p.optString("nickName"))
					.put("loginPwd", p.optString("loginPwd")).put("sex", 0).put("facePhotoUrl", "/upload/face/0.png")
					.put("tags", new JSONArray());
			s.insert("members", "memberId", m);
			return AppServer.data(login(m));
		});

		s.on("mobile/MemberMobile/getMemberById", (p, body) -> {
			JSONObject m = s.first("members", "memberId", p.opt("memberId"));
			if (m == null) {
				return AppServer.failure("会员不存在");
			}
			int id = m.getInt("memberId");
			JSONObject info = new JSONObject().put("facePhotoUrl", m.optString("facePhotoUrl")).put("nickName", m.getString("nickName"))
					.put("sex", m.optInt("sex")).put("memberSignCount", count(s, id, 1)).put("commentCount", count(s, id, 0))
					.put("photoFileCount", count(s, id, 2)).put("beenCount", count(s, id, 3))
					.put("orderTicketCount", s.where("orders", "memberId", id).size());
			JSONArray tags = new JSONArray();
			JSONArray names = m.optJSONArray("tags");
			for (int i = 0; names != null && i < names.length(); i++) {
				tags.put(new JSONObject().put("tagName", names.getString(i)));
			}
			return AppServer.record(new JSONObject().put("memberInfo", info).put("memberTag", tags));
		});

		// The profile edit: POSTINFO sex, nickName, memberId, labels; the body, if any, is the new picture.
		s.on("mobile/Membermobile/editMemberInfo", (p, body) -> {
			JSONObject m = s.first("members", "memberId", p.opt("memberId"));
			if (m == null) {
				return AppServer.failure("会员不存在");
			}
			JSONArray tags = new JSONArray();
			JSONArray labels = p.optJSONArray("labels");
			for (int i = 0; labels != null && i < labels.length(); i++) {
				if (!labels.optString(i).trim().isEmpty()) {
					tags.put(labels.optString(i).trim());
				}
			}
			synchronized (s) {
				m.put("nickName", p.getString("nickName")).put("sex", p.getInt("sex")).put("tags", tags);
				if (body != null) {
					m.put("facePhotoUrl", s.saveUpload("face", body));
				}
			}
			return AppServer.data(new JSONObject());
		});

		// The member's uploaded photos (type 2 comments with a picture), newest first.
		s.on("mobile/Membermobile/getMemberPhotoListByMemberId", (p, body) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : s.where("comments", "memberId", p.opt("memberId"))) {
				if (c.optInt("type") == 2 && c.has("photoName")) {
					rows.add(new JSONObject().put("commentsId", c.getInt("commentsId")).put("photoPath", c.getString("photoPath"))
							.put("photoName", c.getString("photoName")));
				}
			}
			return AppServer.page(AppServer.newestFirst(rows, "commentsId"), p);
		});
	}

	/** The login reply: memberId, nickName and the email or mobile the member has. */
	static JSONObject login(JSONObject m) throws JSONException {
		JSONObject res = new JSONObject().put("memberId", m.getInt("memberId")).put("nickName", m.getString("nickName"));
		for (String key : new String[] { "email", "mobile" }) {
			if (m.has(key)) {
				res.put(key, m.getString(key));
			}
		}
		return res;
	}

	private static int count(AppServer s, int memberId, int type) {
		int n = 0;
		for (JSONObject c : s.where("comments", "memberId", memberId)) {
			n += c.optInt("type") == type ? 1 : 0;
		}
		return n;
	}
}
