/*
 * Builds three segmented groups from string-array resources and, on OK, turns each checked segment
 * into a filter value for the host's help topic list. Permission segments map one to one onto
 * permissionValues. Type segments carry an extra leading "全部" that maps to "". The time segment's
 * day count becomes a start and an end timestamp. The four values go to HelpTopicListFrag.query,
 * and then the dialog closes.
 */
package net.draneria.ui.activity;

import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RadioButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Calendar;

import net.draneria.R;
import net.draneria.ui.help.HelpTopicListFrag;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntArrayRes;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * Filter dialog of the help circle: visibility, category and time. The first segment of each
 * group means no filter and sends "".
 */
@EFragment(R.layout.jyq_search)
public class ActivitySearchJYQFrag extends DialogFragment {

	@ViewById(R.id.segmented_jyq_permission)
	SegmentedGroup permissionGroup;
	@ViewById(R.id.segmented_jyq_type)
	SegmentedGroup typeGroup;
	@ViewById(R.id.segmented_jyq_time)
	SegmentedGroup timeGroup;

	@StringArrayRes(R.array.jyq_permission_names)
	String[] permissionNames;
	@StringArrayRes(R.array.jyq_permission_values)
	String[] permissionValues;
	@StringArrayRes(R.array.jyq_category_names)
	String[] categoryNames;
	@StringArrayRes(R.array.jyq_category_values)
	String[] categoryValues;
	@StringArrayRes(R.array.jyq_search_time_names)
	String[] timeNames;
	/**
	 * Days back from today, 0 meaning any time.
	 */
	@IntArrayRes(R.array.jyq_search_time_days)
	int[] timeDays;

	@AfterViews
	void initViews() {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		addSegments(permissionGroup, permissionNames);
		// Categories follow a leading "全部", so segment i + 1 holds category i.
		addSegments(typeGroup, new String[] { "全部" });
		addSegments(typeGroup, categoryNames);
		addSegments(timeGroup, timeNames);
		// Each group starts on its first segment, so pressing OK without a change sends index 0 of
		// every group.
		permissionGroup.check(permissionGroup.getChildAt(0).getId());
		typeGroup.check(typeGroup.getChildAt(0).getId());
		timeGroup.check(timeGroup.getChildAt(0).getId());
	}

	/**
	 * Appends one inflated segment per name after any the group already holds, then sets the
	 * group's selected tint.
	 */
	void addSegments(SegmentedGroup group, String[] names) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (String name : names) {
			RadioButton segment = (RadioButton) inflater.inflate(R.layout.segment_button, group, false);
			segment.setText(name);
			group.addView(segment);
		}
		group.setTintColor(getResources().getColor(R.color.radio_button_selected_color));
	}

	/**
	 * Maps the checked button's id back to its child position. That position matches the index of
	 * the name it was built from as long as the group holds only the segments added in initViews.
	 */
	int checkedIndex(SegmentedGroup group) {
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}

	@Click(R.id.btn_ok)
	void doSearch() {
		String permission = permissionValues[checkedIndex(permissionGroup)];
		int typeIndex = checkedIndex(typeGroup);
		// Example: with three categories there are four type segments; segment 0 sends "", and
		// segment 2 sends categoryValues[1].
		String type = typeIndex == 0 ? "" : categoryValues[typeIndex - 1];

		// A time range runs from midnight (days - 1) days ago up to now, in the transfer format.
		String startTime = "";
		String endTime = "";
		int days = timeDays[checkedIndex(timeGroup)];
		if (days > 0) {
			Calendar c = Calendar.getInstance();
			endTime = DateUtil.getRemoteDateStr(c.getTime());
			// Example: days = 7 at 15:20 on the 10th gives an end of the 10th at 15:20 and a start
			// of the 4th at 00:00:00, seven calendar days counting today; days = 1 starts at
			// today's midnight.
			c.add(Calendar.DAY_OF_MONTH, 1 - days);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			startTime = DateUtil.getRemoteDateStr(c.getTime());
		}

		// The host must hold the topic list under the tag "helpTopicListFrag".
		HelpTopicListFrag frag = (HelpTopicListFrag) getActivity()
				.getSupportFragmentManager().findFragmentByTag("helpTopicListFrag");
		frag.query(permission, type, startTime, endTime);
		dismiss();
	}

	@Click(R.id.btn_cancel)
	void cancel() {
		dismiss();
	}
}
