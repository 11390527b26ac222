package net.draneria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Method;
import java.util.List;

import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.model.DatabaseHelper;
import net.draneria.model.sysmsg.Result;
import net.draneria.standin.StandInServer;
import net.draneria.ui.login.LoginActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void loggedIn() {
		TestApp.restart();
		Config.setFirstRun(false);
		TestApp.loginAs("xiaoyu", "123456");
	}

	/** A system message for xiaoyu as the server's other actions produce it. */
	static void sysMsg(long smtid, String content) throws Exception {
		Class<?> messages = Class.forName("net.draneria.standin.Messages");
		Method add = messages.getDeclaredMethod("add", StandInServer.class, long.class, long.class, JsonObject.class,
				String.class, String.class);
		add.setAccessible(true);
		add.invoke(null, TestApp.server, 1L, smtid, TestApp.server.store.member(2), content, "n");
	}

	@Test
	public void startWarnsOfANewVersionAndStoresTheSystemMessages() throws Exception {
		JsonObject version = new JsonObject();
		version.addProperty("versionCode", 2);
		// The version entry carries the download link the notification must open.
		version.addProperty("url", "http://127.0.0.1/download/draneria-2.0.apk");
		TestApp.server.store.list("versions").add(version);
		sysMsg(1, "laowang请求加你为好友");
		sysMsg(6, "回复一");
		sysMsg(11, "回复二");
		sysMsg(19, "回复三");

		final MainActivity_ act = Robolectric.buildActivity(MainActivity_.class).setup().get();
		final TextView badge = (TextView) act.findViewById(R.id.tab3Badge);
		// The badge is expected to read 2 after the four messages; it is polled because the fetch
		// runs in the background.
		TestApp.waitFor("the unread count", () -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		final NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		TestApp.waitFor("the upgrade notification", () -> shadowOf(nm).size() == 1);
		assertEquals("http://127.0.0.1/download/draneria-2.0.apk",
				shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getDataString());

		// the three help replies: one parent "03" and its three children
		Dao<Result, Integer> dao = OpenHelperManager.getHelper(act, DatabaseHelper.class).getDao(Result.class);
		List<Result> stored = dao.queryForEq("ownerId", 1L);
		// The four messages become five rows: one for the first message, then the reply parent
		// plus its three children.
		assertEquals(5, stored.size());
		Result parent = dao.queryForEq("note", "03").get(0);
		assertEquals(3, dao.queryForEq("parentId", parent.getId()).size());

		// a later start fetches only what came since
		sysMsg(2, "laowang已同意加你为好友");
		// Finishing the first screen and building a new one acts as a later start.
		act.finish();
		final TextView badge2 = (TextView) Robolectric.buildActivity(MainActivity_.class).setup().get()
				.findViewById(R.id.tab3Badge);
		TestApp.waitFor("the new count", () -> "3".equals(badge2.getText().toString()));
		// Five rows plus the one new message make six, so nothing fetched before is stored twice.
		assertEquals(6, dao.queryForEq("ownerId", 1L).size());
		// Releases the helper taken above through getHelper.
		OpenHelperManager.releaseHelper();
	}

	@Test
	public void tabsSwitchSurviveRecreationAndFollowTheIntents() {
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		MainActivity_ act = controller.get();
		assertTrue(act.tabAdapter.getCurrentFragment() instanceof TabAFm);
		act.findViewById(R.id.tab_rb_c).performClick();
		assertTrue(act.tabAdapter.getCurrentFragment() instanceof TabCFm);
		assertTrue(act.tabAdapter.getCurrentFragment().isVisible());
		// Switching tabs hides the old fragment rather than removing it.
		assertTrue(act.fragments.get(0).isHidden());

		controller.recreate();
		act = controller.get();
		// After recreation tab C is still the current one.
		assertTrue(act.tabAdapter.getCurrentFragment() instanceof TabCFm);
		assertTrue(act.tabAdapter.getCurrentFragment().isVisible());

		TabAFm tabA = (TabAFm) act.fragments.get(0);
		act.findViewById(R.id.tab_rb_a).performClick();
		tabA.getViewPager().setCurrentItem(2);
		act.findViewById(R.id.tab_rb_d).performClick();
		// A newmsg intent brings back tab A and resets its pager to the first page, even from tab
		// D with page 2 set.
		controller.newIntent(new Intent("newmsg"));
		assertTrue(act.tabAdapter.getCurrentFragment() == tabA && tabA.isVisible());
		assertEquals(0, tabA.getViewPager().getCurrentItem());

		// An extra of login opens the login screen and finishes the main one.
		controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_KEY, "login"));
		assertEquals(LoginActivity_.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
