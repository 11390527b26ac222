// Stand-in for the Baidu push SDK's PushMessageReceiver (com.baidu.android.pushservice), which is
// not available here: a BroadcastReceiver base that turns the stand-in PushManager's broadcasts
// into onBind and onMessage calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String EXTRA_METHOD = "method";
	static final String METHOD_BIND = "method_bind";
	static final String METHOD_MESSAGE = "method_message";
	static final String EXTRA_ERROR_CODE = "error_code";
	static final String EXTRA_APP_ID = "appid";
	static final String EXTRA_USER_ID = "user_id";
	static final String EXTRA_CHANNEL_ID = "channel_id";
	static final String EXTRA_REQUEST_ID = "request_id";
	static final String EXTRA_MESSAGE = "message";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return;
		}
		String method = intent.getStringExtra(EXTRA_METHOD);
		// Only bind and message broadcasts reach a callback in this stub, and any other method is
		// dropped. The Baidu SDK's receiver also has callbacks such as onUnbind, the tag calls and
		// the notification click and arrival calls.
		if (METHOD_BIND.equals(method)) {
			onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0), intent.getStringExtra(EXTRA_APP_ID),
					intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID),
					intent.getStringExtra(EXTRA_REQUEST_ID));
		} else if (METHOD_MESSAGE.equals(method)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);
}
