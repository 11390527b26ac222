/*
 * Shows help topics in a plain list with no load-more, fetching from the unfiltered topics query.
 */
package net.draneria.ui.help;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.help.HelpTopicsWrapper;
import net.draneria.model.help.Result;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public class HelpTopicMyListFrag extends BaseListFragment<Result, HelpTopicItemView> {

	/**
	 * Nothing here changes page, so each doRequest call fetches page 1 again.
	 */
	int page = 1;

	@Override
	public List<Result> doRequest() {
		HelpTopicsWrapper deltaWrapper = RestClientProxy.getRestClient().queryDraneRiaTopics(page);
		return (null == deltaWrapper) ? null : deltaWrapper.getResult();
	}

	@Override
	public CommonAdatpter<Result, HelpTopicItemView> createAdapter() {
		return new CommonAdatpter<Result, HelpTopicItemView>(dataList, getActivity(),
				HelpTopicItemView.class);
	}

	@AfterViews
	void initHtmlfViews() {
		// A transparent selector and a non-clickable list together leave rows without a tap
		// highlight.
		getListView().setSelector(android.R.color.transparent);
		getListView().setClickable(false);
		getListView().setVerticalScrollBarEnabled(false); 
	}

}
