/* Stand-in for the Sina weibo SDK's WeiboDialogListener (com.weibo.net): how the authorise step answers.
   Not the real SDK. */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	/** values holds "oauth_token", "oauth_token_secret" and "user_id". */
	void onComplete(Bundle values);

	void onError(String message);
}
