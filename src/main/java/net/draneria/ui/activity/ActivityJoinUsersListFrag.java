package net.draneria.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.DataWrapper;
import net.draneria.model.member.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.view.ListViewForScrollView;
import net.draneria.view.MemberListItemView;

import org.androidannotations.annotations.EFragment;

/**
 * Members who joined the activity shown by the hosting ActivityDetailAct.
 */
@EFragment
public class ActivityJoinUsersListFrag extends BaseListFragment<Result, MemberListItemView> {

	/**
	 * The list's data, never null. ActivityDetailAct adds and removes the current user here.
	 */
	List<Result> users = new ArrayList<Result>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		ListView lv = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();

		// The full-height list takes the place, id and layout params of the default one, so it
		// can live inside the detail screen's ScrollView.
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);
		ListViewForScrollView listViewForScrollView = new ListViewForScrollView(getActivity());
		listViewForScrollView.setId(android.R.id.list);
		parent.addView(listViewForScrollView, lvIndex, lv.getLayoutParams());
		return layout;
	}

	@Override
	protected List<Result> doRequest() {
		// The host must be an ActivityDetailAct. Its aid is set from activityItem only after
		// views, so the item's aid is used when the aid extra is missing.
		ActivityDetailAct act = (ActivityDetailAct) getAct();
		String aid = act.aid;
		if (aid == null && act.activityItem != null) {
			aid = act.activityItem.getAid();
		}
		if (aid == null) {
			return users;
		}
		List<Result> result = DataWrapper.unwrap(RestClientProxy.getRestClient()
				.queryActJoinUsers(aid));
		List<Result> list = new ArrayList<Result>();
		if (result != null) {
			list.addAll(result);
		}
		users = list;
		return users;
	}

	@Override
	protected CommonAdatpter<Result, MemberListItemView> createAdapter() {
		return new CommonAdatpter<Result, MemberListItemView>(dataList, getActivity(),
				MemberListItemView.class);
	}

	/**
	 * Overridden here so ActivityDetailAct, in this package, can reload the list.
	 */
	@Override
	protected void request() {
		super.request();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Result m = (Result) l.getItemAtPosition(position);
		MemberDetailAct_.intent(getActivity()).member(m)
				.title(((MemberListItemView) v).textView3.getText().toString()).start();
	}
}
