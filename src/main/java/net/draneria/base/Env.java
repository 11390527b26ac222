/*
 * Build environment switch: envFlag selects one of four environments, and the static initializer
 * turns debug on only for the two development ones. getServerAddr, getMyDir and getDbPath each
 * work out a value on first call, cache it in a static field and return the cached value
 * afterwards; getMyImageDir builds on getMyDir. Storage paths prefer external storage when it is
 * mounted and otherwise fall back to the app's internal files directory, or to an empty path for
 * the database.
 */
package net.draneria.base;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import net.draneria.JYApplication;

public class Env {

	private static boolean debug = false;
	private static String serverAddr;
	/**
	 * Initialised to ENV_PUBLISH_FORMAL and not reassigned in this class, so debug stays false.
	 */
	private static int envFlag = Env.ENV_PUBLISH_FORMAL;
	static String myDir;
	static String dbPath;

	private final static String TAG = "Env";

	public final static int ENV_DEV_HOME  = 1;
	public final static int ENV_DEV_COM = 2;
	public final static int ENV_PUBLISH_TEST = 3;
	public final static int ENV_PUBLISH_FORMAL = 4;

	static {
		if (envFlag == ENV_DEV_HOME || envFlag == ENV_DEV_COM) {
			debug = true;
		}
	}

	public static boolean isDebug() {
		return debug;
	}

	public static int getEnvFlag() {
		return envFlag;
	}

	public static String getServerAddr() {
		if (serverAddr == null) {
			// A draneria.server system property takes priority over the built-in addresses.
			serverAddr = System.getProperty("draneria.server");
		}
		if (serverAddr == null) {
			switch (envFlag) {
			case ENV_DEV_HOME:
				serverAddr = "http://dev-home.example/acmeappweb/main/?m=mobile&XDEBUG_SESSION_START=ECLIPSE_DBGP&KEY=DEBUG_KEY_PLACEHOLDER";
				break;

			case ENV_DEV_COM:
				serverAddr = "http://dev-office.example/acmeappweb/main/?m=mobile&XDEBUG_SESSION_START=ECLIPSE_DBGP&KEY=DEBUG_KEY_PLACEHOLDER";
				break;

			case ENV_PUBLISH_FORMAL:
				serverAddr = "https://www.acmeapp.example/main/?m=mobile";
				break;

			case ENV_PUBLISH_TEST:
				serverAddr = "http://203.0.113.10:8010/main/?m=mobile";
				break;
			// An unknown flag leaves serverAddr null, so the lookup is repeated on the next call.
			default:
				break;
			}
		}
		return serverAddr;
	}

	public static String getMyDir() {
		if (myDir == null) {
			// External storage is only considered outside debug builds or in the formal
			// environment; otherwise the internal files directory is used.
			if (!isDebug() || envFlag == ENV_PUBLISH_FORMAL) {
				String fileName = "acmeapp";
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					myDir = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + File.separator + fileName;
					File f = new File(myDir);
					// If the directory already exists, the external path is kept. If creating it
					// fails, myDir falls back to internal storage. A successful mkdirs returns
					// early without logging.
					if (!f.exists()) {
						if (f.mkdirs()) {
							return myDir;
						}
						myDir = JYApplication.getInstance()
								.getFilesDir().getAbsolutePath();
					}
				} else {
					myDir = JYApplication.getInstance().getFilesDir()
							.getAbsolutePath();
				}
			} else {
				myDir = JYApplication.getInstance().getFilesDir()
						.getAbsolutePath();
			}
		}
		Log.i(TAG, myDir);
		return myDir;
	}

	public static String getMyImageDir() {
		String baseDir = getMyDir();
		String uri = baseDir + File.separator + "images";
		File dir = new File(uri);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				// If the images folder cannot be created, the base directory is returned instead.
				uri = baseDir;
			}
		}
		return uri;

	}

	public static String getDbPath() {
		if (dbPath == null) {
			if (!isDebug() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/acmeapp/databases/";
				File dir = new File(dbPath);
				if (!dir.exists()) {
					if (dir.mkdirs()) {
						return dbPath;
					}
					// An empty path is non-null, so it is cached and the external directory is not
					// tried again in this process.
					dbPath = "";
				}
			} else {
				dbPath = "";
			}
		}
		if (isDebug())
			Log.i(TAG, "dbPath:" + dbPath);

		return dbPath;
	}
}
