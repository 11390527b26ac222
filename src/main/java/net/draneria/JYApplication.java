/*
 * Sets up process-wide services once per process: configuration, system info, the image loader,
 * crash handling outside debug, the session and the RongIMClient messaging client. It keeps a
 * static handle to itself for the rest of the app. It also tracks the current activity and a list
 * of open activities, which it uses to show dialogs from non-UI code and to close or restart the
 * whole app. Incoming text chat messages become in-app broadcasts. JYApplication_ injects
 * sessionSate before init runs and posts the three @UiThread dialog methods to the main thread.
 */
package net.draneria;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.base.Msg;
import net.draneria.base.SystemInfo;
import net.draneria.network.SessionSate;
import net.draneria.ui.activity.ActivityAct_;
import net.draneria.util.CrashHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;

@EApplication
public class JYApplication extends Application {
	private final String TAG = JYApplication.class.getSimpleName();
	/**
	 * Set by init on the first onCreate of this process, so getInstance returns null before that.
	 */
	static JYApplication application;

	public static JYApplication getInstance() {
		return application;
	}

	@Bean
	SessionSate sessionSate;
	/**
	 * Grows through addActivity and shrinks only through removeActivity; finishActs walks it
	 * without clearing it.
	 */
	private List<Activity> actList = new ArrayList<Activity>();
	/**
	 * Set by callers through setCurAct; showNoLevel and showNoScore read it and do nothing when it
	 * is null or finishing.
	 */
	private Activity curAct = null;

	public Activity getCurAct() {
		return curAct;
	}

	public void setCurAct(Activity curAct) {
		this.curAct = curAct;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		init();
	}

	// 一些第三方 sdk 初始化
	void init() {
		// The static guard makes the setup run only once in this process, even if init is called
		// again.
		if (application == null) {
			application = this;
			Config.loadConfig(getApplicationContext());
			SystemInfo.getInstatnce().init(getApplicationContext());
			initImageLoader(getApplicationContext());
			
			Log.i(TAG, "onCreate");
			
			// The crash handler is installed only when Env reports a non-debug run.
			if (!Env.isDebug()) {
				CrashHandler crashHandler = CrashHandler.getInstance();
				crashHandler.init(this);
			}

			// sessionSate must already be injected here; JYApplication_ does that before calling
			// super.onCreate.
			sessionSate.init();

			// Android runs onCreate in every process of the app; the main process is the one whose
			// name equals the package name.
			boolean isMain = getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()));
			/**
			 * 融云 SDK 初始化
			 */
			if (isMain || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
				// The client is initialised in both the main process and the io.rong.push process,
				// but the receive listeners are registered only in the main one.
				RongIMClient.init(this);
				if (isMain) {
					RongIMClient.setOnReceiveMessageListener(rongReceiveMessageListener);
					RongIMClient.setOnReceivePushMessageListener(rongReceivePushMessageListener);
				}
			}
		}
	}

	/**
	 * Default display options cache in memory and on disc, scale exactly, and use the same empty
	 * drawable for a missing URI, while loading and on failure.
	 */
	public void initImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder() //
				.cacheInMemory(true) //
				.cacheOnDisc(true) //
				.imageScaleType(ImageScaleType.EXACTLY) //
				.showImageForEmptyUri(R.drawable.empty)
				.showImageOnLoading(R.drawable.empty)
				.showImageOnFail(R.drawable.empty)//
				.build();//

		// Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3. LIFO loads the newest queued
		// request first, and disc cache file names are MD5 hashes of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context) //
				.threadPriority(Thread.NORM_PRIORITY - 2) //
				.denyCacheImageMultipleSizesInMemory()//
				.discCacheFileNameGenerator(new Md5FileNameGenerator())//
				.tasksProcessingOrder(QueueProcessingType.LIFO)//
				.writeDebugLogs() //
				.defaultDisplayImageOptions(options) //
				.build();//

		ImageLoader.getInstance().init(config);

		// Only logs the three cache directories; it does not change the loader.
		Log.i(TAG, StorageUtils.getCacheDirectory(context).getAbsolutePath() + "," +
				"getIndividualCacheDirectory:" + StorageUtils.getIndividualCacheDirectory(context).getAbsolutePath() + "," +
				"getOwnCacheDirectory:" + StorageUtils.getOwnCacheDirectory(context, "").getAbsolutePath());

	}


	// ==========================融云使用=========================

	//获取进程号对应的进程名
	public static String getCurProcessName(Context context) {

		// Scans the running processes for the entry whose pid matches this process and returns its
		// name, or null when none matches.
		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context

				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager

				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;

			}

		}

		return null;

	}



	/**
	 * Finishes each tracked activity but leaves the list itself unchanged.
	 */
	public void finishActs() {
		for (Activity activity : actList) {
			activity.finish();
		}
	}

	public void finishApp() {
		finishActs();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void restartApp() {
		// The alarm must be set before finishApp, which kills the process and does not return. The
		// launch intent then fires 200 ms later on the wall clock and starts the app in a new
		// process.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent); // 200毫秒后重启应用
		finishApp();
	}

	public void removeActivity(Activity activity) {
		actList.remove(activity);
	}

	public void addActivity(Activity activity) {
		actList.add(activity);
	}

	/**
	 * Shows a dialog over the current activity with a cancel button and a button that opens
	 * ActivityAct_. Nothing is shown when there is no current activity or it is finishing.
	 */
	@UiThread
	public void showNoLevel(String msgStr) {
		final Activity act = getCurAct();
		if (act != null && !act.isFinishing()) {
			new AlertDialog.Builder(act).setTitle("消息未送达（级别不足）").setMessage(msgStr)
					.setNegativeButton("取消", null).setPositiveButton("进入活动列表", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityAct_.intent(act).start();
						}
					}).show();
		}
	}

	/**
	 * Shows a dialog with two buttons: one opens ActivityAct_, the other opens a fixed web page
	 * through ACTION_VIEW. Returns early when there is no usable current activity.
	 */
	@UiThread
	public void showNoScore(String msgStr) {
		final Activity act = getCurAct();
		if (act == null || act.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(act).setTitle("消息未送达（骄莺币不足）").setMessage(msgStr)
				.setPositiveButton("参加活动获取", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getCurAct is read again at click time, so the activity that is current
						// when the button is pressed starts ActivityAct_, not necessarily act.
						ActivityAct_.intent(getCurAct()).start();
					}
				}).setNegativeButton("快速购买获取", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = "http://item.taobao.com/item.htm?id=27242796636";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						getCurAct().startActivity(i);
					}
				}).show();
	}

	/**
	 * Reports every message as handled by returning true; left is only logged.
	 */
	RongIMClient.OnReceiveMessageListener rongReceiveMessageListener = new RongIMClient.OnReceiveMessageListener() {
		@Override
		public boolean onReceived(final Message message, int left) {
			if (Env.isDebug()) {
				Log.i(TAG, "OnReceiveMessageListener onReceived: " + message.getTargetId() + "," + message.getUId()
						+ ", " + message.getObjectName() + ",  left: " + left);
			}

			// Text content is rebroadcast inside the app with action
			// "net.draneria.action.CHAT_MESSAGE" and the text in extra "msg".
			if (message.getContent() instanceof TextMessage && message.getObjectName().equals("RC:TxtMsg")) {
				TextMessage textMsg = (TextMessage) message.getContent();
				if (Env.isDebug()) {
					Log.i(TAG, "textmsg: " + textMsg.getContent());
				}
				Intent intent = new Intent("net.draneria.action.CHAT_MESSAGE");
				intent.putExtra("msg", textMsg.getContent());
				sendBroadcast(intent);
			}
			
			return true;
		}
	};
	
	/**
	 * Push notifications are only logged, in debug runs, and are always reported as handled.
	 */
	RongIMClient.OnReceivePushMessageListener rongReceivePushMessageListener = new RongIMClient.OnReceivePushMessageListener() {
		
		@Override
		public boolean onReceivePushMessage(PushNotificationMessage pushMessage) {
			if (Env.isDebug()) {
				Log.i(TAG, "onReceivePushMessage: " + pushMessage.getPushContent() + ", " + pushMessage.getPushData());
			}
			
			return true;
		}
	};

	/**
	 * True when a running process named exactly like the package has IMPORTANCE_FOREGROUND. False
	 * when the process list is null or no such entry exists.
	 */
	public boolean isAppOnForeground() {

	ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

	String packageName = getApplicationContext().getPackageName();

	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

	if (appProcesses == null)

	return false;

	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

	if (appProcess.processName.equals(packageName)

	&& appProcess.importance

	== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

	return true;

	}

	}

	return false;

	}

	@UiThread
	public void showNoLogin(String msgStr) {
		// Acts only while a user is logged in: it toasts the message, logs out, then restarts the
		// app.
		if (sessionSate.isLogin()) {
			Msg.shortToast(getInstance(), msgStr);
			sessionSate.logout();
			getInstance().restartApp();
		}
	}
}
