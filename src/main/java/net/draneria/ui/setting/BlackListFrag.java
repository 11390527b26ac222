/*
 * Lists blacklisted members through the base list fragment, which calls doRequest for the data and
 * createAdapter to render dataList. Tapping a row asks for confirmation, then removes that member
 * from the blacklist on a background thread. The row is then dropped on the UI thread.
 */
package net.draneria.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.SubmitResult;
import net.draneria.model.member.MembersWrapper;
import net.draneria.model.member.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.view.MemberListItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class BlackListFrag extends BaseListFragment<Result, MemberListItemView>{
	@AfterViews
	void initBalfViews() {
		registerForContextMenu(getListView());
	}

	@Override
	public List<Result> doRequest() {
		MembersWrapper mw = RestClientProxy.getRestClient(getActivity()).queryBlackList();
		// A null wrapper yields null rather than an empty list, so the base class handles the
		// failed load.
		return mw == null ? null : mw.getResult();
	}

	@Override
	public CommonAdatpter<Result, MemberListItemView> createAdapter() {
		return new CommonAdatpter<Result, MemberListItemView>(dataList, getActivity(), MemberListItemView.class);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		new AlertDialog.Builder(getActivity()).setTitle("解除").setMessage("将此人解除黑名单").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The member is read only when the user confirms, using the position captured when
				// the row was tapped.
				Result m = dataList.get(position);
				cancelBlack(m.getUid(), position);
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@Background
	void cancelBlack(Long uid, int position) {
		SubmitResult sr = RestClientProxy.getRestClient(getActivity()).cancelBlack(uid);
		// Any non-null reply removes the row; a null reply leaves the list unchanged.
		if (sr != null) {
			cancelBlackOnUi(position);
		}
	}
	
	@UiThread
	void cancelBlackOnUi(int position) {
		// Removal and notifyDataSetChanged both run on the UI thread, so the adapter sees the
		// changed list at once.
		dataList.remove(position);
		adapter.notifyDataSetChanged();
	}
}
