/*
 * Shows two tabbed lists of the user's friend searches, one for searches still running and one for
 * stopped ones, and opens the publish screen from the options menu. Once views are injected, the
 * pager gets an adapter built from matching fragment and title arrays, and the tab indicator is
 * attached after that so it can read the titles.
 */
package net.draneria.ui.findfriend;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.ui.PagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.view_pager)
@OptionsMenu(R.menu.find_friend_add)
public class FindFriendAct extends BaseActionBarActivity {

	@ViewById(R.id.pager)
	ViewPager viewPager;

	@ViewById(R.id.indicator)
	TabPageIndicator tabPageIndicator;

	@AfterViews
	void initMaaViews() {
		setTitle("找朋友");
		Fragment[] frags = { new FindingFriendListFrag_(),
				new StopFindingFriendListFrag_() };
		String[] titles = { "寻找中", "已下线" };
		// The fragment and title arrays are matched by index, so both must stay the same length
		// and order.
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(),
				frags, titles));
		tabPageIndicator.setViewPager(viewPager);
		// Keeping both pages alive off screen means switching tabs does not rebuild either list.
		viewPager.setOffscreenPageLimit(2);
	}

	@OptionsItem(R.id.addFindFriendMenu)
	void goPublish() {
		PublishFindFriendAct_.intent(this).start();
	}
}
