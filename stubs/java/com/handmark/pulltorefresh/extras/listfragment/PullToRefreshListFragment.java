// Stand-in for PullToRefresh's extras PullToRefreshListFragment: a support ListFragment whose list
// is a PullToRefreshListView (its inner ListView carries android.R.id.list).
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends ListFragment {

	private PullToRefreshListView mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The standard list is swapped in place for the pull-to-refresh one, keeping the
		// fragment's empty text and progress views around it.
		ListView list = (ListView) root.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		int index = parent.indexOfChild(list);
		parent.removeViewAt(index);
		mPullToRefreshListView = new PullToRefreshListView(inflater.getContext());
		parent.addView(mPullToRefreshListView, index, list.getLayoutParams());
		return root;
	}

	@Override
	public void onDestroyView() {
		mPullToRefreshListView = null;
		super.onDestroyView();
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}
}
