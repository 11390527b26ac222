/*
 * Routes app start to one of three screens. A first run opens the boot image pager with three
 * drawable URIs and clears the first-run flag. A logged-out user sees the splash layout for about
 * two seconds before login. A logged-in user goes straight to MainActivity_.
 */
package net.draneria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.ui.login.LoginActivity_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.WindowFeature;

@EActivity
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is cleared after the boot screen starts, so this branch runs only once.
		if (Config.getFirstRun()) {
			List<String> uris = new ArrayList<String>();
			uris.add("drawable://2130837615");
			uris.add("drawable://2130837616");
			uris.add("drawable://2130837617");
			BootImageAct_.intent(this)
					.uris(uris)
					.start();
			Config.setFirstRun(false);
			finish();
		}
		else if (!Config.isLogined()) {
			setContentView(R.layout.splash);
			initSaviews();
		}
		else {
			MainActivity_.intent(this).start();
			finish();
		}
	}

	/**
	 * Runs on a background thread after 2000 ms and checks login again; the splash finishes either
	 * way.
	 */
	@Background(delay = 2000)
	void initSaviews() {
		if (!Config.isLogined())
			LoginActivity_.intent(this).start();
		finish();
	}
}
