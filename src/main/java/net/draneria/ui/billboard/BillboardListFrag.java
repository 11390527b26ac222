/*
 * Pages through billboard entries filtered by a type string. doRequest loads the page held in
 * page, and doRequestMore advances page before each further load. BillboardSearchDlgFrag calls
 * query with a new type, which restarts from page 1. Tapping an entry opens BillboardUsersAct with
 * that entry's id, users, picture and title.
 */
package net.draneria.ui.billboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.billboard.BillboardWrapper;
import net.draneria.model.billboard.Result;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

/**
 * 告示牌列表
 */
@OptionsMenu(R.menu.main)
@EFragment
public class BillboardListFrag extends BaseListFragment<Result, BillboardItemView> {

    /**
     * These two fields are the paging and filter state shared by doRequest, doRequestMore and
     * query. The empty type is the starting filter.
     */
    int page = 1;
    String type = "";

    @Override
    public List<Result> doRequest() {

        BillboardWrapper items = RestClientProxy.getRestClient(getActivity()).queryBillboard(page, type);

        return items == null ? null : items.getResult();
    }

    @Override
    public CommonAdatpter<Result, BillboardItemView> createAdapter() {

        return new CommonAdatpter<Result, BillboardItemView>(dataList, getActivity(), BillboardItemView.class);
    }

    @Override
    protected boolean canMore() {

        // More is always offered; how an empty page ends loading is left to the base class.
        return true;
    }

    @Override
    protected List<Result> doRequestMore() {

        // Pre-increment: the first load-more asks for page 2, the next for page 3. page advances
        // even if the request returns null.
        BillboardWrapper items = RestClientProxy.getRestClient(getActivity()).queryBillboard(
                ++page, type);

        return items == null ? null : items.getResult();
    }

    public void query(String type) {

        this.type = type;
        // Resetting page to 1 makes a new filter start from the top instead of continuing the old
        // paging.
        page = 1;
        request();
    }

    @OptionsItem(R.id.action_search)
    void search() {

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // An earlier search dialog is removed first so that only one is ever shown. Putting the
        // transaction on the back stack lets Back pop it.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("billboardSearchDlgFrag");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        BillboardSearchDlgFrag_.builder().build().show(ft, "billboardSearchDlgFrag");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Result m = (Result) l.getItemAtPosition(position);

        // The entry's users travel as an extra, so BillboardUsersListFrag can list them without a
        // network call; actId is the fallback for that query.
        BillboardUsersAct_
                .intent(getActivity())
                .actId(m.getAid())
                .members(m.getUsers())
                .imageUrl(m.getPicture())
                .imageTitle(m.getTime() + " " + m.getTitle()).start();

        super.onListItemClick(l, v, position, id);
    }
}
