/*
 * Renders one help reply row: an avatar, a title naming the replier and, when set, the user
 * replied to, a formatted time and the reply body. bind stores the model so that an avatar click
 * can build a member model from it and open that member's detail screen.
 */
package net.draneria.ui.help;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.adapter.ChatMsgViewAdapter;
import net.draneria.base.IViewBinder;
import net.draneria.model.help.reply.Result;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.help_reply_item)
public class HelpReplyItemView extends RelativeLayout implements
		IViewBinder<Result> {

	@ViewById
	ImageView imageView1;

	@ViewById
	TextView textView1;

	@ViewById
	TextView textView2;

	@ViewById
	TextView textView3;
	Context mContext;

	public HelpReplyItemView(Context context) {
		super(context);
		mContext = context;
	}

	Result m;

	@Override
	public void bind(Result model) {
		this.m = model;

		ImageLoader.getInstance().displayImage(model.getIcon(), imageView1);

		// A null username becomes empty so the length-based span offsets stay valid; the highlight
		// then covers nothing.
		String username = model.getUsername() == null ? "" : model.getUsername();
		String title = username;
		SpannableString spanTitle;
		// The reply target is highlighted from the end of the username plus the four-character
		// separator. For username "abc", the title "abc 回复 xyz" is colored from index 7 to the
		// end.
		if (model.getToUid() != null) {
			title += " 回复 " + model.getToUsername();
			spanTitle = new SpannableString(title);
			spanTitle
					.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.jiaoyinglan)),
							4 + username.length(),
							title.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			spanTitle = new SpannableString(title);
		}

		spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.jiaoyinglan)), 0,
				username.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		textView1.setText(spanTitle);
		// The time is reparsed from DateUtil.localPattern into month-day hour:minute.
		textView2
				.setText(DateUtil.formatDateStr(model.getTime(),
						DateUtil.localPattern, "MM-dd HH:mm"));
		// The body goes through the chat adapter's converter, sized to this view's text size.
		textView3.setText(ChatMsgViewAdapter.convertNormalStringToSpannableString(
				model.getMutualhelp(), mContext, textView3.getTextSize()));
	}

	@Click(R.id.imageView1)
	void onClickIcon(){
		
		// Only icon, uid and username are copied from the reply into the member passed to the
		// detail screen.
		net.draneria.model.member.Result member = new net.draneria.model.member.Result();
		member.setIcon(m.getIcon());
		member.setUid(m.getUid());
		member.setUsername(m.getUsername());
		
		MemberDetailAct_.intent(getContext()).member(member).start();
	}
}
