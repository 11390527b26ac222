/*
 * Lists the members of one billboard entry, inside the host BillboardUsersAct. onCreateView swaps
 * the standard list for a ListViewForScrollView so it can sit in the host's ScrollView. doRequest
 * prefers the members the host received and queries by the host's actId only when those are null.
 * Tapping a member opens MemberDetailAct.
 */
package net.draneria.ui.billboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.member.MembersWrapper;
import net.draneria.model.member.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.view.ListViewForScrollView;
import net.draneria.view.MemberListItemView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class BillboardUsersListFrag extends BaseListFragment<Result, MemberListItemView> {

    List<Result> members;

    final String TAG = BillboardUsersListFrag.class.getSimpleName();

    @FragmentArg
    String actId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View layout = super.onCreateView(inflater, container, savedInstanceState);

        ListView lv = (ListView) layout.findViewById(android.R.id.list);

        ViewGroup parent = (ViewGroup) lv.getParent();

        // The old list's index and layout params are reused so the replacement takes exactly the
        // same place.
        int lvIndex = parent.indexOfChild(lv);

        parent.removeViewAt(lvIndex);

        // replace the list with one that can live inside a ScrollView
        ListViewForScrollView listViewForScrollView = new ListViewForScrollView(getActivity());
        // Keeping android.R.id.list lets lookups by that id find the replacement.
        listViewForScrollView.setId(android.R.id.list);
        parent.addView(listViewForScrollView, lvIndex, lv.getLayoutParams());

        return layout;
    }

    @Override
    public List<Result> doRequest() {

        // A non-null list is returned as is, even an empty one, and no request is made. Only null
        // triggers the actId query.
        members = ((BillboardUsersAct)getActivity()).members;
        
        if (members != null) {

            return members;
        }

        MembersWrapper items = RestClientProxy.getRestClient(getActivity()).queryBillboardUsers(((BillboardUsersAct) getActivity()).actId);

        return items == null ? null : items.getResult();
    }

    @Override
    public CommonAdatpter<Result, MemberListItemView> createAdapter() {

        return new CommonAdatpter<Result, MemberListItemView>(dataList, getActivity(), MemberListItemView.class);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Result m = (Result) l.getItemAtPosition(position);

        MemberDetailAct_
                .intent(getActivity())
                .member(m)
                .title(((MemberListItemView)v).textView3.getText().toString())
                .start();
    }
}
