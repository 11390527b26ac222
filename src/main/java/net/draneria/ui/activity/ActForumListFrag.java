/*
 * List fragment for the replies in one activity forum. It swaps the stock list view for a
 * ListViewForScrollView and loads replies for the host ActivityForumAct's aid. The replies are
 * shown through a CommonAdatpter over dataList. Tapping a reply tells the host whom to answer, and
 * addMyReply appends a posted reply without reloading.
 */
package net.draneria.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.ActivityReply;
import net.draneria.model.DataWrapper;
import net.draneria.network.RestClientProxy;
import net.draneria.view.ListViewForScrollView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class ActForumListFrag extends BaseListFragment<ActivityReply, ActivityReplyItemView>{
	private static final String TAG = ActForumListFrag.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		// ListFragment looks up android.R.id.list, so the replacement takes the same id, index and
		// layout params and fills that role in place.
		ListView lv = (ListView)layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup)lv.getParent();

		// Remove ListView and add CustomView  in its place
		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);
		ListViewForScrollView listViewForScrollView = new ListViewForScrollView(getActivity()) ; 

		listViewForScrollView.setId(android.R.id.list);
		parent.addView(listViewForScrollView, lvIndex, lv.getLayoutParams());
		return layout;
	}

	@Override
	public List<ActivityReply> doRequest() {
		Log.i("testactfrag", "HelpReply doRequest:" + getActivity());
		// The host must be ActivityForumAct; any other host throws ClassCastException here.
		ActivityForumAct act = (ActivityForumAct)getAct();
		DataWrapper<List<ActivityReply>> result = RestClientProxy
                .getRestClient().queryActReply(act.aid);
        return DataWrapper.unwrap(result);
	}
	
	@Override
	protected CommonAdatpter<ActivityReply, ActivityReplyItemView> createAdapter() {

		// The adapter is built over dataList, so adding to that list and notifying is enough to
		// update the rows.
		return new CommonAdatpter<ActivityReply, ActivityReplyItemView>(dataList, getAct(), ActivityReplyItemView.class);
	}

	@Override
	protected void request() {
		super.request();
	}
	@UiThread
    void addMyReply(ActivityReply m) {
        dataList.add(m);
        ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
    }
	@Override  
	public void onListItemClick(ListView l, View v, int position, long id) {  
		// Only records the tapped reply in the host; nothing is sent from here.
		ActivityReply m = (ActivityReply)l.getItemAtPosition(position);
        ((ActivityForumAct)getActivity()).setReplyTo(m);
	} 

}
