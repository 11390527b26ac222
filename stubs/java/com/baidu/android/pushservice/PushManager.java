// Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice), which is not
// available here: keeps this install's channel id and user id in SharedPreferences and hands the
// bind result to the app's PushMessageReceiver by a broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
	static final int ERROR_NO_API_KEY = 1;
	private static final String PREFS = "baidu_push_standin";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_API_KEY = "api_key";
	private static final String KEY_CHANNEL_ID = "channel_id";
	private static final String KEY_USER_ID = "user_id";

	private static volatile boolean connected;

	/**
	 * Enables and connects push, then broadcasts the bind result (method_bind) to this package.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		if (TextUtils.isEmpty(apiKey)) {
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
			context.sendBroadcast(intent);
			return;
		}
		SharedPreferences sp = prefs(context);
		String channelId = sp.getString(KEY_CHANNEL_ID, null);
		String userId = sp.getString(KEY_USER_ID, null);
		if (channelId == null || userId == null) {
			channelId = numericId(UUID.randomUUID());
			userId = numericId(UUID.randomUUID());
		}
		sp.edit().putBoolean(KEY_ENABLED, true).putString(KEY_API_KEY, apiKey).putString(KEY_CHANNEL_ID, channelId)
				.putString(KEY_USER_ID, userId).commit();
		connected = true;

		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushMessageReceiver.EXTRA_APP_ID,
				numericId(UUID.nameUUIDFromBytes(apiKey.getBytes(Charset.forName("UTF-8")))));
		intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
		intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		context.sendBroadcast(intent);
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean(KEY_ENABLED, false);
	}

	public static boolean isConnected(Context context) {
		return connected && isPushEnabled(context);
	}

	public static boolean tryConnect(Context context) {
		if (isPushEnabled(context)) {
			connected = true;
		}
		return isConnected(context);
	}

	/**
	 * Enables and connects again once startWork has run on this install.
	 */
	public static void resumeWork(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString(KEY_API_KEY, null) != null) {
			sp.edit().putBoolean(KEY_ENABLED, true).commit();
			connected = true;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String numericId(UUID uuid) {
		return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
	}
}
