/*
 * Lets the user tick any number of options in several titled groups, shown as an always-expanded
 * list, and returns the choice as the activity result. The extras give parallel data: one title
 * and one option array per group, plus optional prior selections. Selections are kept per group as
 * 1-based option ids in ascending order, with the option texts in a matching list. Done refuses to
 * finish while any group is empty. Otherwise it returns the ids, the texts and a one-line summary.
 */
package net.draneria.ui.findfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.util.DimenConvert;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EActivity
@OptionsMenu(R.menu.publish_edit)
public class MultiSectionSelectAct extends BaseActionBarActivity {

	@Extra 
	String[] titles;

	/**
	 * Each entry holds one group's option labels, in the same order as titles.
	 */
	@Extra 
	List<String[]> items;

	/**
	 * Each entry holds one group's selected option ids (child position + 1) in ascending order.
	 * Entry i always lines up with selectedTexts entry i.
	 */
	@Extra 
	List<List<Integer>> selectedIdss;

	@Extra 
	List<List<String>> selectedTexts;

	@Extra
	String title;

	ExpandableListView lv;
	String selectedText;

	private static final String TAG = MultiSectionSelectAct.class
			.getSimpleName();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(title);

		MyAdapter adapter = new MyAdapter(this);

		lv = new ExpandableListView(this);
		setContentView(lv);
		lv.setAdapter(adapter);
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.i(TAG, "aaa:" + groupPosition + " " + childPosition + " "
						+ id);
				// The tag holds the row's CheckedTextView, set in getChildView.
				CheckedTextView ctv = (CheckedTextView) v.getTag();
				ctv.setChecked(!ctv.isChecked());
				// Ids are 1-based: the third option, at child position 2, has id 3.
				int rId = childPosition + 1;
				if (ctv.isChecked() && !selectedIdss.get(groupPosition).contains(rId)) {
					// The insertion keeps ascending order. With [1, 4] and id 3, the loop stops at
					// index 1 because 3 < 4, giving [1, 3, 4]. The text goes in at the same index,
					// so texts stay aligned with ids.
					int insertAt = 0;
					while (insertAt < selectedIdss.get(groupPosition).size() && 
							rId >= selectedIdss.get(groupPosition).get(insertAt)) {
						insertAt++;
					}
					selectedIdss.get(groupPosition).add(insertAt, rId);
					selectedTexts.get(groupPosition).add(insertAt, items.get(groupPosition)[childPosition]);
				} else if (!ctv.isChecked() && selectedIdss.get(groupPosition).contains(rId)) {
					// The Integer cast removes by value, not by index.
					selectedIdss.get(groupPosition).remove((Integer) rId);
					// Removal is by text, so it takes the first equal string in the group.
					selectedTexts.get(groupPosition).remove(items.get(groupPosition)[childPosition]);
				}
				return true;
			}
		});

		// Every group starts expanded, so all options are visible at once.
		for (int i = 0; i < titles.length; ++i) {
			lv.expandGroup(i);
		}

		// If no prior selection was passed, each group gets an empty list so later get(i) calls
		// work.
		if (selectedIdss == null) {
			selectedIdss = new ArrayList<List<Integer>>();
			for (int i = 0; i < titles.length; ++i) {
				selectedIdss.add(new ArrayList<Integer>());
			}
		}
		if (selectedTexts == null) {
			selectedTexts = new ArrayList<List<String>>();
			for (int i = 0; i < titles.length; ++i) {
				selectedTexts.add(new ArrayList<String>());
			}
		}
	}

	@OptionsItem(R.id.publishEditDone)
	void doneSelect() {
		// Example: an empty second group shows that group's title with "没有选择" and keeps the screen
		// open.
		for (int i = 0; i < selectedIdss.size(); i++) {
			if (selectedIdss.get(i).size() == 0) {
				Toast.makeText(this, titles[i] + "没有选择", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < selectedTexts.size(); ++i) {
			// Example: title "A" with texts ["x", "y"] becomes "A:x, y". Groups are then joined
			// with " | ".
			texts.add(titles[i] + ":" + TextUtils.join(", ", selectedTexts.get(i)));
		}
		selectedText = TextUtils.join(" | ", texts);
		Intent intent = new Intent();
		intent.putExtra("result", (Serializable) selectedIdss);
		intent.putExtra("resultTexts", (Serializable) selectedTexts);
		intent.putExtra("resultText", selectedText);
		// The caller receives the ids under "result", the texts under "resultTexts" and the
		// summary under "resultText".
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	class MyAdapter extends BaseExpandableListAdapter {

		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getGroupCount() {
			return titles.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return items.get(groupPosition).length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return titles[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition)[childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are 1-based positions, which is why hasStableIds returns false.
			return groupPosition + 1;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition + 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView tv;
			// A new row stores its TextView in the tag, so a recycled row skips the lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(MultiSectionSelectAct.this)
						.inflate(android.R.layout.simple_expandable_list_item_1,
								null);
				convertView.setMinimumHeight(20);
				tv = (TextView) convertView.findViewById(android.R.id.text1);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.lightgray));
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(titles[groupPosition]);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			CheckedTextView ctv;
			if (convertView == null) {
				convertView = LayoutInflater.from(MultiSectionSelectAct.this)
						.inflate(
								android.R.layout.simple_list_item_multiple_choice,
								null);
				ctv = (CheckedTextView) convertView
						.findViewById(android.R.id.text1);
				// 40 dp is converted to pixels so rows have the same physical height on every
				// density.
				ctv.setHeight(DimenConvert.dip2px(MultiSectionSelectAct.this, 40));
				convertView.setTag(ctv);
			} else {
				ctv = (CheckedTextView) convertView.getTag();
			}

			// The check state is derived from selectedIdss every time, because recycled rows would
			// otherwise keep another option's state.
			if (selectedIdss != null
					&& selectedIdss.get(groupPosition).contains(childPosition + 1)) {
				ctv.setChecked(true);
			} else {
				ctv.setChecked(false);
			}
			ctv.setText(items.get(groupPosition)[childPosition]);
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
