/*
 * Lets the user publish a find-friend post. A spinner picks the seeking type, and the type decides
 * which condition sections apply. Two rows open a multi-section picker, one for the user's own
 * conditions and one for the friend conditions. Picker results come back through result handlers
 * keyed by request code and are kept in shared fields, which publish validates and sends as a map
 * through the REST client. Changing the spinner clears both selections, so conditions must be
 * picked after the type.
 */
package net.draneria.ui.findfriend;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.base.Msg;
import net.draneria.model.SubmitResult;
import net.draneria.network.RestClientProxy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.publish_find_friend)
@OptionsMenu(R.menu.publish_edit)
public class PublishFindFriendAct extends BaseActionBarActivity {

	private static final String TAG = PublishFindFriendAct.class
			.getSimpleName();

	/**
	 * Request codes that route the picker's result to onResult1 (friend conditions) or onResult2
	 * (self conditions).
	 */
	private static final int REQEUST_FRIEND = 1;
	private static final int REQEUST_SELF = 2;

	@ViewById(R.id.sPaltrend)
	Spinner sPaltrend;

	@ViewById(R.id.etPaltrend)
	EditText etPaltrends;

	@ViewById(R.id.etFriendCondition)
	EditText etFriendCondtion;

	@ViewById(R.id.etSelfCondition)
	EditText etSelfCondition;

	ArrayAdapter<String> paltrendAdapter;

	Integer mType;

	/**
	 * Per-section selected indexes, the joined display text and per-section selected labels for
	 * self conditions. All three stay null until a RESULT_OK result arrives and are reset whenever
	 * the type changes.
	 */
	List<List<Integer>> mSelfCondition;
	String mSelfConditionText;
	List<List<String>> mSelfConditionTexts;

	/**
	 * The same three values for the friend conditions, filled by onResult1.
	 */
	List<List<Integer>> mFriendCodition;
	String mFriendConditionText;
	List<List<String>> mFriendConditionTexts;

	/**
	 * Option arrays per section and their titles for the current type, rebuilt by selectItem and
	 * handed to the picker.
	 */
	List<String[]> mItems;
	String[] mTitles;

	@AfterViews
	void initPffaViews() {
		setTitle("找朋友");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.paltrends));
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sPaltrend.setAdapter(adapter);
		paltrendAdapter = adapter;
	}

	@Background
	@OptionsItem(R.id.action_publish)
	void publish() {
		// Each failed check shows a toast and returns early. The size checks only run when the
		// text is non-empty, and the text is only set by a picker result that also sets the list.
		if (mType == null) {
			Msg.shortToast(this, "寻找倾向没有选择");
			return;
		}

		if (TextUtils.isEmpty(mSelfConditionText)
				|| mSelfCondition.size() == 0) {
			Msg.shortToast(this, "自身条件没选择");
			return;
		}

		if (TextUtils.isEmpty(mFriendConditionText)
				|| mFriendCodition.size() == 0) {
			Msg.shortToast(this, "择友条件没有选择");
			return;
		}
		
		// Types 5 and 6 come from spinner positions 4 and 5, whose first section is the genders
		// array. Each side must pick exactly one gender and the two must differ, so self index 0
		// with friend index 0 is rejected.
		if(mType == 5
				&&(mSelfCondition.get(0).size() >1 || mFriendCodition.get(0).size() >1
				|| mSelfCondition.get(0).get(0).equals(mFriendCodition.get(0).get(0)))){
			Msg.shortToast(this, "亲，性别设置出错了啦~");
			return;			
		}
		
		if(mType == 6
				&&(mSelfCondition.get(0).size() >1 || mFriendCodition.get(0).size() >1
				|| mSelfCondition.get(0).get(0).equals(mFriendCodition.get(0).get(0)))){
			Msg.shortToast(this, "亲，性别设置出错了啦~");
			return;			
		}

		// The condition lists are sent as nested index lists, one inner list per section, next to
		// their display text.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", mType);
		map.put("selfCondition", mSelfCondition);
		map.put("selfConditionText", mSelfConditionText);
		map.put("friendCondition", mFriendCodition);
		map.put("friendConditionText", mFriendConditionText);

		SubmitResult sr = RestClientProxy.getRestClient(this)
				.publisFindFriend(map);

		// A null result leaves the user on this screen with no message. Otherwise it returns to
		// FindFriendAct and clears the activities above it.
		if (sr != null) {
			Msg.shortToast(this, "发布成功！");

			FindFriendAct_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.start();
		}
	}

	@ItemSelect(R.id.sPaltrend)
	void selectItem(boolean selected, int position) {
		Log.i(TAG, "" + selected + " " + position);

		// Types are 1-based: spinner position 2 gives type 3, which has one interests section.
		mItems = new ArrayList<String[]>();
		mType = position + 1;

		// Earlier selections index into the previous type's arrays, so both sides are cleared
		// here, and their text fields are cleared below.
		mSelfCondition = null;
		mSelfConditionText = null;
		mSelfConditionTexts = null;
		mFriendCodition = null;
		mFriendConditionText = null;
		mFriendConditionTexts = null;

		String hint = null;
		// A position outside 0..5 leaves hint null, mItems empty and mTitles from the previous
		// type.
		switch (position) {
		case 0:
			hint = "行业|倾向";
			mItems.add(getResources().getStringArray(R.array.works));
			mItems.add(getResources().getStringArray(R.array.career_thrends));

			mTitles = new String[] { "行业",
					"倾向" };
			break;
		case 1:
			hint = "性别|年龄|性格";
			mItems.add(getResources().getStringArray(R.array.genders));
			mItems.add(getResources().getStringArray(R.array.ages));
			mItems.add(getResources().getStringArray(R.array.characters));

			mTitles = new String[] { "性别", "年龄",
					"性格" };
			break;
		case 2:
			hint = "兴趣";
			mItems.add(getResources().getStringArray(R.array.interests));

			mTitles = new String[] { "兴趣" };
			break;
		case 3:
			hint = "专业|英语水平";
			mItems.add(getResources().getStringArray(R.array.majors));
			mItems.add(getResources().getStringArray(R.array.english_levels));

			mTitles = new String[] { "专业",
					"英语水平" };
			break;
		case 4:
			hint = "性别|年龄|相貌";
			mItems.add(getResources().getStringArray(R.array.genders));
			mItems.add(getResources().getStringArray(R.array.ages));
			mItems.add(getResources().getStringArray(R.array.looks));

			mTitles = new String[] { "性别", "年龄",
					"相貌" };
			break;
		case 5:
			hint = "性别|年龄|身高|体重|收入|相貌|学历";
			mTitles = new String[] { "性别", "年龄",
					"身高", "体重", "收入", "相貌", "学历" };
			mItems.add(getResources().getStringArray(R.array.genders));
			mItems.add(getResources().getStringArray(R.array.ages));
			mItems.add(getResources().getStringArray(R.array.heights));
			mItems.add(getResources().getStringArray(R.array.weights));
			mItems.add(getResources().getStringArray(R.array.incomes));
			mItems.add(getResources().getStringArray(R.array.looks));
			mItems.add(getResources().getStringArray(R.array.educations));
			break;
		}

		// Shows the chosen label in the visible field, and the same section hint is used for both
		// condition fields.
		etPaltrends.setText(paltrendAdapter.getItem(position));

		etFriendCondtion.setHint(hint);
		etSelfCondition.setHint(hint);

		etFriendCondtion.setText("");
		etSelfCondition.setText("");
	}

	@Click(R.id.sPaltrendLayout)
	void goSelect0() {
		// Tapping the surrounding row opens the spinner's dropdown.
		sPaltrend.performClick();
	}

	@Click(R.id.friendConditionLayout)
	void goSelect1() {
		// Passes the current sections plus the previous friend selection and labels, which are
		// null before the first pick.
		MultiSectionSelectAct_.intent(this).titles(mTitles).items(mItems)
				.selectedIdss(mFriendCodition)
				.selectedTexts(mFriendConditionTexts).title("择友条件")
				.startForResult(REQEUST_FRIEND);
	}

	@Click(R.id.selfConditionLayout)
	void goSelect2() {
		MultiSectionSelectAct_.intent(this).titles(mTitles).items(mItems)
				.selectedIdss(mSelfCondition).selectedTexts(mSelfConditionTexts)
				.title("自身条件").startForResult(REQEUST_SELF);
	}

	@OnActivityResult(REQEUST_FRIEND)
	void onResult1(int resultCode, Intent intent) {
		Log.i(TAG, "resultCode" + resultCode);
		// Only RESULT_OK replaces the stored selection; any other code keeps the previous one.
		if (resultCode == Activity.RESULT_OK) {
			mFriendCodition = (List<List<Integer>>) intent
					.getSerializableExtra("result");

			mFriendConditionText = intent.getStringExtra("resultText");

			mFriendConditionTexts = (List<List<String>>) intent
					.getSerializableExtra("resultTexts");

			etFriendCondtion.setText(mFriendConditionText);
		}
	}

	@OnActivityResult(REQEUST_SELF)
	void onResult2(int resultCode, Intent intent) {
		// Same rule as onResult1: a cancelled pick keeps the earlier self conditions.
		if (resultCode == Activity.RESULT_OK) {
			mSelfCondition = (List<List<Integer>>) intent
					.getSerializableExtra("result");

			mSelfConditionText = intent.getStringExtra("resultText");

			mSelfConditionTexts = (List<List<String>>) intent
					.getSerializableExtra("resultTexts");

			etSelfCondition.setText(mSelfConditionText);
		}
	}

}
