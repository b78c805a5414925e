/* Home-page recommendations of the app's backend stand-in (see AppServer): the centre page's carousel. */
package com.welsafen.appserver;

class RecommendApi {
	static void register(final AppServer s) throws Exception {
		s.load("recommend.json");

		// The destination's recommended items in their stored order.
		s.on("mobile/Destmobile/getDestRecommendInfo", (p, body) -> AppServer.record(new org.json.JSONArray(s.where("recommends", "destId", p.opt("destId")))));
	}
}
