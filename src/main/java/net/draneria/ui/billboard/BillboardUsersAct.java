/*
 * Shows one billboard entry's title and picture above the list of members who joined it.
 * Everything comes from extras set by BillboardListFrag. members and actId are not used here:
 * BillboardUsersListFrag reads them from this activity to fill its list.
 */
package net.draneria.ui.billboard;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.draneria.R;
import net.draneria.base.BaseActionBarActivity;
import net.draneria.model.member.Result;
import net.draneria.ui.ImageViewPageAct;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 告示牌---》参加活动人
 * 
 */
@EActivity(R.layout.billboard_detail)
public class BillboardUsersAct extends BaseActionBarActivity {

    @ViewById(R.id.svBillboardDetail)
    ScrollView svBillboardDetail;

    @ViewById(R.id.tvBillboardTitle)
    TextView tvBillboardTitle;

    @ViewById(R.id.ivBillboard)
    ImageView ivBillboard;

    @Extra
    List<Result> members;

    @Extra
    String actId;

    @Extra
    String imageUrl;

    @Extra
    String imageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initBuaViews() {

        // The scroll is forced back to the top so the picture and title come first.
        svBillboardDetail.smoothScrollTo(0, 0);

        setTitle("参加活动会员");

        tvBillboardTitle.setText(imageTitle);

        ImageLoader.getInstance().displayImage(imageUrl, ivBillboard);

        // The image tap behaviour is wired with the same URL that the image was loaded from.
        ImageViewPageAct.setIvOnClickListener(ivBillboard, imageUrl);
    }
}
