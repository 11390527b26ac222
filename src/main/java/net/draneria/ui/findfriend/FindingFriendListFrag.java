/*
 * Lists the user's running friend searches, using query type 1, with a custom empty view. Tapping
 * a row opens its detail screen and remembers the row. On return, the count of new matches read
 * there comes from the shared Config counter and is shown on that row as a negative badge.
 */
package net.draneria.ui.findfriend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.base.Config;
import net.draneria.model.DataWrapper;
import net.draneria.model.findfriend.FindFriend;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class FindingFriendListFrag extends
		BaseListFragment<FindFriend, FindFriendItemView> {

	private final static String TAG = "FindingFriendListFrag";

	@AfterViews
	void initFFrag() {
		setEmptyText("");
		// The empty view goes into the list's own parent at index 0, so the list can show and hide
		// it in place.
		View emptyView = LayoutInflater.from(getAct()).inflate(R.layout.find_friend_empty_view, null);
		((ViewGroup)getListView().getParent()).addView(emptyView, 0);
		getListView().setEmptyView(emptyView);
		// The shared counter is zeroed when the views are first set up.
		Config.setFFClickTimes(0);
	}

	@Override
	public List<FindFriend> doRequest() {
		DataWrapper<List<FindFriend>> dataWrapper = RestClientProxy
				.getRestClient().queryFindFriends(1);
		return DataWrapper.unwrap(dataWrapper);
	}

	@Override
	public CommonAdatpter<FindFriend, FindFriendItemView> createAdapter() {
		return new CommonAdatpter<FindFriend, FindFriendItemView>(
				dataList, getActivity(), FindFriendItemView.class);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FindFriend m = (FindFriend)l.getItemAtPosition(position);
		// This remembers which row to update when the detail screen returns.
		mPosition = position;
		FindFriendDetailAct_.intent(getAct())
				.ffid(m.getFfid()).findFriendModel(m).start();
	}

	private int mPosition;

	private int totalClicks;

	@Override
	public void onResume() {
		super.onResume();
		// Example: if two new members were read in the detail screen, the counter is 2, the
		// running total grows by 2 and the row's badge reads "-2".
		if (mPosition >= 0 && Config.getFFClickTimes() != 0) {
			totalClicks += Config.getFFClickTimes();
			dataList.get(mPosition).setNumNew("-" + Config.getFFClickTimes());
			notifyDataSetChanged();
		}
		// Counted once: a later return that opened no row adds nothing.
		mPosition = -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The running total is written back to the shared counter whenever this fragment pauses.
		Config.setFFClickTimes(totalClicks);
	}
}
