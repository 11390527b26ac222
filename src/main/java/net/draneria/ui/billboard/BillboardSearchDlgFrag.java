/*
 * Lets the user choose one billboard type and apply it to BillboardListFrag. When Config holds a
 * stored filter JSON, its categories replace the layout's segments and the first one is checked by
 * default. Otherwise the layout's own buttons are relabelled from typeNames and mapped to
 * typeValues. onCheckedChanged keeps typeArgs in step with the checked segment. doSearch passes
 * typeArgs to the list found by the tag "billboardListFrag".
 */
package net.draneria.ui.billboard;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.draneria.R;
import net.draneria.base.Config;
import net.draneria.model.activity.filter.ActFilters;
import net.draneria.model.activity.filter.Category;
import net.draneria.util.GsonHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

/**
 * 告示牌--->筛选
 */
@EFragment(R.layout.billboard_search)
public class BillboardSearchDlgFrag extends DialogFragment implements
        RadioGroup.OnCheckedChangeListener {

    @ViewById(R.id.segmented_type)
    SegmentedGroup typeGroup;

    @StringArrayRes(R.array.act_search_type_names)
    String[] typeNames;

    @StringArrayRes(R.array.act_search_type_values)
    String[] typeValues;

    /**
     * This is the value passed to query. With no stored filter it stays null until a segment is
     * checked.
     */
    String typeArgs;

    ActFilters actFilters = null;

    @AfterViews
    void initViews() {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Activity act = getActivity();

        if (act != null) {

            String actFilter = Config.getActFilter();

            if (!TextUtils.isEmpty(actFilter)) {

                // A blank stored filter leaves actFilters null, which selects the fallback branch
                // below.
                actFilters = GsonHelper.getGson().fromJson(actFilter, ActFilters.class);
            }

            if (actFilters == null) {

                // This assumes typeNames has at least as many entries as the layout has buttons;
                // the cast assumes every child is a RadioButton.
                int count = typeGroup.getChildCount();

                for (int i = 0; i < count; i++) {

                    RadioButton radioButton = (RadioButton) typeGroup.getChildAt(i);
                    radioButton.setText(typeNames[i]);
                }

            } else {

                // The layout's default buttons are dropped so that child i corresponds to category
                // i.
                typeGroup.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(act);
                RadioButton firstSegment = null;

                for (Category category : actFilters.getCategory()) {

                    RadioButton segment = (RadioButton) inflater.inflate(R.layout.segment_button, typeGroup, false);
                    segment.setText(category.getCategory());

                    typeGroup.addView(segment);

                    // Only the first category is checked; it is the type searched until another
                    // is chosen.
                    if (firstSegment == null) {
                        firstSegment = segment;
                        firstSegment.setChecked(true);
                        typeArgs = category.getCid();
                    }
                }

                // The tint is applied after all segments are added, so the new segments share the
                // selected colour.
                typeGroup.setTintColor(getResources().getColor(R.color.radio_button_selected_color));
            }

            // The listener is attached after the default check above, so that programmatic check
            // does not fire onCheckedChanged. typeArgs was set directly instead.
            typeGroup.setOnCheckedChangeListener(this);
        }
    }

    @Click(R.id.btnSearch)
    void doSearch() {

        // This depends on BillboardAct adding the list under this exact tag; if the list is not
        // found, listFrag is null.
        BillboardListFrag listFrag = (BillboardListFrag) getActivity()
                .getSupportFragmentManager().findFragmentByTag("billboardListFrag");

        listFrag.query(typeArgs);

        dismiss();
    }

    @Click(R.id.btnCancel)
    void cancel() {

        dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (group == typeGroup) {

            // The checked id is mapped back to a child index, and that index selects the value.
            // For example, if the third child is checked, i = 2 and typeArgs becomes
            // typeValues[2], or the cid of category 2.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getCheckedRadioButtonId() == group.getChildAt(i).getId()) {

                    if (actFilters == null) {
                        typeArgs = typeValues[i];

                    } else {

                        typeArgs = actFilters.getCategory().get(i).getCid();
                    }

                    return;
                }
            }
        }
    }
}
