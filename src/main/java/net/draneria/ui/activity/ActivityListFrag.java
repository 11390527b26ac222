/*
 * Lists activities fetched through the REST client with three filter strings. A tapped item is
 * either returned to the caller or opened in its detail screen. The search dialog opened from the
 * menu later calls query, which replaces the filters and reloads through the base class's request.
 */
package net.draneria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseListFragment;
import net.draneria.base.CommonAdatpter;
import net.draneria.model.activity.ActivityInfoWrapper;
import net.draneria.model.activity.Result;
import net.draneria.network.RestClientProxy;
import net.draneria.view.ActivityItemView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EFragment
@OptionsMenu(R.menu.main)
public class ActivityListFrag extends BaseListFragment<Result,ActivityItemView> {
	
	/**
	 * The three filters start empty and are passed unchanged to queryAct until query replaces
	 * them.
	 */
	String timeArgs = "";
	String typeArgs = "";
	String partnerArgs = "";
	
	@Override
	public List<Result> doRequest() {
		ActivityInfoWrapper wrapper = RestClientProxy.
				getRestClient(getActivity()).queryAct(timeArgs, typeArgs, partnerArgs);
		// A missing wrapper yields null instead of an exception from calling getResult on it.
		return wrapper == null ? null : wrapper.getResult();
	}

	@Override
	public CommonAdatpter<Result,ActivityItemView> createAdapter() {
		return new CommonAdatpter<Result,ActivityItemView>(
				dataList,getActivity(), ActivityItemView.class);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Result m = (Result) l.getItemAtPosition(position);
		// The host must be ActivityAct_. Its forResult flag chooses between handing the item back
		// as the "result" extra with RESULT_OK, which closes the screen, and opening the detail
		// screen.
		if(((ActivityAct_)getActivity()).forResult) {
			Intent result = new Intent();
			result.putExtra("result", m);
			getActivity().setResult(Activity.RESULT_OK, result);
			getActivity().finish();
		} else {
			ActivityDetailAct_.intent(getActivity()).activityItem(m).start();
		}
	}
	
	@OptionsItem(R.id.action_search)
	void search() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // An earlier dialog under the same tag is removed first so a second copy is not stacked,
        // and the back stack entry lets back dismiss it.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("actSearchDlgFrag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = ActivitySearchDlgFrag_.builder().build();
        newFragment.show(ft, "actSearchDlgFrag");
	}

	public void query(String timeArgs, String typeArgs, String partnerArgs) {
		this.timeArgs = timeArgs;
		this.typeArgs = typeArgs;
		this.partnerArgs = partnerArgs;
		request();
	}
	
}
