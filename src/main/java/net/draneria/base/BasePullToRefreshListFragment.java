/*
 * Pull-to-refresh variant of the list fragment base: a pull gesture calls onRefresh, which reruns
 * request. request, or requestFiltered for the filtered query, fetches in the background, and
 * updateUi then installs a new adapter and ends the refresh animation on the UI thread. Optional
 * load-more appends doRequestMore's rows to dataList, and delete removes one row and rebuilds the
 * adapter.
 */
package net.draneria.base;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class BasePullToRefreshListFragment<M, V extends ViewGroup & IViewBinder<M>>
		extends PullToRefreshListFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private final String TAG = BasePullToRefreshListFragment.class
			.getSimpleName();


	protected Activity currentAct;

	protected int page = 1;

	protected List<M> dataList;
	protected CommonAdatpter<M, V> adapter;

	@AfterInject
	protected void afterInjectBlf() {
		// Captured once after injection; getActivity returns null if the fragment is not attached
		// at that point.
		currentAct = getActivity();
	}

	@AfterViews
	protected void initBlfViews() {
		setEmptyText("没有记录");
		if (canMore()) {
			setUpLoadMore();
		}
		PullToRefreshListView mPlv = getPullToRefreshListView();
		// Registers this fragment as the listener, so pull gestures reach onRefresh.
		mPlv.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.i(TAG, "currentThread:" + Thread.currentThread().toString());
		// Only starts the background fetch; the spinner keeps going until updateUi calls
		// onRefreshComplete.
		request();
	}

	@AfterViews
	@Background
	protected void request() {
		dataList = doRequest();
		if (dataList == null) {
			dataList = new ArrayList<M>();
		}
		updateUi();
	}

	@Background
	protected void requestFiltered() {
		// Same flow as request, but the result of doRequestFiltered replaces dataList.
		dataList = doRequestFiltered();
		if (dataList == null) {
			dataList = new ArrayList<M>();
		}
		updateUi();
	}

	@UiThread
	protected void updateUi() {
		adapter = createAdapter();
		setListAdapter(adapter);
		// Ends the pull-to-refresh indicator after each full load, whether or not a pull started
		// it.
		this.getPullToRefreshListView().onRefreshComplete();
	}

	public List<M> doRequestMore() {
		return null;
	};

	protected boolean canMore() {
		return false;
	};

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
		// As in the plain list base: null shows a toast and decrements page; otherwise the rows
		// are appended and the adapter refreshed.
		if (moreData == null) {
			Msg.shortToast(getActivity(), "没有更多了！");
			page--;
		} else {
			dataList.addAll(moreData);
			loadMore();
		}
	}

	@UiThread
	protected void loadMore() {
		adapter.notifyDataSetChanged();
	}

	@UiThread
	protected void delete(int mposition) {
		// Removes by index, so a position outside dataList throws IndexOutOfBoundsException; the
		// adapter is then rebuilt so the list shows one row fewer.
		dataList.remove(mposition);
		adapter = createAdapter();
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public abstract List<M> doRequest();

	public abstract List<M> doRequestFiltered();

	public abstract CommonAdatpter<M, V> createAdapter();
}
