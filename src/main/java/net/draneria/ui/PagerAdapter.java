/*
 * Feeds a ViewPager from two caller-built arrays, page i being fragments[i] titled titles[i]. The
 * page count comes from fragments alone, so titles needs at least as many entries or getPageTitle
 * throws ArrayIndexOutOfBoundsException.
 */
package net.draneria.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages over the given fragment instances, titled by the given titles.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
	private final Fragment[] fragments;
	private final String[] titles;

	public PagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
