/*
 * Wraps the app's default SharedPreferences, opened once in the constructor, for string writes.
 */
package net.draneria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes to the app's default shared preferences.
 */
public class SharedPreferencesHelper {
	private final SharedPreferences sp;

	public SharedPreferencesHelper(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void putString(String key, String value) {
		// apply saves in memory at once and to disk asynchronously.
		sp.edit().putString(key, value).apply();
	}
}
