/*
 * Binds one member to a chooser row: name, a summary line, a distance label, the avatar loaded
 * through Universal Image Loader, and a checkbox. The checkbox mirrors the member's checked flag,
 * so an adapter refresh after a toggle redraws the box.
 */
package net.draneria.ui.member.chooser;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.base.IViewBinder;
import net.draneria.model.member.Result;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.member_choosing_item)
public class MemberListItemView extends RelativeLayout implements
        IViewBinder<Result> {
    @ViewById
    CheckBox checkBox1;
    @ViewById
    ImageView imageView1;
    @ViewById
    TextView textView1;
    @ViewById
    public TextView textView3;
    @ViewById
    TextView textView4;

    public MemberListItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(Result m) {
        textView1.setText(m.getUsername());

        // Age is computed from the birthday string, which is parsed with the pattern yyyy-MM-dd.
        int age = DateUtil.getAge("yyyy-MM-dd", m.getBirthday());
        // The summary joins gender, age, constellation and level with a middle dot.
        textView3.setText(m.getGender() + "·" + age + "·" + m.getConstellation() + "·" + m.getLevel());
        textView4.setText("5km");
        ImageLoader.getInstance().displayImage(m.getIcon(), imageView1);
        checkBox1.setChecked(m.isChecked());
    }
}
