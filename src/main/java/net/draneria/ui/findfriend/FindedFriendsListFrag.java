/*
 * Lists the members matched to one friend search and is hosted inside the search detail screen,
 * whose id it reads. It replaces the stock list view with a ListViewForScrollView in the same
 * slot. Tapping a member opens their profile. If that member is marked new, a background call
 * marks them read on the server, bumps the shared click counter in Config and redraws the row as
 * read. The search list reads that counter when the user comes back to it.
 */
package net.draneria.ui.findfriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.base.Config;
import net.draneria.model.DataWrapper;
import net.draneria.model.SubmitResult;
import net.draneria.model.member.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.view.ListViewForScrollView;
import net.draneria.view.MemberListItemView;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;

@EFragment
public class FindedFriendsListFrag extends BaseListFragment<Result, MemberListItemView> {

	private static final String TAG = FindedFriendsListFrag.class
			.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		// The replacement takes the old list's index, layout params and android.R.id.list id, so
		// the list fragment still finds it by that id.
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);
		ListViewForScrollView listViewForScrollView = new ListViewForScrollView(getActivity());
		listViewForScrollView.setId(android.R.id.list);
		parent.addView(listViewForScrollView, lvIndex, lv.getLayoutParams());
		// The counter restarts each time this view is built, so it counts only the members read
		// during this visit.
		Config.setFFClickTimes(0);
		return layout;
	}

	@Override
	public List<Result> doRequest() {
		// The cast means this fragment only works inside FindFriendDetailAct. Any other host
		// throws a ClassCastException.
		FindFriendDetailAct act = (FindFriendDetailAct) getAct();
		DataWrapper<List<Result>> wrapper = RestClientProxy.getRestClient()
				.queryFindFriendsDetail(act.ffid);
		return DataWrapper.unwrap(wrapper);
	}

	@Override
	public CommonAdatpter<Result, MemberListItemView> createAdapter() {
		return new CommonAdatpter<Result, MemberListItemView>(
				dataList, getActivity(), MemberListItemView.class);
	}

	@Override
	protected void request() {
		super.request();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Result m = (Result) l.getItemAtPosition(position);
		MemberDetailAct_.intent(getAct()).member(m).start();
		// Only members still marked new ("1") trigger the read request.
		if ("1".equals(m.getIsNew())) {
			readFriend(position);
		}
	}

	@Background
	void readFriend(int position) {
		FindFriendDetailAct act = (FindFriendDetailAct) getAct();
		Result m = dataList.get(position);
		SubmitResult sr = RestClientProxy.getRestClient().readOneFriend(act.ffid,
				m.getUid().toString());
		if (sr != null) {
			Config.addFFOneClick();
			// The model changes only after a non-null server result. Setting "2" keeps a second
			// tap on the same member from counting again.
			if ("1".equals(m.getIsNew())) {
				m.setIsNew("2");
				notifyDataSetChanged();
			}
		}
	}

}
