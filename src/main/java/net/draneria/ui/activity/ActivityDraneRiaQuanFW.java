/*
 * Offers two visibility choices for a help circle post and returns the chosen one to the caller as
 * a result Intent. Tapping the first row finishes at once with value "1". The second row opens the
 * member chooser, capped at MAX_HIDDEN members. Only an OK result with data from that chooser
 * finishes this screen, and it passes the chooser's "choosedList" on under the same key.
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
import net.draneria.ui.member.chooser.MemberChooserAct_;

/**
 * Visibility chooser of a help circle post. Everyone: "fanweivalue" "1" and "fanwei" the text.
 * Hidden from some: "fanweivalue" "jj" and the chosen members in "choosedList".
 */
public class ActivityDraneRiaQuanFW extends BaseActionBarActivity {

	/**
	 * Matched in onActivityResult to tell the member chooser's answer apart from any other result.
	 */
	private static final int RC_CHOOSE_MEMBER = 0;
	/**
	 * Passed as max to the member chooser, limiting how many members the post can be hidden from.
	 */
	private static final int MAX_HIDDEN = 20;
	private static final String[] NAMES = { "所有人可见", "部分人不可见" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jyq_chooser_list);
		setTitle("可见范围");

		ListView lv = (ListView) findViewById(R.id.lvJyqChooser);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Intent data = new Intent();
					data.putExtra("fanweivalue", "1");
					// The row's own label is sent back as the display text alongside the value.
					data.putExtra("fanwei", NAMES[0]);
					setResult(RESULT_OK, data);
					finish();
				} else {
					// Any row other than 0 lands here, and with two names that is row 1; the
					// chooser's answer returns through onActivityResult under RC_CHOOSE_MEMBER.
					MemberChooserAct_.intent(ActivityDraneRiaQuanFW.this).max(MAX_HIDDEN)
							.startForResult(RC_CHOOSE_MEMBER);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves this screen open for another choice.
		if (requestCode == RC_CHOOSE_MEMBER && resultCode == RESULT_OK && data != null) {
			Intent result = new Intent();
			result.putExtra("fanweivalue", "jj");
			result.putExtra("choosedList", data.getSerializableExtra("choosedList"));
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
