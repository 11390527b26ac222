/*
 * A process-wide uncaught exception handler, installed by init, which also stores the application
 * context used to read the package version. On a crash it logs the thread name, app version,
 * Android release and device model with the stack trace. It then defers to the handler that was
 * the default before, or kills the process itself when there was none.
 */
package net.draneria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

/**
 * Logs uncaught exceptions with the app and device versions, then hands them on to the handler
 * that was the default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Stops a second init from chaining the handler to itself, which would recurse on every
		// crash.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught in thread " + thread.getName() + ", " + versions(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			Process.killProcess(Process.myPid());
			// Reached only if killProcess has not already ended the process.
			System.exit(10);
		}
	}

	private String versions() {
		String app = "?";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			app = pi.versionName + " (" + pi.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			// keeps "?"
		}
		return "app " + app + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), " + Build.MODEL;
	}
}
