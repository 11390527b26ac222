/*
 * Hosts the blacklist screen by adding a BlackListFrag_ into the content container once views are
 * bound, tagged so it can be found by name.
 */
package net.draneria.ui.setting;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.main_content)
public class BlackListAct extends BaseActionBarActivity {
	@AfterViews
	void initAaViews() {
		setTitle("黑名单");
		getSupportFragmentManager().beginTransaction().add(R.id.content, new BlackListFrag_(), "blackListFrag").commit();
	}
}
