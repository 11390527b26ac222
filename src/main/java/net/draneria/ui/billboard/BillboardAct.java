package net.draneria.ui.billboard;

import android.os.Bundle;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 告示牌
 */
@EActivity(R.layout.main_content)
public class BillboardAct extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initBbaViews() {

        setTitle("浏览");

        // BillboardSearchDlgFrag finds this fragment by the tag "billboardListFrag"; renaming it
        // breaks search. A recreated screen keeps the one it had.
        if (getSupportFragmentManager().findFragmentByTag("billboardListFrag") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new BillboardListFrag_(), "billboardListFrag").commit();
        }
    }

}
