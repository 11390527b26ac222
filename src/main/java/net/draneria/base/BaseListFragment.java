/*
 * Base list fragment that loads rows off the UI thread: once its views exist, request calls the
 * subclass's doRequest in the background, and updateUi then installs a fresh adapter from
 * createAdapter on the UI thread. When canMore is true, a footer button triggers requestMore,
 * which appends doRequestMore's rows to dataList and refreshes the current adapter, so that
 * adapter must be backed by dataList. Bus registration is left to subclasses calling register.
 */
package net.draneria.base;

import android.app.Activity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class BaseListFragment<M, V extends ViewGroup & IViewBinder<M>>
		extends ListFragment {
	private final String TAG = BaseListFragment.class.getSimpleName();

	@Bean
	protected OttoBus bus;

	private Boolean registered = false;

	/**
	 * Kept from onAttach to onDetach so getAct can still return the activity when getActivity is
	 * null.
	 */
	private Activity mActivity;

	/**
	 * Starts at 1; requestMore steps it back by one when a load-more fetch returns null.
	 */
	protected int page = 1;

	protected List<M> dataList;
	protected CommonAdatpter<M, V> adapter;

	/**
	 * True between onResume and onPause.
	 */
	protected boolean isVisible;

	protected void register() {
		synchronized (registered) {
			bus.register(this);
			registered = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (registered) {
			bus.unregister(this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Env.isDebug())
			Log.i(TAG, "onResume");
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Env.isDebug())
			Log.i(TAG, "onPause");
		isVisible = false;
	}

	public Activity getAct() {
		return getActivity() == null ? mActivity : getActivity();
	}

	@AfterViews
	protected void initBlfViews() {
		setEmptyText("没有记录");
		if (canMore()) {
			setUpLoadMore();
		}
	}

	@AfterViews
	@Background
	protected void request() {
		// Stops when the fragment is not attached, before any subclass fetch runs.
		if (getActivity() == null) {
			Log.i(TAG, "queryHelpReplys getActivity null");
			return;
		}

		dataList = doRequest();
		// A null result becomes an empty list, so later appends and the adapter always have a list
		// to work on.
		if (dataList == null) {
			dataList = new ArrayList<M>();
		}
		updateUi();
	}


	@UiThread
	protected void updateUi() {
		// Builds a new adapter on every full load instead of updating the old one.
		adapter = createAdapter();
		setListAdapter(adapter);
	}

	@UiThread
	protected void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getListView().setVerticalScrollBarEnabled(false);
	}

	protected List<M> doRequestMore() {
		return null;
	};

	protected boolean canMore() {
		return false;
	};

	protected abstract CommonAdatpter<M, V> createAdapter();

	private void setUpLoadMore() {
		Button btn = new Button(getActivity());
		btn.setText("加载更多");
		getListView().addFooterView(btn);
		getListView().setVerticalScrollBarEnabled(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestMore();
			}
		});
	}

	@Background
	protected void requestMore() {
		List<M> moreData = doRequestMore();
		// Null means no further rows: the user gets a toast and page goes back, for example from 3
		// to 2.
		if (moreData == null) {
			Msg.shortToast(getActivity(), "没有更多了！");
			page--;
		} else {
			// Needs dataList from an earlier request; the appended rows only appear if the adapter
			// reads from this list.
			dataList.addAll(moreData);
			loadMore();
		}
	}

	@UiThread
	protected void loadMore() {
		adapter.notifyDataSetChanged();
	}

	protected abstract List<M> doRequest();

}
