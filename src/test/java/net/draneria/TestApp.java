package net.draneria;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric makes a new application for every test in one JVM, while the app keeps its process
 * state in statics: this starts the test's application as a new process would.
 */
public class TestApp {

	public static JYApplication restart() {
		clear("net.draneria.model.DataManager_", "instance_");
		clear("net.draneria.base.OttoBus_", "instance_");
		clear("net.draneria.base.SystemInfo", "instance");
		clear("io.rong.imlib.RongIMClient", "instance");
		JYApplication.application = null;
		JYApplication app = (JYApplication) RuntimeEnvironment.getApplication();
		app.init();
		return app;
	}

	static void clear(String className, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
