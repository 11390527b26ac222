// Stand-in for the RongIM SDK's RongIMClient (io.rong.imlib), which is not available here: connects,
// sends and polls text messages through the stand-in server named by the system property
// "draneria.server" (actions rongConnect, rongSend, rongPoll), on background threads.
package io.rong.imlib;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RongIMClient {
	private static final String TAG = "RongIMClient";
	private static final String SERVER_PROPERTY = "draneria.server";
	private static final long POLL_INTERVAL = 500;
	private static final long RETRY_INTERVAL = 5000;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Gson gson = new Gson();

	private static RongIMClient instance;
	private static volatile OnReceiveMessageListener receiveMessageListener;
	private static volatile OnReceivePushMessageListener receivePushMessageListener;

	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "RongIMClient-worker");
			t.setDaemon(true);
			return t;
		}
	});
	private final AtomicInteger messageIds = new AtomicInteger();
	private volatile String token;
	private volatile Thread poller;

	public enum ErrorCode {
		NOT_CONNECTED, NETWORK_ERROR, REJECTED
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onTokenIncorrect();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage pushMessage);
	}

	/**
	 * The context is ignored here, unlike the RongIM SDK's init, which uses it to set up the
	 * client.
	 */
	public static void init(Context context) {
		getInstance();
	}

	public static synchronized RongIMClient getInstance() {
		if (instance == null) {
			instance = new RongIMClient();
		}
		return instance;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
		receivePushMessageListener = listener;
	}

	/**
	 * Asks the server to accept the token; on success the user id goes to the callback and polling
	 * starts, a refused token goes to onTokenIncorrect. Any earlier poller stops.
	 */
	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		final RongIMClient client = getInstance();
		client.worker.execute(new Runnable() {
			@Override
			public void run() {
				client.stopPolling();
				client.token = null;
				boolean accepted = false;
				String userId = null;
				ErrorCode error = null;
				try {
					JsonObject answer = request("rongConnect", token, null);
					accepted = isSuccess(answer);
					userId = text(answer.get("result"));
					if (accepted && userId == null) {
						error = ErrorCode.REJECTED;
					}
				} catch (IOException e) {
					Log.w(TAG, "connect failed: " + e);
					error = ErrorCode.NETWORK_ERROR;
				}
				if (error != null) {
					callback.onError(error);
				} else if (!accepted) {
					callback.onTokenIncorrect();
				} else {
					client.token = token;
					client.startPolling(token);
					callback.onSuccess(userId);
				}
			}
		});
		return client;
	}

	/**
	 * Sends a TextMessage to targetId; both callbacks report the server's answer, the Message
	 * carrying the uid the server gave.
	 */
	public void sendMessage(Conversation.ConversationType type, final String targetId, final MessageContent content,
			final String pushContent, final String pushData, final SendMessageCallback sendCallback,
			final ResultCallback<Message> resultCallback) {
		final Integer messageId = messageIds.incrementAndGet();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				String currentToken = token;
				String uid = null;
				ErrorCode error = null;
				if (currentToken == null) {
					error = ErrorCode.NOT_CONNECTED;
				} else {
					JsonObject body = new JsonObject();
					body.addProperty("targetId", targetId);
					body.addProperty("objectName", TextMessage.OBJECT_NAME);
					// Only TextMessage content can be sent here, since this cast throws for any
					// other MessageContent, and the conversation type argument is unused, whereas
					// the SDK sends many content types.
					body.addProperty("content", ((TextMessage) content).getContent());
					body.addProperty("pushContent", pushContent);
					body.addProperty("pushData", pushData);
					try {
						JsonObject answer = request("rongSend", currentToken, gson.toJson(body));
						uid = isSuccess(answer) ? text(answer.get("result")) : null;
						if (uid == null) {
							error = ErrorCode.REJECTED;
						}
					} catch (IOException e) {
						Log.w(TAG, "send failed: " + e);
						error = ErrorCode.NETWORK_ERROR;
					}
				}
				if (error != null) {
					if (sendCallback != null) sendCallback.onError(messageId, error);
					if (resultCallback != null) resultCallback.onError(error);
				} else {
					if (sendCallback != null) sendCallback.onSuccess(messageId);
					if (resultCallback != null)
						resultCallback.onSuccess(new Message(uid, targetId, TextMessage.OBJECT_NAME, content));
				}
			}
		});
	}

	private synchronized void startPolling(final String pollToken) {
		Thread t = new Thread("RongIMClient-poller") {
			@Override
			public void run() {
				// Incoming messages arrive here by polling every 500 ms (5 s after a failure) on
				// this daemon thread, not pushed over the SDK's connection, and listeners are
				// called on this thread.
				while (poller == this) {
					long wait = POLL_INTERVAL;
					try {
						JsonObject answer = request("rongPoll", pollToken, null);
						if (isSuccess(answer)) {
							deliver(answer.get("result"));
						} else {
							wait = RETRY_INTERVAL;
						}
					} catch (IOException e) {
						wait = RETRY_INTERVAL;
					}
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		poller = t;
		t.start();
	}

	private synchronized void stopPolling() {
		Thread t = poller;
		poller = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private static void deliver(JsonElement result) {
		if (result == null || !result.isJsonArray()) {
			return;
		}
		List<Message> messages = new ArrayList<Message>();
		JsonArray items = result.getAsJsonArray();
		for (JsonElement e : items) {
			if (!e.isJsonObject()) {
				continue;
			}
			JsonObject item = e.getAsJsonObject();
			String pushContent = text(item.get("pushContent"));
			OnReceivePushMessageListener pushListener = receivePushMessageListener;
			if (pushContent != null && pushContent.length() > 0 && pushListener != null) {
				pushListener.onReceivePushMessage(new PushNotificationMessage(pushContent, text(item.get("pushData"))));
			}
			// Only text messages reach the receive listener; any other type is logged and dropped,
			// unlike the SDK, which delivers every message type.
			if (TextMessage.OBJECT_NAME.equals(text(item.get("objectName")))) {
				messages.add(new Message(text(item.get("uid")), text(item.get("targetId")), TextMessage.OBJECT_NAME,
						TextMessage.obtain(text(item.get("content")))));
			} else {
				Log.w(TAG, "skipped a message of type " + text(item.get("objectName")));
			}
		}
		OnReceiveMessageListener listener = receiveMessageListener;
		for (int i = 0; i < messages.size() && listener != null; i++) {
			listener.onReceived(messages.get(i), messages.size() - 1 - i);
		}
	}

	private static JsonObject request(String action, String token, String body) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null) {
			throw new IOException("system property " + SERVER_PROPERTY + " is not set");
		}
		URL url = new URL(server + "&a=" + action + "&token=" + URLEncoder.encode(token, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(UTF8));
				}
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + action);
			}
			try (Reader in = new InputStreamReader(conn.getInputStream(), UTF8)) {
				JsonObject answer = gson.fromJson(in, JsonObject.class);
				if (answer == null) {
					throw new IOException("empty answer from " + action);
				}
				return answer;
			} catch (JsonParseException e) {
				throw new IOException("bad answer from " + action, e);
			}
		} finally {
			conn.disconnect();
		}
	}

	private static boolean isSuccess(JsonObject answer) {
		JsonElement success = answer.get("success");
		return success != null && success.isJsonPrimitive() && success.getAsBoolean();
	}

	/** A JSON value as a string: null for absent or null, the JSON text for objects and arrays. */
	private static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
