/*
 * Robolectric tests of app start-up: the application class from the manifest, the first-run boot
 * image guide that leads to login, and the delayed move from splash to login when not logged in.
 * Each test first rebuilds the app as a new process through TestApp.restart, so every test begins
 * with the first-run flag set.
 */
package net.draneria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import net.draneria.JYApplication;
import net.draneria.JYApplication_;
import net.draneria.R;
import net.draneria.TestApp;
import net.draneria.base.Config;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.login.LoginActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void newProcess() {
		TestApp.restart();
	}

	@Test
	public void applicationFromTheManifestStarts() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof JYApplication_);
		assertNotNull(JYApplication.getInstance());
		assertTrue("a new install starts on its first run", Config.getFirstRun());
		// The REST client is available right after start, before any login.
		assertNotNull(RestClientProxy.getRestClient());
	}

	@Test
	public void firstRunShowsTheThreeBootImagesThenLogin() {
		// On the first run the splash starts the guide at once and clears the first-run flag.
		Activity splash = Robolectric.setupActivity(SplashActivity_.class);
		Intent boot = shadowOf(splash).getNextStartedActivity();
		assertEquals(BootImageAct_.class.getName(), boot.getComponent().getClassName());
		assertFalse(Config.getFirstRun());

		ActivityController<BootImageAct_> controller = Robolectric.buildActivity(BootImageAct_.class, boot).setup();
		BootImageAct_ act = controller.get();
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// Expected drawable ids of the three guide pages, in page order.
		int[] images = { 0x7f02006f, 0x7f020070, 0x7f020071 };
		for (int i = 0; i < images.length; i++) {
			pager.setCurrentItem(i, false);
			ShadowLooper.idleMainLooper();
			// The page view comes from the fragment the pager adapter holds for position i.
			View page = pager.getAdapter() instanceof android.support.v4.app.FragmentStatePagerAdapter
					? ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView() : null;
			ImageView image = (ImageView) page.findViewById(R.id.boot_image);
			assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			// Only the last page, index 2, shows the start button.
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, page.findViewById(R.id.btStart).getVisibility());
		}
		// turned while the guide shows: its pages come back, the last with the start button
		controller.recreate();
		act = controller.get();
		pager = (ViewPager) act.findViewById(R.id.pager);
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		View start = null;
		// After recreation the pager's children are searched for the one visible start button,
		// which the checks above place on the third page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btStart);
			start = button.getVisibility() == View.VISIBLE ? button : start;
		}
		start.performClick();
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
		// The guide closes as it opens login.
		assertTrue(act.isFinishing());
	}

	@Test
	public void loggedOutStartShowsTheSplashThenLogin() {
		// Not a first run, so the splash shows its own layout instead of the guide.
		Config.setFirstRun(false);
		Activity splash = Robolectric.setupActivity(SplashActivity_.class);
		assertNotNull(splash.findViewById(android.R.id.content));
		assertTrue(((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildCount() > 0);
		// Nothing is started while the splash first shows.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// the background task waits two seconds before it opens the login screen
		Intent login = null;
		long end = System.currentTimeMillis() + 10000;
		// The delayed task gets up to ten seconds of real time, with the main looper advanced 100
		// ms per round.
		while (login == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			login = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(login);
		assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
	}
}
