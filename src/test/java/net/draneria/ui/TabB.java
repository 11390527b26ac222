package net.draneria.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Tab B as a user reaches it: logged in as xiaoyu, the main screen on tab B. */
public class TabB {

	public static ActivityController<MainActivity_> main() {
		TestApp.restart();
		Config.setFirstRun(false);
		TestApp.loginAs("xiaoyu", "123456");
		ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
		TestApp.backgroundDone(true); // the main screen's own calls and their progress dialogs first
		main.get().findViewById(R.id.tab_rb_b).performClick();
		return main;
	}

	/** Taps a row of tab B and opens the screen it starts. */
	public static <T extends Activity> T open(int row, Class<T> screen) {
		Activity main = main().get();
		main.findViewById(row).performClick();
		return next(main, screen).get();
	}

	/** Opens the screen that `from` started last, which must be `screen`. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		Intent intent = started(from, screen);
		// the system hands the new screen a copy of the extras, not the sender's objects
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup();
	}

	/** The intent of the screen that `from` started last, which must be `screen`. */
	public static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits until the list fragment shows `rows` rows and gives its list. */
	public static ListView rows(final ListFragment list, final int rows) {
		TestApp.waitFor(rows + " rows", () -> list.getListAdapter() != null && list.getListAdapter().getCount() == rows);
		return list.getListView();
	}

	public static ListView rows(FragmentActivity act, String tag, int rows) {
		return rows((ListFragment) act.getSupportFragmentManager().findFragmentByTag(tag), rows);
	}

	/** The view of the dialog fragment shown under `tag`. */
	public static android.view.View dialog(FragmentActivity act, String tag) {
		ShadowLooper.idleMainLooper();
		return ((android.support.v4.app.DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** The message of the alert dialog on top. */
	public static String alert() {
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	/** Taps a row as the user does. */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
