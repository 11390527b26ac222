/*
 * Dialog that collects search filters (keyword, gender, age band and constellation) and hands them
 * to MemberChooserAct.queryMembers before closing. The constellation buttons take their labels
 * from a string array once the views are ready. The selected age button is tracked as its index
 * through the checked-change listener.
 */
package net.draneria.ui.member.chooser;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beardedhen.androidbootstrap.BootstrapEditText;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.draneria.R;
import net.draneria.model.member.SearchWords;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EFragment(R.layout.search)
public class SearchDlgFrag extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    int ageArgs;
    @ViewById(R.id.etKeyWord)
    BootstrapEditText etKeyWord;
    @ViewById(R.id.segmented_gender)
    SegmentedGroup genderGroup;
    @ViewById(R.id.segmented_age)
    SegmentedGroup ageGroup;
    @ViewById(R.id.segmented_con)
    SegmentedGroup constellationGroup;
    @StringArrayRes(R.array.constellation)
    String[] cons;

    public static SearchDlgFrag newInstance() {
        SearchDlgFrag f = new SearchDlgFrag();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @AfterViews
    void initViews() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Labels the buttons by position, so the array needs at least as many entries as the group
        // has children.
        int count = constellationGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) constellationGroup.getChildAt(i);
            radioButton.setText(cons[i]);
        }
        ageGroup.setOnCheckedChangeListener(this);
    }

    @Click(R.id.btnConfirm)
    void doSearch() {
        SearchWords searchWords = new SearchWords();
        searchWords.setKeyword(etKeyWord.getText().toString());
        // Assumes a button in the gender group is checked; the "全部" button is sent as an empty
        // gender.
        String gender = ((RadioButton) genderGroup.findViewById(genderGroup.getCheckedRadioButtonId())).getText().toString();
        if (gender.equals("全部"))
            gender = "";
        searchWords.setGender(gender);
        // The age filter is sent as the checked button's index, for example "2" for the third
        // button; it stays "0" if the age group was never changed.
        searchWords.setAge(String.valueOf(ageArgs));
        String con = ((RadioButton) constellationGroup.findViewById(constellationGroup.getCheckedRadioButtonId())).getText().toString();
        if (con.equals("全部"))
            con = "";
        searchWords.setConstellation(con);
        ((MemberChooserAct) getActivity()).queryMembers(searchWords);
        dismiss();
    }

    @Click(R.id.btnCancel)
    void cancel() {
        dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == ageGroup) {
            // Records the position of the checked child, not its view id: checking the third
            // button sets ageArgs to 2.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getCheckedRadioButtonId() == group.getChildAt(i).getId())
                    ageArgs = i;
            }
        }
    }
}
