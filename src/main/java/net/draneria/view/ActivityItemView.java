/*
 * Shows one activity Result as a list row: the image is handed to the shared ImageLoader, and four
 * text views get the title, a start–end time range, the address and the cost, the last three each
 * with a small leading icon. The fields marked @ViewById and @DrawableRes are empty until
 * ActivityItemView_ inflates the layout and loads the drawables, so bind may only run on an
 * instance built through that subclass.
 */
package net.draneria.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.base.IViewBinder;
import net.draneria.model.activity.Result;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

@EViewGroup(R.layout.activity_item)
public class ActivityItemView extends RelativeLayout implements
		IViewBinder<Result> {
	/**
	 * Each icon is loaded once per view in ActivityItemView_'s init and reused on every bind.
	 */
	@DrawableRes(R.drawable.ic_time)
	Drawable icTime;
	@DrawableRes(R.drawable.ic_cost)
	Drawable icCost;
	@DrawableRes(R.drawable.ic_location)
	Drawable icLocation;

	@ViewById
	ImageView imageView1;
	@ViewById
	TextView textView1;
	@ViewById
	TextView textView2;
	@ViewById
	TextView textView3;
	@ViewById
	TextView textView4;

	public ActivityItemView(Context context) {
		super(context);
	}

	public ActivityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bind(Result item) {
		ImageLoader.getInstance().displayImage(item.getImage(), imageView1);
		textView1.setText(item.getTitle());
		// Both timestamps are parsed with DateUtil.localPattern and rewritten as "MM-dd HH:mm",
		// then joined by an em dash, e.g. "03-05 14:00—03-05 16:30".
		textView2.setText(DateUtil.formatDateStr(item.getStartTime(),
				DateUtil.localPattern, "MM-dd HH:mm")
				+ "—"
				+ DateUtil.formatDateStr(item.getEndTime(),
						DateUtil.localPattern, "MM-dd HH:mm"));
		// setCompoundDrawables draws with the drawable's own bounds, which start at zero size, so
		// without this call the icon would not appear; the 20 by 20 bounds are in pixels, not dp.
		icTime.setBounds(0, 0, 20, 20);
		textView2.setCompoundDrawables(icTime, null, null, null);
		textView3.setText(item.getAddress());
		icLocation.setBounds(0, 0, 20, 20);
		textView3.setCompoundDrawables(icLocation, null, null, null);
		textView4.setText(item.getCost());
		icCost.setBounds(0, 0, 20, 20);
		textView4.setCompoundDrawables(icCost, null, null, null);
	}
}
