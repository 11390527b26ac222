/*
 * Lists members returned by the REST client's getNewUsers call. That call is filtered by the
 * message id, type code and time window passed in as fragment arguments. Each member is shown in a
 * MemberListItemView through the shared adapter, and tapping a row opens that member's detail
 * screen.
 */
package net.draneria.ui.msg;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.DataWrapper;
import net.draneria.model.member.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.view.MemberListItemView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class NewUserListFrag extends BaseListFragment<Result, MemberListItemView> {
	private final String TAG = NewUserListFrag.class.getSimpleName();
	@FragmentArg
	String startTime;
	@FragmentArg
	String endTime;
	@FragmentArg
	Long smid;
	@FragmentArg
	Long smtid;

	@Override
	protected List<Result> doRequest() {
		// All four filter arguments are passed through unchanged; unwrap then turns the server
		// envelope into the plain list that the base fragment displays.
		DataWrapper<List<Result>> ds = RestClientProxy.getRestClient(getActivity()).getNewUsers(smid, smtid, startTime, endTime);
		return DataWrapper.unwrap(ds);
	}

	@Override
	protected CommonAdatpter<Result, MemberListItemView> createAdapter() {
		return new CommonAdatpter<Result, MemberListItemView>(dataList, getActivity(), MemberListItemView.class);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Result m = (Result) l.getItemAtPosition(position);
		// The detail title is copied from the tapped row's third text view, so the heading matches
		// what the row showed; TAG tells the detail screen which list opened it.
		MemberDetailAct_.intent(getActivity()).member(m).title(((MemberListItemView) v).textView3.getText().toString()).from(TAG).start();
		super.onListItemClick(l, v, position, id);
	}
}
