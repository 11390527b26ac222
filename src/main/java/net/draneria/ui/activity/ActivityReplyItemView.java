/*
 * Binds one reply to a row: the avatar, a colored title naming the author and, when the reply
 * targets someone, that person, then a formatted time and the text. The bound reply is kept so
 * that tapping the avatar can open the author's member detail screen.
 */
package net.draneria.ui.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.base.IViewBinder;
import net.draneria.model.ActivityReply;
import net.draneria.model.member.Result;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.help_reply_item)
public class ActivityReplyItemView extends RelativeLayout implements
		IViewBinder<ActivityReply> {

	ActivityReply m;
	
	@ViewById
	ImageView imageView1;
	@ViewById
	TextView textView1;
	@ViewById
	TextView textView2;
	@ViewById
	TextView textView3;
	
	public ActivityReplyItemView(Context context) {
		super(context);
	}

	@Override
	public void bind(ActivityReply m) {
		this.m = m;
		ImageLoader.getInstance().displayImage(m.getIcon(),imageView1);
		// A null username becomes empty so the span offsets below stay within the title.
		String username = (m.getUsername() == null) ? "" : m.getUsername();
		String title = username;
		SpannableString spanTitle ;
		if(m.getToUid() != null) {
			title += (" 回复 " + m.getToUsername());
			spanTitle = new SpannableString(title);
			// The start skips the author name plus the four characters of the reply separator. For
			// example, author "Ann" and target "Bo" give a 9-character title whose span from 7 to
			// 9 colors "Bo".
			spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cornflowerblue)),
					username.length() + 4, title.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			spanTitle = new SpannableString(title);
		}
				// In both cases the author name is colored from 0 to its length, which is an empty
				// span when there is no username.
				spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cornflowerblue)),
				0, username.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView1.setText(spanTitle);
		textView2.setText(DateUtil.formatDateStr(m.getTime(), DateUtil.localPattern, "MM-dd HH:mm"));
		textView3.setText(m.getContent());
	}
	
	@Click(R.id.imageView1)
	void onClickIcon() {
		// Only the icon, uid and username are copied into the member object passed to the detail
		// screen.
		Result member = new Result();
		member.setIcon(m.getIcon());
		member.setUid(m.getUid());
		member.setUsername(m.getUsername());
		MemberDetailAct_.intent(getContext()).member(member).start();
	}

}
