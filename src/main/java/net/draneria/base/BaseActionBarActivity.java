/*
 * Base activity for action-bar screens: it records itself in the application's activity list on
 * create and removes itself on destroy, marks itself the current activity while resumed, and maps
 * the Up button to back navigation. Subclasses that want bus events call register, and onDestroy
 * unregisters only when that happened.
 */
package net.draneria.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;

import net.draneria.JYApplication;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity
public class BaseActionBarActivity extends ActionBarActivity {
	private final String TAG = BaseActionBarActivity.class.getSimpleName();


	private Boolean registered = false;

	@Bean
	protected OttoBus bus;


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JYApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// Shows the Up arrow and makes it clickable; its presses arrive in onOptionsItemSelected
		// as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	protected void register() {
		synchronized (registered) {
			bus.register(this);
			registered = true;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JYApplication.getInstance().setCurAct(this);
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause; clearRef drops the current-activity reference only when it
		// still points to this activity, so a reference that another activity has already set is
		// kept.
		clearRef();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i(TAG, "onBackPressed");
	}

	@Override
	protected void onDestroy() {
		JYApplication.getInstance().removeActivity(this);
		super.onDestroy();
		synchronized (registered) {
			// Skips unregistering when register was never called.
			if (registered) {
				bus.unregister(this);
				registered = false;
			}
		}
	}

	private void clearRef() {
		Activity act = JYApplication.getInstance().getCurAct();
		if (act != null && act.equals(BaseActionBarActivity.this)) {
			JYApplication.getInstance().setCurAct(null);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Routes titles to the support action bar instead of the framework title.
		getSupportActionBar().setTitle(title);
	}
}
