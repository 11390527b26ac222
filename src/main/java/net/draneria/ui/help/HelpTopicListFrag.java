/*
 * Loads help topics page by page into a pull-to-refresh list, either unfiltered or filtered by
 * visibility, type and time range. doRequest starts the unfiltered list at page 1, while query
 * stores the filters and calls requestFiltered, which leads to doRequestFiltered starting the
 * filtered list at page 1. Both set listMode, which doRequestMore reads to send the matching query
 * for the next page, using the shared page counter. A null response becomes a null list.
 */
package net.draneria.ui.help;

import android.annotation.SuppressLint;

import java.util.List;

import net.draneria.R;
import net.draneria.base.BasePullToRefreshListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.help.HelpTopicsWrapper;
import net.draneria.model.help.Result;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**   
 * 类描述： 请求动态的接口
 * 
 * @Name： HelpTopicListFrag
 */
@SuppressLint("NewApi")
@EFragment
public class HelpTopicListFrag extends
BasePullToRefreshListFragment<Result, HelpTopicItemView> {
	private static final String TAG = HelpTopicListFrag.class.getSimpleName();
	/**
	 * doRequest and doRequestFiltered set it, and doRequestMore reads it to pick which query loads
	 * further pages.
	 */
	private String listMode = "1"; // 1表示全部动态列表 2表示按条件查询的动态列表
	String permisssion = ""; // 可见范围
	String type = ""; // 类型
	String start_time = ""; // 起始时间
	String end_time = ""; // 结束时间

	@Override
	public List<Result> doRequest() {
		// Mode and page are reset together so a later load-more continues this unfiltered list
		// from page 2.
		listMode = "1";
		page = 1;
		HelpTopicsWrapper deltaWrapper = RestClientProxy.getRestClient().queryDraneRiaTopics(page);
		return (null == deltaWrapper) ? null : deltaWrapper.getResult();
	}

	@Override
	public CommonAdatpter<Result, HelpTopicItemView> createAdapter() {
		return new CommonAdatpter<Result, HelpTopicItemView>(dataList, getActivity(),
				HelpTopicItemView.class);
	}

	@AfterViews
	void initHtflViews() {
		getListView().setDividerHeight(0);
		getListView().setSelector(R.color.transparent);
		getListView().setClickable(false);
		getListView().setVerticalScrollBarEnabled(false);

	}

	@Override
	protected boolean canMore() {
		// Load-more is always offered; nothing here detects the end of the list.
		return true;
	}

	@Override
	public List<Result> doRequestMore() {
		HelpTopicsWrapper entitties = null;
		if (listMode.equals("1")) {
			// Pre-increment: after page 1, the first load-more asks for page 2, and the counter
			// advances even when the response is null.
			entitties = RestClientProxy.getRestClient(currentAct).queryDraneRiaTopics(++page);
		} else {
			// Reuses the filters stored by query, so further pages match the first filtered page.
			entitties = RestClientProxy.getRestClient(currentAct).queryDraneRiaTopicssq(++page,
					permisssion, type, start_time, end_time);
		}

		return (null == entitties) ? null : entitties.getResult();
	}

	// 按条件查询
	public void query(String permisssion, String type, String start_time, String end_time) {
		// Filters are stored before requestFiltered so that doRequestFiltered and later load-more
		// calls both send them.
		this.permisssion = permisssion;
		this.type = type;
		this.start_time = start_time;
		this.end_time = end_time;
		requestFiltered();
	}

	@Override
	public List<Result> doRequestFiltered() {
		// Switching to mode "2" makes doRequestMore send the filtered query from page 2 onward.
		listMode = "2";
		page = 1;
		HelpTopicsWrapper deltaWrapper = RestClientProxy.getRestClient().queryDraneRiaTopicssq(page,
				permisssion, type, start_time, end_time);
		return (null == deltaWrapper) ? null : deltaWrapper.getResult();
	}
}
