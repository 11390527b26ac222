/*
 * Shows one member in a list: the username, a summary line of gender, age, constellation and
 * level, the last active time, an offline-style marker, the icon and a "New" badge. bind works out
 * the age and formats the last time, switching between a time-only and a date-only form depending
 * on whether that time falls after the start of the current day.
 */
package net.draneria.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

import net.draneria.R;
import net.draneria.base.IViewBinder;
import net.draneria.model.member.Result;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.member_list_item)
public class MemberListItemView extends RelativeLayout implements
		IViewBinder<Result> {
	@ViewById
	ImageView imageView1;
	@ViewById
	TextView textView1;
	@ViewById
	public TextView textView3;
	@ViewById
	TextView textView4;
	@ViewById
	TextView textView5;
	@ViewById(R.id.badge)
	TextView badge;

	/**
	 * Midnight of the local day, computed on the first bind and reused by later binds of this
	 * view.
	 */
	Date today;

	public MemberListItemView(Context context) {
		super(context);
	}

	@Override
	public void bind(Result item) {
		textView1.setText(item.getUsername());
		// Inputs such as gender "M", age 25, "Leo" and level 3 give "M·25·Leo·3"; when getAge
		// returns -1, the age slot is left empty, giving "M··Leo·3".
		int age = DateUtil.getAge("yyyy-MM-dd", item.getBirthday());
		textView3.setText(String.valueOf(item.getGender()) + "·"
				+ (age != -1 ? String.valueOf(age) : "") + "·"
				+ item.getConstellation() + "·" + item.getLevel());
		if (today == null) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			today = calendar.getTime();
		}
		Date lastTime = DateUtil.parse(item.getLastTime());
		// A last time after midnight today shows as "HH:mm:ss", an earlier one as "yyyy-MM-dd".
		// textView5 is visible only when no last time could be parsed, and textView4 is then
		// cleared.
		if (lastTime != null) {
			if (lastTime.after(today))
				textView4.setText(DateUtil.getDateStr(lastTime, "HH:mm:ss"));
			else
				textView4.setText(DateUtil.getDateStr(lastTime, "yyyy-MM-dd"));
			textView5.setVisibility(View.GONE);
		} else {
			textView4.setText("");
			textView5.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance()
				.displayImage(item.getIcon(), imageView1);

		// Only the exact string "1" shows the badge, and putting the literal first means a null
		// value simply hides it.
		if ("1".equals(item.getIsNew())) {
			badge.setVisibility(View.VISIBLE);
			badge.setText("New");
		} else {
			badge.setVisibility(View.GONE);
		}
	}
}
