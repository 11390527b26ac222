/*
 * Lists the help circle categories from two parallel string-array resources and returns the tapped
 * one. The names and values arrays must line up index by index: row i shows names[i] and returns
 * it together with values[i]. If values is shorter than names, a tap on a late row throws.
 */
package net.draneria.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;

/**
 * Category chooser of a help circle post. Returns "leibie" (the name) and "leibievalue".
 */
public class ActivityDraneRiaQuanLB extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyq_chooser_list);
		setTitle("选择类别");

		// ActivitySearchJYQFrag reads the same two arrays for its category segments, so both
		// screens use the same codes.
		final String[] names = getResources().getStringArray(R.array.jyq_category_names);
		final String[] values = getResources().getStringArray(R.array.jyq_category_values);
		ListView lv = (ListView) findViewById(R.id.lvJyqChooser);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("leibie", names[position]);
				data.putExtra("leibievalue", values[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
