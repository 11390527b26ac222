/*
 * Draws one billboard row: the time and title, a picture, and a single row of participant icons.
 * The icon row is capped at num, a count worked out once from the screen width. bind rebuilds the
 * icons on every call.
 */
package net.draneria.ui.billboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.base.IViewBinder;
import net.draneria.base.SystemInfo;
import net.draneria.model.billboard.Result;
import net.draneria.util.DimenConvert;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 *
 * 告示牌条目
 */
@EViewGroup(R.layout.billboard_item)
public class BillboardItemView extends RelativeLayout implements IViewBinder<Result> {

    /**
     * Shared by all instances. It is set by the first constructor that finds it zero, and later
     * width changes never update it.
     */
    static int num = 0;

    @ViewById(R.id.tvBillboardTitle)
    TextView tvTitle;

    @ViewById(R.id.ivBillboard)
    ImageView ivBillboard;

    @ViewById(R.id.llJoinUsers)
    LinearLayout llJoinUsers;


    public BillboardItemView(Context context) {
        super(context);

        // number of member icons that fit into one row
        if (num == 0) {
            // For example, with a width of 1080 and dip2px(34) returning 102, num = (1080 - 21) /
            // 102 = 10 icons. Integer division drops the remainder.
            num = (SystemInfo.getInstatnce().width - 16 - 5) / DimenConvert.dip2px(getContext(), 34.0F);
        }
    }

    @Override
    public void bind(Result m) {

        tvTitle.setText(m.getTime() + " " + m.getTitle());

        ImageLoader.getInstance().displayImage(m.getPicture(), ivBillboard);

        // A view can be bound more than once, so old icons are cleared first; otherwise they would
        // pile up.
        llJoinUsers.removeAllViews();

        // A null or empty user list hides the row entirely.
        if (m.getUsers() == null || m.getUsers().size() == 0) {
            llJoinUsers.setVisibility(View.GONE);

        } else {
            llJoinUsers.setVisibility(View.VISIBLE);

            for (int i = 0; i < m.getUsers().size(); i++) {

                // Only the first num users get icons: with num 10, indices 0 to 9 are drawn and
                // the rest are skipped.
                if (i > num - 1) {
                    break;
                }

                net.draneria.model.member.Result member = m.getUsers().get(i);

                ImageView iv = new ImageView(getContext());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenConvert.dip2px(getContext(), 30.0F), DimenConvert.dip2px(getContext(), 30.0F));
                // setMargins takes raw pixels, unlike the 30dp size above, which is converted.
                lp.setMargins(3, 2, 0, 2);

                iv.setLayoutParams(lp);

                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                llJoinUsers.addView(iv);

                ImageLoader.getInstance().displayImage(member.getIcon(), iv);
            }
        }

    }

}
