/*
 * Shows a list of find-friend entries fetched through the REST client's queryFindFriends with
 * argument 2, each drawn by a FindFriendItemView through CommonAdatpter. doRequest returns the
 * unwrapped list, and createAdapter binds the base fragment's dataList. Tapping a row opens
 * FindFriendDetailAct with both the entry's ffid and the entry itself.
 */
package net.draneria.ui.findfriend;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.DataWrapper;
import net.draneria.model.findfriend.FindFriend;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.EFragment;

@EFragment
public class StopFindingFriendListFrag extends BaseListFragment<FindFriend, FindFriendItemView>{

	@Override
	public List<FindFriend> doRequest() {
		DataWrapper<List<FindFriend>> dataWrapper = RestClientProxy.getRestClient()
				.queryFindFriends(2);
		return DataWrapper.unwrap(dataWrapper);
	}

	@Override
	public CommonAdatpter<FindFriend, FindFriendItemView> createAdapter() {
		return new CommonAdatpter<FindFriend, FindFriendItemView>(dataList,
				getActivity(), FindFriendItemView.class);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FindFriend m = (FindFriend) l.getItemAtPosition(position);
		
		FindFriendDetailAct_.intent(getAct()).ffid(m.getFfid()).findFriendModel(m).start();
	}
}
