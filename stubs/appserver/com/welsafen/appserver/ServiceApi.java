/*
 * Service-centre endpoints of the app's backend stand-in (see AppServer): the FAQ, the members'
 * questions, complaints and feedback with the staff's replies, the satisfaction surveys, the list
 * of the other client apps, and the search of members by nickname.
 */
package com.welsafen.appserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServiceApi {
	static void register(final AppServer s) throws Exception {
		s.load("service.json");

		s.on("mobile/Servicecenter/getServiceCommonList", (p, body) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject faq : s.where("faqs", "zoneId", p.opt("zoneId"))) {
				rows.add(new JSONObject().put("qContent", faq.getString("qContent")).put("aContent", faq.getString("aContent")));
			}
			return AppServer.page(rows, p);
		});

		// One member's thread of one type (1 question, 2 complaint) in a zone, newest first.
		s.on("mobile/Servicecenter/getServiceListByMemberId", (p, body) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : s.where("services", "memberId", p.opt("memberId"))) {
				if (m.optInt("zoneId") == p.optInt("zoneId") && m.optInt("type") == p.optInt("type")) {
					JSONObject row = new JSONObject().put("serviceId", m.getInt("serviceId")).put("content", m.getString("content"))
							.put("createTime", m.getLong("createTime")).put("replyId", m.optInt("replyId"));
					if (m.optJSONArray("replyList") != null && m.getJSONArray("replyList").length() > 0) {
						row.put("replyList", m.getJSONArray("replyList"));
					}
					rows.add(row);
				}
			}
			return AppServer.page(AppServer.newestFirst(rows, "serviceId"), p);
		});

		// A question or complaint (memberId required) or a feedback (type 3, memberId optional).
		s.on("mobile/Servicecenter/saveServiceInfo", (p, body) -> {
			String content = String.valueOf(p.opt("content") == null ? "" : p.opt("content")).trim();
			int type = p.optInt("type");
			if (content.isEmpty()) {
				return AppServer.failure("内容不能为空");
			}
			if (type != 3 && (type < 1 || type > 2 || s.first("members", "memberId", p.opt("memberId")) == null)) {
				return AppServer.failure("请先登录");
			}
			JSONObject row = new JSONObject().put("zoneId", p.optInt("zoneId")).put("type", type).put("content", content)
					.put("memberId", p.optInt("memberId", -1)).put("createTime", AppServer.now()).put("replyId", 0)
					.put("replyList", new JSONArray());
			s.insert("services", "serviceId", row);
			return AppServer.message("提交成功");
		});

		s.on("mobile/Zonemobile/saveZoneInquiry", (p, body) -> {
			JSONObject row = new JSONObject().put("zoneId", p.getInt("zoneId")).put("createTime", AppServer.now());
			for (String score : new String[] { "zoneStar", "zoneLandscape", "zoneEnvironment", "zoneService", "zoneSequence" }) {
				int value = p.getInt(score);
				if (value < 0 || value > 5) {
					return AppServer.failure("评分无效");
				}
				row.put(score, value);
			}
			for (String choice : new String[] { "zoneTicketPrice", "zoneEstablishment", "zoneScutcheon" }) {
				row.put(choice, p.getInt(choice) == 0 ? 0 : 1);
			}
			s.insert("inquiries", "inquiryId", row);
			return AppServer.message("感谢您的参与");
		});

		// The apps of one platform (type 2 android).
		s.on("mobile/Destmobile/getAppInfoList", (p, body) -> {
			JSONArray record = new JSONArray();
			for (JSONObject app : s.where("apps", "type", p.opt("type"))) {
				JSONObject row = new JSONObject(app.toString());
				row.remove("appId");
				row.remove("type");
				record.put(row);
			}
			return AppServer.record(record);
		});

		// Members whose nickname contains the text (all members without one).
		s.on("mobile/Searchmobile/searchMemberByNickName", (p, body) -> {
			String name = p.optString("nickName", "").trim();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : s.where("members", null, null)) {
				if (m.getString("nickName").contains(name)) {
					rows.add(member(m));
				}
			}
			return AppServer.page(rows, p);
		});
	}

	static JSONObject member(JSONObject m) throws JSONException {
		JSONArray tags = new JSONArray();
		JSONArray names = m.optJSONArray("tags");
		for (int i = 0; names != null && i < names.length(); i++) {
			tags.put(new JSONObject().put("tagName", names.getString(i)));
		}
		return new JSONObject().put("nickName", m.getString("nickName")).put("sex", m.optInt("sex"))
				.put("facePhotoUrl", m.optString("facePhotoUrl", "null")).put("tags", tags);
	}
}
