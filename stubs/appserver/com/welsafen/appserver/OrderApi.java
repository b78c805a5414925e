/*
 * Order and coupon endpoints of the app's backend stand-in (see AppServer), over orders.json:
 * "orders" (ORDER rows: orderNumber, memberId, orderType, orderStatus 0 unpaid / 1 paid / 2 expired,
 * payType, orderTotalMoney, orderTotalSaves, orderCode, createTime, items [{ticketId, ticketPic,
 * ticketName, sellingPrice, buyCount, scheduleTime, ticketAddress, payType}]), "coupons" (COUPONROW
 * with privilegeContent) and "memberCoupons" (which member saved which coupon, and when).
 */
package com.welsafen.appserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class OrderApi {
	static void register(final AppServer s) throws Exception {
		s.load("orders.json");

		// The member's orders of one type (1 tickets, 2 seckills), newest first.
		s.on("mobile/Destmobile/getDestMemberOrderList", (p, body) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : s.where("orders", "memberId", p.opt("memberId"))) {
				if (o.optInt("orderType", 1) == p.optInt("orderType", 1)) {
					rows.add(o);
				}
			}
			return AppServer.page(AppServer.newestFirst(rows, "createTime"), p);
		});

		s.on("mobile/Destmobile/getDestOrderDetail", (p, body) -> {
			for (JSONObject o : s.where("orders", "orderNumber", p.opt("orderNumber"))) {
				if (o.optInt("memberId") == p.optInt("memberId")) {
					return AppServer.record(o);
				}
			}
			return AppServer.failure("订单不存在");
		});

		// The coupons the member saved, last saved first.
		s.on("mobile/Destmobile/getPivilegeInfoByMemberId", (p, body) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject saved : AppServer.newestFirst(s.where("memberCoupons", "memberId", p.opt("memberId")), "createTime")) {
				rows.add(s.first("coupons", "privilegeId", saved.opt("privilegeId")));
			}
			return AppServer.page(rows, p);
		});

		s.on("mobile/Destmobile/getDestPivilegeInfoDetail", (p, body) -> {
			JSONObject c = s.first("coupons", "privilegeId", p.opt("privilegeId"));
			return c == null ? AppServer.failure("优惠券不存在") : AppServer.record(c);
		});

		s.on("mobile/Destmobile/savePivilegeInfoByMemberId", (p, body) -> {
			JSONObject c = s.first("coupons", "privilegeId", p.opt("privilegeId"));
			if (c == null || s.first("members", "memberId", p.opt("memberId")) == null) {
				return AppServer.failure("优惠券或会员不存在");
			}
			for (JSONObject saved : s.where("memberCoupons", "memberId", p.opt("memberId"))) {
				if (saved.optInt("privilegeId") == c.getInt("privilegeId")) {
					return AppServer.message("您已收藏过该优惠券");
				}
			}
			synchronized (s) {
				s.table("memberCoupons").put(new JSONObject().put("memberId", p.getInt("memberId"))
						.put("privilegeId", c.getInt("privilegeId")).put("createTime", AppServer.now()));
				c.put("storeCount", c.optInt("storeCount") + 1);
			}
			return AppServer.data(new JSONObject());
		});
	}
}
