/*
 * A dialog that collects member search filters: keyword, gender, constellation, age band and
 * permission. Age and permission are tracked in onCheckedChanged as the checked button's position.
 * Gender and constellation are read from the checked button's text when OK is pressed. doSearch
 * packs everything into SearchWords, passes it to MainActivity.queryMembers and closes the dialog.
 */
package net.draneria.ui.member;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beardedhen.androidbootstrap.BootstrapEditText;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.draneria.R;
import net.draneria.model.member.SearchWords;
import net.draneria.ui.MainActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * 会员搜索条件对话框
 * 
 */
@EFragment(R.layout.search)
public class SearchDlgFrag extends DialogFragment implements
		RadioGroup.OnCheckedChangeListener
{
	/**
	 * Labels applied to the constellation buttons by position, so the array must be at least as
	 * long as the button count.
	 */
	@StringArrayRes(R.array.constellation)
	String[] cons;

	@ViewById(R.id.segmented_con)
	SegmentedGroup constellationGroup;

	@ViewById(R.id.segmented_gender)
	SegmentedGroup genderGroup;

	@ViewById(R.id.segmented_permission)
	SegmentedGroup permGroup;

	@ViewById(R.id.segmented_age)
	SegmentedGroup ageGroup;
	
	@ViewById(R.id.etKeyWord)
	BootstrapEditText etKeyWord;

	public static SearchDlgFrag newInstance()
	{
		SearchDlgFrag f = new SearchDlgFrag();

		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	@AfterViews
	void initViews()
	{
		// Removes the dialog's title bar.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 星座文本
		int count = constellationGroup.getChildCount();
		for (int i = 0; i < count; i++)
		{
			RadioButton r = (RadioButton) (constellationGroup.getChildAt(i));
			r.setText(cons[i]);
		}

		ageGroup.setOnCheckedChangeListener(this);
		permGroup.setOnCheckedChangeListener(this);
	}

	@Click(R.id.btOk)
	void doSearch()
	{
		SearchWords s = new SearchWords();
		s.setKeyword(etKeyWord.getText().toString());
		// A gender button must be checked, or findViewById returns no view. The label meaning
		// "all" becomes an empty string, meaning no gender filter.
		String gender = ((RadioButton) genderGroup.findViewById(genderGroup
				.getCheckedRadioButtonId())).getText().toString();
		if (gender.equals("全部"))
		{
			gender = "";
		}
		s.setGender(gender);
		// The age filter is sent as the index of the checked button as a string. It is 0 if no age
		// button was ever changed.
		s.setAge(String.valueOf(ageArgs));

		String con = ((RadioButton) constellationGroup
				.findViewById(constellationGroup.getCheckedRadioButtonId()))
				.getText().toString();
		// The same "all" rule as for gender: the constellation filter is cleared.
		if (con.equals("全部"))
		{
			con = "";
		}
		s.setConstellation(con);
		// permArgs stays null until a permission button is checked.
		s.setPerm(permArgs);
		((MainActivity) getActivity()).queryMembers(s);
		dismiss();
	}

	@Click(R.id.btCancle)
	void cancel()
	{
		dismiss();
	}

	@StringArrayRes(R.array.perm_ids)
	String[] permIds;

	/**
	 * The permission id taken from permIds for the checked position.
	 */
	String permArgs;
	/**
	 * The position of the checked age button.
	 */
	int ageArgs;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{

		if (group == ageGroup)
		{

			// Finds the position of the checked child; for example, the third button gives ageArgs
			// 2.
			for (int i = 0; i < group.getChildCount(); i++)
			{
				if (group.getCheckedRadioButtonId() == group.getChildAt(i)
						.getId())
				{
					ageArgs = i;
					break;
				}
			}
		}
		else if (group == permGroup)
		{
			for (int i = 0; i < group.getChildCount(); i++)
			{
				if (group.getCheckedRadioButtonId() == group.getChildAt(i)
						.getId())
				{
					// The same position lookup, mapped through permIds; for example, position 1
					// gives permIds[1].
					permArgs = permIds[i];
					break;
				}
			}
		}
	}

}
