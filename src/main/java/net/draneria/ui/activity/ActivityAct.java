package net.draneria.ui.activity;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Activity list screen. With forResult set, the tapped activity is returned as "result".
 */
@EActivity(R.layout.main_content)
public class ActivityAct extends BaseActionBarActivity {

	/**
	 * Read directly by ActivityListFrag.
	 */
	@Extra
	boolean forResult;

	@AfterViews
	void initAaViews() {
		setTitle(forResult ? "选择活动" : "活动");

		// ActivitySearchDlgFrag finds the list by the tag "activityListFrag". A list restored
		// after recreation is kept instead of adding a second one.
		if (getSupportFragmentManager().findFragmentByTag("activityListFrag") == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, new ActivityListFrag_(), "activityListFrag").commit();
		}
	}

}
