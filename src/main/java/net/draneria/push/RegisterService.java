/*
 * Keeps the Baidu push connection and the RongIM chat connection alive in the background. Loading
 * the class schedules a repeating wake-up alarm that sends a start intent to this service every 90
 * seconds. Each onStartCommand does one of three things: it resumes push work if push is disabled,
 * reconnects push if it is disconnected, or pings the push host if the last ping is older than
 * PINT_INTERVAL. Once the session is logged in, it also connects chat, first fetching a token over
 * REST when Config has none cached. Destroying the service requests a new start of it.
 */
package net.draneria.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

import io.rong.imlib.RongIMClient;

import java.io.IOException;

import net.draneria.JYApplication;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.model.DataWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.network.SessionSate;
import net.draneria.util.NetWorkUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public class RegisterService extends Service {
    private static final String TAG = RegisterService.class.getSimpleName();
    /**
     * Read once at class load from Env, so it also fixes which check interval is chosen below.
     */
    static boolean DEBUG = Env.isDebug();
    /**
     * Both intervals are 60 s + 30 s = 90,000 ms, so CONNECTED_CHECK_INTERVAL is 90 s in debug and
     * release alike.
     */
    static long CHECK_INTERVAL_DEBUG = DateUtils.MINUTE_IN_MILLIS * 1 + DateUtils.SECOND_IN_MILLIS * 30;
    static long CHECK_INTERVAL_ONLINE = DateUtils.MINUTE_IN_MILLIS * 1 + DateUtils.SECOND_IN_MILLIS * 30;
    static long CONNECTED_CHECK_INTERVAL = DEBUG ? CHECK_INTERVAL_DEBUG : CHECK_INTERVAL_ONLINE;
    /**
     * Four check intervals: 4 × 90 s = 360,000 ms, or 6 minutes between pings.
     */
    static long PINT_INTERVAL = CONNECTED_CHECK_INTERVAL * 4;
    /**
     * Wall-clock time of the last ping request. It starts at 0, so the first check that finds push
     * connected always pings, and it resets whenever a new service instance is created.
     */
    long mLastPingTime;

    @Bean
    SessionSate sessionState;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "my service onStart");
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "my service onCreate");
        super.onCreate();
    }

    /**
     * Uses the application context, so it can run before any service instance exists. The first
     * alarm fires one interval from now on the elapsed-realtime clock and wakes the device, then
     * repeats every interval. Request code 0 and flags 0 yield the same PendingIntent each time,
     * so a repeat call replaces the alarm rather than adding a second one.
     */
    static void scheduleAlarms() {
        if (DEBUG)
            Log.i(TAG, "my scheduleAlarms ....");
        Context context = JYApplication.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Targets the generated RegisterService_ subclass, which wires the @Bean and @Background
        // members.
        Intent intent = new Intent(context, RegisterService_.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + CONNECTED_CHECK_INTERVAL, CONNECTED_CHECK_INTERVAL, pendingIntent);
    }

    static {
        // Runs once per process, when the class is first loaded, so JYApplication's instance must
        // already exist by then.
        scheduleAlarms();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG) {
            Log.i(TAG, "my service onStartCommand " + System.currentTimeMillis());
            Log.i(TAG, "isPushEnabled: " + PushManager.isPushEnabled(this));
            Log.i(TAG, "isConnected: " + PushManager.isConnected(this));
        }
        if (PushManager.isPushEnabled(this)) {
            if (!PushManager.isConnected(this)) {
                // reconnect push service.
                if (NetWorkUtils.isNetworkAvaialble(this))
                    PushManager.tryConnect(this);
            } else {
                // Example: a ping at t = 1,000,000 ms blocks further pings until a check after t =
                // 1,360,000 ms.
                if (System.currentTimeMillis() > mLastPingTime + PINT_INTERVAL) {
                    if (DEBUG) {
                        Log.i(TAG, "try ping");
                    }
                    tryPing();
                    // Recorded as soon as tryPing is queued, not when the ping ends, because
                    // tryPing runs on a worker thread.
                    mLastPingTime = System.currentTimeMillis();
                }
            }
        } else {
            PushManager.resumeWork(this);
        }
        if (DEBUG) {
            Log.i(TAG, "isPushEnabled after: " + PushManager.isPushEnabled(this));
            Log.i(TAG, "isConnected after: " + PushManager.isConnected(this));
        }
        // Chat connect is attempted once per service instance while logged in. It is attempted
        // again only if the cached token has become null, as onTokenIncorrect makes it. The flag
        // is set before the attempt, so an onError result does not cause a retry on later alarms.
        if ((!tryRongConnect || Config.getChatToken() == null) && sessionState.isLogin()) {
            tryRongConnect = true;
            tryConnectChatServer();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (Env.isDebug()) {
            Log.i(TAG, "onDestroy");
        }
        // Requests a fresh start of this service while it is being destroyed.
        Intent intent = new Intent(this, RegisterService_.class);
        startService(intent);
        super.onDestroy();
    }

    boolean tryRongConnect = false;

    /**
     * Runs on a worker thread. The ping process's output and exit code are never read; it is
     * waited for and then released.
     */
    @Background
    void tryPing() {
        try {
            Process ping = Runtime.getRuntime().exec(new String[] { "ping", "-c", "2", "sa.tuisong.baidu.com" });
            ping.waitFor();
            ping.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.i(TAG, "ping exception", e);
            }
        }
    }

    /**
     * A cached token is used directly. Otherwise a token is fetched on a worker thread, and that
     * thread then connects by itself.
     */
    void tryConnectChatServer() {
        if (Config.getChatToken() != null)
            connectChatServer();
        else
            queryChatToken();
    }

    @Background
    void queryChatToken() {
        DataWrapper<String> dWrapper;
        dWrapper = RestClientProxy.getRestClient().getChatToken();
        // A null wrapper leaves the cached token unchanged and skips connecting; an unwrapped null
        // token also skips connecting.
        if (dWrapper != null) {
            Config.setChatToken(DataWrapper.unwrap(dWrapper));
            if (Config.getChatToken() != null) {
                connectChatServer();
            }
        }
    }

    void connectChatServer() {
        if (Env.isDebug()) {
            Log.i(TAG, "connectChatServer token:" + Config.getChatToken());
        }
        // Only onTokenIncorrect acts on the result; success and other errors are just logged in
        // debug builds.
        RongIMClient.connect(Config.getChatToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String token) {
                if (Env.isDebug()) {
                    Log.i(TAG, "connectChatServer onSuccess" + token);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (Env.isDebug()) {
                    Log.i(TAG, "connectChatServer onError" + errorCode);
                }
            }

            @Override
            public void onTokenIncorrect() {
                if (Env.isDebug()) {
                    Log.i(TAG, "connectChatServer onError");
                }
                // drop the rejected token and fetch a new one
                Config.setChatToken(null);
                tryConnectChatServer();
            }
        });
    }
}
