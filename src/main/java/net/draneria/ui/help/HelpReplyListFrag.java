/*
 * Shows the replies of a help post inside the hosting HelpReplysAct, which owns both the reply
 * data and a scroll view. The stock list view is swapped for a ListViewForScrollView. doRequest
 * takes rows from the activity's helpReplysWrapper instead of the network. addMyReply appends a
 * newly posted reply and scrolls the activity's scroll view to the bottom, and tapping a row tells
 * the activity which reply to answer.
 */
package net.draneria.ui.help;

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
import net.draneria.model.help.reply.Result;
import net.draneria.view.ListViewForScrollView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class HelpReplyListFrag extends BaseListFragment<Result, HelpReplyItemView> {

	private static final String TAG = HelpReplyListFrag.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("testactfrag", "onCreateView");
		View layout = super.onCreateView(inflater, container, savedInstanceState);

		// The replacement takes the old list's index, layout params and the android.R.id.list id.
		// ListFragment code that looks the list up by that id therefore finds the new view in the
		// same place.
		ListView lv = (ListView) layout.findViewById(android.R.id.list);

		ViewGroup parent = (ViewGroup) lv.getParent();

		int lvIndex = parent.indexOfChild(lv);
		parent.removeViewAt(lvIndex);

		ListViewForScrollView listViewForScrollView = new ListViewForScrollView(
				getActivity());
		listViewForScrollView.setId(android.R.id.list);

		parent.addView(listViewForScrollView, lvIndex, lv.getLayoutParams());
		return layout;
	}
	
	@Override
	public List<Result> doRequest() {
		Log.i("testactfrag", "HelpReply doRequest:" + getActivity());
		// Assumes the host is HelpReplysAct, and returns null when its wrapper has not been loaded
		// yet.
		HelpReplysAct act = (HelpReplysAct) getActivity();

		List<Result> result;
		if (act.helpReplysWrapper == null) {
			result = null;
		} else {
			result = act.helpReplysWrapper.getResult();
		}
		return result;
	}

	@Override
	public CommonAdatpter<Result, HelpReplyItemView> createAdapter() {
		return new CommonAdatpter<Result, HelpReplyItemView>(dataList,
				getActivity(), HelpReplyItemView.class);
	}

	@Override
	protected void request() {
		Log.i(TAG, "HelpReplyNull, request:" + this);
		super.request();
	}

	@UiThread
	void addMyReply(Result m) {
		// The new reply is appended locally and shown at once, without a new request.
		dataList.add(m);
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();

		// The scroll is posted so it runs after the list's relayout. If the activity or its scroll
		// view is not ready, one more attempt is queued through addMyReplyAgain.
		if (getAct() != null && ((HelpReplysAct) getAct()).svHelpReply != null) {
			((HelpReplysAct) getAct()).svHelpReply.post(new Runnable() {
				@Override
				public void run() {
					((HelpReplysAct) getActivity()).svHelpReply.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else {
			addMyReplyAgain(m);
		}
	}
	
	@UiThread
	void addMyReplyAgain(Result m){
		// Second and last attempt; if the scroll view is still missing, the list is left
		// unscrolled.
		if (getAct() != null && ((HelpReplysAct) getAct()).svHelpReply != null) {
			((HelpReplysAct) getAct()).svHelpReply.post(new Runnable() {
				@Override
				public void run() {
					((HelpReplysAct) getActivity()).svHelpReply.fullScroll(View.FOCUS_DOWN);
				}
			});
		} 
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped reply becomes the activity's reply target.
		Result m = (Result) l.getItemAtPosition(position);
		((HelpReplysAct) getActivity()).setReplyTo(m);
	}
}
