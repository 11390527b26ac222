/*
 * A paged list of members matching a search, built on BaseListFragment. query stores the
 * SearchWords and calls request, which leads to doRequest for page 1. doRequestMore then loads the
 * following pages with the same filters, using the page counter shared with doRequest. Tapping a
 * row opens MemberDetailAct with that member and the row's subtitle.
 */
package net.draneria.ui.member;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.member.MembersWrapper;
import net.draneria.model.member.SearchWords;
import net.draneria.network.RestClientProxy;
import net.draneria.view.MemberListItemView;

import org.androidannotations.annotations.EFragment;

@EFragment
public class MemberListFragment extends
		BaseListFragment<net.draneria.model.member.Result, MemberListItemView>
{

	static final String TAG = MemberListFragment.class.getSimpleName();

	/**
	 * The last page requested. doRequest resets it to 1, and each doRequestMore raises it before
	 * fetching.
	 */
	int page;

	/**
	 * Filters reused by both the first and the later page requests until query replaces them.
	 */
	SearchWords searchWords;

	public void query(SearchWords searchWords)
	{
		this.searchWords = searchWords;
		request();
	}

	@Override
	public List<net.draneria.model.member.Result> doRequest()
	{
		Log.i(TAG, "currentAct:" + getActivity());
		Log.i(TAG, "getActivity:" + getActivity());
		page = 1;
		MembersWrapper membersWrapper = RestClientProxy.getRestClient().getMembersOfPage(1,
				searchWords);

		// A failed fetch returns null rather than an empty list.
		return membersWrapper == null ? null : membersWrapper.getResult();
	}

	@Override
	public CommonAdatpter<net.draneria.model.member.Result, MemberListItemView> createAdapter()
	{
		return new CommonAdatpter<net.draneria.model.member.Result, MemberListItemView>(
				dataList, getActivity(), MemberListItemView.class);
	}

	@Override
	protected boolean canMore()
	{
		// Loading more is offered in all cases; this class has no end-of-data check.
		return true;
	}

	@Override
	protected List<net.draneria.model.member.Result> doRequestMore()
	{
		// The pre-increment means that after page 1 the next call asks for page 2, then 3, and so
		// on.
		MembersWrapper deltaMembersWrapper = RestClientProxy.getRestClient(getActivity())
				.getMembersOfPage(++page, searchWords);
		return deltaMembersWrapper == null ? null : deltaMembersWrapper
				.getResult();
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id)
	{
		net.draneria.model.member.Result m = (net.draneria.model.member.Result) listView
				.getItemAtPosition(position);

		// The subtitle is read from the tapped row's textView3, so the row view must be a
		// MemberListItemView. from is set to this TAG.
		MemberDetailAct_
				.intent(getActivity())
				.member(m)
				.title(((MemberListItemView) view).textView3.getText()
						.toString()).from(TAG).start();
		super.onListItemClick(listView, view, position, id);
	}

}
