/*
 * Handles the push service's callbacks and a local chat broadcast along one path: parse the JSON,
 * keep only the messages ChatMsgFetcher accepts as incoming, store them, tell every registered
 * observer, post an update event and raise a notification for a message not stored before. onBind
 * saves the push ids in Config and, when a login token exists, registers them with the server on a
 * new thread. The observer list is static and copy-on-write, so screens can add or remove
 * themselves while a message is being delivered.
 */
package net.draneria.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.draneria.JYApplication;
import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.base.OttoBus_;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.chat.ChatRecentItem;
import net.draneria.model.chat.PushClient;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.MainActivity_;
import net.draneria.ui.member.ChatAct;
import net.draneria.ui.member.ChatMsgFetcher;
import net.draneria.util.GsonHelper;

/**
 * Stores and registers the push ids on bind, and takes each incoming chat message (the
 * CHAT_MESSAGE broadcast from JYApplication, or a push message) to the local store, the observers
 * and an open ChatAct.
 */
public class PushMessageReceiver2 extends PushMessageReceiver {
	private static final String TAG = PushMessageReceiver2.class.getSimpleName();
	/**
	 * A broadcast with this action carries the JSON in the "msg" extra and takes the same path as
	 * a push message.
	 */
	public static final String ACTION_CHAT_MESSAGE = "net.draneria.action.CHAT_MESSAGE";
	/** ChatAct cancels this notification when it opens. */
	static final int NOTIFY_ID = 1;
	/** Android, as ChatMsgEntity.invertNew marks this app's messages. */
	static final int DEVICE_TYPE = 3;

	/**
	 * Copy-on-write makes the loop in onChatMessage run over a snapshot, so an observer that
	 * removes itself during delivery causes no ConcurrentModificationException.
	 */
	private static final List<PushReceiverObserver> observers = new CopyOnWriteArrayList<PushReceiverObserver>();

	public interface PushReceiverObserver {
		/**
		 * onChatMessage ignores the returned boolean and calls every observer.
		 */
		boolean onMessage(ChatMsgEntity msg);
	}

	public static void addObserver(PushReceiverObserver observer) {
		// Adding the same observer twice keeps one entry, so it is told once per message.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void removeObserver(PushReceiverObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is left to the base receiver.
		if (ACTION_CHAT_MESSAGE.equals(intent.getAction())) {
			onChatMessage(context, intent.getStringExtra("msg"));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// A nonzero code means binding failed, and the ids already stored are left unchanged.
		if (errorCode != 0) {
			Log.w(TAG, "push bind failed, error " + errorCode);
			return;
		}
		// Stored before the token check, so they are kept even when registration is skipped.
		Config.setPushChannelId(channelId);
		Config.setPushUserId(userId);
		// registering needs the session of a logged-in user
		if (TextUtils.isEmpty(Config.getToken())) {
			return;
		}
		final PushClient client = new PushClient();
		client.setPushUserId(userId);
		client.setPushChannelId(channelId);
		client.setDeviceType(DEVICE_TYPE);
		// A separate thread keeps the network call off the main thread, where receivers run; its
		// outcome is not checked here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RestClientProxy.getRestClient().addPushClient(client);
			}
		}).start();
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		onChatMessage(context, message);
	}

	void onChatMessage(Context context, String json) {
		ChatMsgEntity msg;
		try {
			// Gson gives null for null or empty input, and the next check catches that.
			msg = GsonHelper.getGson().fromJson(json, ChatMsgEntity.class);
		} catch (JsonParseException e) {
			Log.w(TAG, "not a chat message: " + json, e);
			return;
		}
		// Messages that toIncoming rejects are dropped before storing, observers and notification.
		if (msg == null || !ChatMsgFetcher.toIncoming(msg)) {
			return;
		}
		// Stored before the observers run; a duplicate still reaches the observers and the event
		// but raises no notification.
		boolean isNew = ChatMsgFetcher.saveIfNew(context, msg);
		for (PushReceiverObserver observer : observers) {
			observer.onMessage(msg);
		}
		// Posted after every observer, duplicates included.
		OttoBus_.getInstance_(context).post(new ChatAct.UpdateCurrentMsgEvent());
		if (isNew) {
			notifyNewMsg(context, msg);
		}
	}

	/**
	 * Notifies while the app is in the background, with the sound and vibration chosen in
	 * MsgAlertSettingAct; a tap opens the chat list.
	 */
	void notifyNewMsg(Context context, ChatMsgEntity msg) {
		JYApplication app = JYApplication.getInstance();
		// A missing application instance counts as background, so the notification is still shown.
		if (app != null && app.isAppOnForeground()) {
			return;
		}
		int defaults;
		switch (Config.getMsgAlertType()) {
		case Config.MSG_ALERT_SOUND_VIB:
			defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			break;
		case Config.MSG_ALERT_SOUND:
			defaults = Notification.DEFAULT_SOUND;
			break;
		case Config.MSG_ALERT_VIB:
			defaults = Notification.DEFAULT_VIBRATE;
			break;
		// Any other alert type gives 0, so the notification comes without sound or vibration.
		default:
			defaults = 0;
		}
		// CLEAR_TOP with SINGLE_TOP reuses a running main activity instead of stacking another;
		// NEW_TASK is needed to start one from a receiver's context.
		Intent open = new Intent(context, MainActivity_.class).setAction("newmsg").addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT refreshes the existing pending intent for this request code, and
		// FLAG_IMMUTABLE stops others from filling in its intent.
		PendingIntent pi = PendingIntent.getActivity(context, NOTIFY_ID, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The same text serves as both the content line and the ticker.
		String text = new ChatRecentItem(msg).getText();
		// Every message uses NOTIFY_ID, so a newer one replaces the notification on screen instead
		// of adding another.
		Notification noti = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.logo)
				.setContentTitle(msg.getSenderUserName()).setContentText(text).setTicker(text)
				.setWhen(msg.getDate().getTime()).setAutoCancel(true).setDefaults(defaults).setContentIntent(pi).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, noti);
	}
}
