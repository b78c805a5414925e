/* Stand-in for the Tencent Weibo SDK's OAuthV1Client (com.tencent.weibo.oauthv1). It cannot reach Tencent:
   the request token, the user's approval (verifier) and the access token are all made locally from random
   values, in the order the real OAuth v1 exchange requires. Not the real SDK; no network. */
package com.tencent.weibo.oauthv1;

import java.util.UUID;

public class OAuthV1Client {

	/** Request step: gives the OAuthV1 a request token and secret. */
	public static OAuthV1 requestToken(OAuthV1 oAuth) throws Exception {
		if (isEmpty(oAuth.getOauthConsumerKey()) || isEmpty(oAuth.getOauthConsumerSecret()))
			throw new Exception("consumer key and secret required");
		oAuth.setOauthToken(random());
		oAuth.setOauthTokenSecret(random());
		return oAuth;
	}

	/** Stands in for the user approving the request token on Tencent's page: sets the verifier. */
	public static OAuthV1 authorize(OAuthV1 oAuth) throws Exception {
		if (isEmpty(oAuth.getOauthToken()))
			throw new Exception("request token required");
		oAuth.setOauthVerifier(random().substring(0, 6));
		return oAuth;
	}

	/** Exchange step: swaps the approved request token for an access token and secret. */
	public static OAuthV1 accessToken(OAuthV1 oAuth) throws Exception {
		// The verifier is only checked for presence; an OAuth v1 server also checks that it
		// belongs to the request token.
		if (isEmpty(oAuth.getOauthToken()) || isEmpty(oAuth.getOauthVerifier()))
			throw new Exception("approved request token required");
		oAuth.setOauthToken(random());
		oAuth.setOauthTokenSecret(random());
		return oAuth;
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
