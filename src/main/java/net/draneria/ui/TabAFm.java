package net.draneria.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.viewpagerindicator.TabPageIndicator;

import net.draneria.R;
import net.draneria.ui.member.ChatListFrag_;
import net.draneria.ui.member.FriendListFragment_;
import net.draneria.ui.member.MemberListFragment_;
import net.draneria.ui.member.SearchDlgFrag_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

/**
 * Tab A: recent chats, friends and members on an inner pager. Page 2 must stay the live
 * MemberListFragment, as MainActivity.queryMembers hands the search to getItem(2).
 */
@EFragment(R.layout.tab_a)
@OptionsMenu(R.menu.main)
public class TabAFm extends Fragment {
	private static final String PAGE_KEY = "tabAPage";

	@ViewById(R.id.tabAPager)
	ViewPager pager;
	@ViewById(R.id.tabAIndicator)
	TabPageIndicator indicator;

	Fragment[] pages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pages = new Fragment[] { new ChatListFrag_(), new FriendListFragment_(), new MemberListFragment_() };
		if (savedInstanceState != null) {
			// After a recreation the child manager has brought the old pages back: keep those.
			for (int i = 0; i < pages.length; i++) {
				Fragment f = getChildFragmentManager().getFragment(savedInstanceState, PAGE_KEY + i);
				if (f != null)
					pages[i] = f;
			}
		}
	}

	@AfterViews
	void initTafViews() {
		String[] titles = new String[] { "消息", "好友", "会员" };
		pager.setAdapter(new PagerAdapter(getChildFragmentManager(), pages, titles));
		// All three pages stay attached, so getItem(2) is always the fragment on screen.
		pager.setOffscreenPageLimit(pages.length - 1);
		indicator.setViewPager(pager);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (int i = 0; i < pages.length; i++) {
			if (pages[i].isAdded())
				getChildFragmentManager().putFragment(outState, PAGE_KEY + i, pages[i]);
		}
	}

	public ViewPager getViewPager() {
		return pager;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Only the member search is handled here.
		for (int id : new int[] { R.id.action_edit, R.id.action_settings }) {
			MenuItem item = menu.findItem(id);
			if (item != null)
				item.setVisible(false);
		}
	}

	@OptionsItem(R.id.action_search)
	void search() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("memberSearchDlgFrag");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// The dialog hands its SearchWords to MainActivity.queryMembers, which shows page 2.
		SearchDlgFrag_.builder().build().show(ft, "memberSearchDlgFrag");
	}
}
