package net.draneria;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;

import net.draneria.model.login.LoginPost;
import net.draneria.model.member.Member;
import net.draneria.model.member.MemberWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.network.SessionSate_;
import net.draneria.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric makes a new application for every test in one JVM, while the app keeps its process
 * state in statics: this starts the test's application as a new process would, against the
 * stand-in server at the app's server setting (started once, its data reloaded for each test).
 */
public class TestApp {
	public static StandInServer server;

	public static JYApplication restart() {
		try {
			if (server == null) {
				server = new StandInServer(new File("stubs/server/data"));
				server.start(URI.create(System.getProperty("draneria.server")).getPort());
			}
			// the last test's background calls end first: a session that has ended gets the 700
			// answer, and the app then restarts itself (System.exit)
			backgroundDone(false);
			server.reset();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return newProcess();
	}

	/**
	 * Waits until the app's background tasks have ended, running the main looper for them if asked
	 * (a call with a progress dialog waits for it to show). The app's restart after a 700 answer ends
	 * in System.exit, which is refused here, so that a late one fails its test, not the whole run.
	 */
	public static void backgroundDone(boolean runMainLooper) {
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
						if (frame.getClassName().startsWith("net.draneria.JYApplication")) {
							throw new SecurityException("exit " + status);
						}
					}
				}
			});
		}
		java.util.concurrent.ThreadPoolExecutor background = (java.util.concurrent.ThreadPoolExecutor)
				org.androidannotations.api.BackgroundExecutor.DEFAULT_EXECUTOR;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& (background.getActiveCount() > 0 || !background.getQueue().isEmpty());) {
			if (runMainLooper) {
				ShadowLooper.idleMainLooper();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// a call whose progress dialog was never shown (its test ended first) waits for it for
		// ever: later tests get threads of their own
		if (background.getActiveCount() > 0) {
			org.androidannotations.api.BackgroundExecutor.DEFAULT_EXECUTOR = java.util.concurrent.Executors
					.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors());
			org.androidannotations.api.BackgroundExecutor.setExecutor(org.androidannotations.api.BackgroundExecutor.DEFAULT_EXECUTOR);
		}
	}

	/** Starts the app's process again, keeping its SharedPreferences and the server's sessions. */
	public static JYApplication newProcess() {
		clear("net.draneria.model.DataManager_", "instance_");
		clear("net.draneria.base.OttoBus_", "instance_");
		clear("net.draneria.base.SystemInfo", "instance");
		clear("io.rong.imlib.RongIMClient", "instance");
		// the local database: a new process opens the new test's file
		clear("net.draneria.base.Env", "dbPath");
		clear("com.j256.ormlite.android.apptools.OpenHelperManager", "helper");
		// the chat observers of the last process's screens
		clear("net.draneria.push.PushMessageReceiver2", "observers");
		JYApplication.application = null;
		JYApplication app = (JYApplication) RuntimeEnvironment.getApplication();
		app.init();
		return app;
	}

	/** Logs in as the login screen does (a=login, then SessionSate.login), without the screen. */
	public static Member loginAs(String username, String password) {
		LoginPost post = new LoginPost();
		post.setUsername(username);
		post.setPassword(password);
		MemberWrapper wrapper = RestClientProxy.getRestClient().login(post);
		if (wrapper == null || !SessionSate_.getInstance_(RuntimeEnvironment.getApplication()).login(wrapper.getResult())) {
			throw new AssertionError("login failed for " + username);
		}
		ShadowLooper.idleMainLooper();
		return wrapper.getResult();
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	public static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the latest toast has this text. */
	public static void waitForToast(final String text) {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The showing dialog with this title or message. */
	public static AlertDialog dialog(final String text) {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(text, new Condition() {
			public boolean holds() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof AlertDialog && d.isShowing() && (text.equals(shadowOf((AlertDialog) d).getTitle() + "")
							|| text.equals(shadowOf((AlertDialog) d).getMessage() + ""))) {
						found[0] = (AlertDialog) d;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	public interface Condition {
		boolean holds();
	}

	/** Empties a static collection, or sets any other static field to null. */
	static void clear(String className, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			if (field.get(null) instanceof java.util.Collection) {
				((java.util.Collection<?>) field.get(null)).clear();
			} else {
				field.set(null, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
