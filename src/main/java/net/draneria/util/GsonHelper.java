package net.draneria.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app; dates read and written as "yyyy-MM-dd HH:mm:ss".
 */
public class GsonHelper {
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static Gson getGson() {
		return gson;
	}
}
