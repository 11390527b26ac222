/*
 * A search dialog with three segmented groups for time, type and partner. Time segments take their
 * labels from resources. Type and partner segments are rebuilt from filter JSON cached in Config
 * when present, and type falls back to resource labels otherwise. A background fetch refreshes
 * that cache and redraws only when the JSON changed. Each change of selection maps the checked
 * segment's position to a value, and OK hands the three values to the list fragment before
 * closing.
 */
package net.draneria.ui.activity;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.base.Env;
import net.draneria.model.DataWrapper;
import net.draneria.model.activity.filter.ActFilters;
import net.draneria.model.activity.filter.Category;
import net.draneria.model.activity.filter.Partner;
import net.draneria.network.RestClientProxy;
import net.draneria.util.GsonHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EFragment(R.layout.activity_search)
public class ActivitySearchDlgFrag extends DialogFragment
	implements RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "ActivitySearchDlgFrag";
	
	@ViewById(R.id.segmented_time)
	SegmentedGroup timeGroup;
	@ViewById(R.id.segmented_type)
	SegmentedGroup typeGroup;
	@ViewById(R.id.segmented_partner)
	SegmentedGroup parnerGroup;
	
	@StringArrayRes(R.array.act_search_time_names)
	String[] timeNames;
	@StringArrayRes(R.array.act_search_time_values)
	String[] timeValues;
	@StringArrayRes(R.array.act_search_type_names)
	String[] typeNames;
	@StringArrayRes(R.array.act_search_type_values)
	String[] typeValues;
	
	/**
	 * These stay null until onCheckedChanged assigns them, so a group left untouched is passed as
	 * null on OK.
	 */
	String timeArgs;
	String typeArgs;
	String partnerArgs;
	
	ActFilters actFilters;
	
	@AfterViews
	void initViews() {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateViews(); 
		timeGroup.setOnCheckedChangeListener(this);
		typeGroup.setOnCheckedChangeListener(this);
		parnerGroup.setOnCheckedChangeListener(this);
	}
	
	@UiThread
	void updateViews() {
		Activity act = getActivity();
		if (act == null) {
			return;
		}
		RadioButton segment;
		int cnt = timeGroup.getChildCount();
		// The layout must hold no more time segments than timeNames has entries, or the index runs
		// past the array.
		for (int i = 0; i < cnt; i++) {
			segment = (RadioButton) timeGroup.getChildAt(i);
			segment.setText(this.timeNames[i]);
		}
		String actFilterLocal = Config.getActFilter();
		// Cached JSON, when present, replaces any filters already held. If nothing is cached or
		// parsing yields null, the resource labels are used.
		if(!TextUtils.isEmpty(actFilterLocal))actFilters = GsonHelper.getGson().fromJson(actFilterLocal, ActFilters.class);
		if(actFilters == null) {
			cnt = typeGroup.getChildCount();
			for (int i = 0; i < cnt; i++) {
				segment = (RadioButton) typeGroup.getChildAt(i);
				segment.setText(this.typeNames[i]);
			}
		} else {
			// The group is emptied and one segment is inflated per category in list order, which
			// lets onCheckedChanged read the category at the same index. The first segment added
			// is checked.
			typeGroup.removeAllViews();
			LayoutInflater inflator = LayoutInflater.from(act);
			RadioButton firstSegment = null;
			for (Category category : actFilters.getCategory()) {
				segment = (RadioButton) inflator.inflate(
						R.layout.segment_button, typeGroup, false);
				segment.setText(category.getCategory());
				typeGroup.addView(segment);
				if(Env.isDebug())Log.i(TAG,"segment id:" + segment.getId());
				if(firstSegment == null) {
					firstSegment = segment;
					firstSegment.setChecked(true);
				}
			}
			typeGroup.setTintColor(getResources().getColor(R.color.radio_button_selected_color));
		}
		
		if(actFilters != null) {
			parnerGroup.removeAllViews();
			LayoutInflater inflator = LayoutInflater.from(act);
			RadioButton firstSegment = null;
			for (Partner partner : actFilters.getPartner()) {
				segment = (RadioButton) inflator.inflate(
						R.layout.segment_button, parnerGroup, false);
				segment.setText(partner.getUsername());
				parnerGroup.addView(segment);
				if(firstSegment == null) {
					firstSegment = segment;
					firstSegment.setChecked(true);
				}
			}
			parnerGroup.setTintColor(getResources().getColor(R.color.radio_button_selected_color));
		}
	}
	
	@AfterViews
	@Background
	void queryActFilters() {
		// This runs off the UI thread once the views are bound. Because updateViews is marked
		// @UiThread, calling it here runs its view work on the UI thread.
		ActFilters temp = DataWrapper.unwrap(RestClientProxy.getRestClient().queryActFilters());
		// Without an answer the cached filters stay.
		if (temp == null) {
			return;
		}
		String actFilterStr = GsonHelper.getGson().toJson(temp);
		// Comparing the serialized JSON skips both the write and the redraw when the server
		// returns the same filters.
		if(!Config.getActFilter().equals(actFilterStr)) {
			Config.setActFilter(actFilterStr);
			if (getActivity() != null) updateViews();
		}
	}
	
	@Click(R.id.btn_ok)
	void doSearch() {
		// The list fragment must be registered under this tag in the host's fragment manager.
		ActivityListFrag frag = (ActivityListFrag)getActivity().
				getSupportFragmentManager().findFragmentByTag("activityListFrag");
		frag.query(timeArgs, typeArgs, partnerArgs);
		dismiss();
	}
	
	@Click(R.id.btn_cancel)
	void cancel() { dismiss(); }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch finds the position of the checked segment and maps it to a value. Time reads
		// timeValues. Type reads typeValues, or the category's cid when filters are loaded.
		// Partner uses the index as a string, or the partner's aid. For example, checking the
		// third partner segment with no filters gives "2".
		if(group == timeGroup) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if(group.getCheckedRadioButtonId() ==
						group.getChildAt(i).getId()) {
					timeArgs = timeValues[i];
					break;
				}
			}
		} else if(group == typeGroup) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if(group.getCheckedRadioButtonId() ==
						group.getChildAt(i).getId()) {
					if(actFilters == null) {
						typeArgs = typeValues[i];
					} else {
						typeArgs = actFilters.getCategory().get(i).getCid();
					}
					break;
				}
			}
		} else if(group == parnerGroup) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if(group.getCheckedRadioButtonId() ==
						group.getChildAt(i).getId()) {
					if(actFilters == null) {
						partnerArgs = String.valueOf(i);
					} else {
						partnerArgs = actFilters.getPartner().get(i).getAid();
					}
					break;
				}
			}
		}
		
	}
	
}
