/*
 * Shows member search results fetched page by page from the REST client, filtered by the
 * SearchWords last passed to query. A fresh request resets to page 1, and load-more fetches the
 * next page. request and the sync call toggleChoose share one serial background queue, so they run
 * one at a time in the order they were called. Taps flip a row's checked flag and are reported to
 * MemberChooserAct, which syncs the friends tab.
 */
package net.draneria.ui.member.chooser;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.member.MembersWrapper;
import net.draneria.model.member.Result;
import net.draneria.model.member.SearchWords;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;

@EFragment
public class MemberListFragment extends BaseListFragment<Result, MemberListItemView> {
    SearchWords searchWords;
    int page;
    final String TAG = "MemberListFragment";

    @AfterInject
    void initMemberListFragment() {
    }

    public void query(SearchWords searchWords) {
        // Keeps the filters so that later load-more pages use the same ones.
        this.searchWords = searchWords;
        request();
    }

    @Override
    public List<Result> doRequest() {
        // Resets the counter so that the next doRequestMore asks for page 2; a null wrapper yields
        // null.
        page = 1;
        MembersWrapper membersWrapper = RestClientProxy.getRestClient(getActivity()).getMembersOfPage(1, searchWords);
        return membersWrapper == null ? null : membersWrapper.getResult();
    }

    @Override
    public CommonAdatpter<Result, MemberListItemView> createAdapter() {
        return new CommonAdatpter<Result, MemberListItemView>(dataList, getActivity(), MemberListItemView.class);
    }

    @Override
    protected boolean canMore() {
        return true;
    }

    @Override
    protected List<Result> doRequestMore() {
        // Pre-increments, so after a first load of page 1 this asks for 2, then 3; the counter
        // advances even when the call returns null.
        MembersWrapper deltaMembersWrapper = RestClientProxy.getRestClient(getActivity()).getMembersOfPage(++page, searchWords);
        return deltaMembersWrapper == null ? null : deltaMembersWrapper.getResult();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Result m = (Result) l.getItemAtPosition(position);
        m.setChecked(!m.isChecked());
        adapter.notifyDataSetChanged();
        ((MemberChooserAct) getActivity()).toggleChoose(m, m.isChecked(), this);
    }

    /**
     * Shares the serial queue with toggleChoose, so a reload and a checked-state sync never run at
     * the same time on it.
     */
    @Override
    @Background(serial = "memberListFragChoose")
    protected void request() {
        super.request();
    }

    /**
     * used by ((MemberChooserAct)getActivity()).toggleChoose
     * to sync fields and choose states
     */
    @Background(serial = "memberListFragChoose")
    void toggleChoose(Result m, boolean isChecked) {
        // Skips the loop while dataList is null; otherwise it matches by uid and stops at the
        // first match.
        if (dataList != null) {
            for (Result r : dataList) {
                if (r.getUid().equals(m.getUid())) {
                    r.setChecked(isChecked);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
