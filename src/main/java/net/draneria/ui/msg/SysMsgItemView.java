/*
 * Renders one system message as a list row. bind chooses the sender name, icon and body text from
 * the message type, then sets the badges from its state and note. The bound message is kept so
 * that a tap on the header icon can open the sender's profile.
 */
package net.draneria.ui.msg;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.base.IViewBinder;
import net.draneria.model.sysmsg.Result;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.msg_item)
public class SysMsgItemView extends RelativeLayout implements IViewBinder<Result> {
	/**
	 * Set by bind and read by onClickIcon, so a click is handled only for a row that has already
	 * been bound.
	 */
	Result m;
	@ViewById
	public TextView textView3;
	@ViewById
	TextView textView1;
	@ViewById
	TextView textView4;
	@ViewById
	ImageView imageView1;
	@ViewById(R.id.dotBadge)
	TextView tvDotBadge;//小红点
	@ViewById(R.id.numBadge)
	TextView tvNumBadge;//右上角数字

	public SysMsgItemView(Context context) {
		super(context);
	}

	@Click(R.id.iv_mb_header)
	void onClickIcon() {
		// Only friend-request and friend-accepted messages react to the icon; taps on every other
		// type are ignored.
		if (m.getSmtid() == MsgType.ADD_FRIEND || m.getSmtid() == MsgType.ADD_FRIEND_SUCCESS) {
			// A member is built from the applicant id, name and icon alone, enough for the detail
			// screen to open.
			net.draneria.model.member.Result member = new net.draneria.model.member.Result(m.getApplyid(), m.getUsername(), m.getIcon());
			MemberDetailAct_.intent(getContext()).member(member).start();
		}
	}

	@Override
	public void bind(Result m) {
		this.m = m;
		textView1.setText(m.getUsername());
		textView3.setText(Html.fromHtml(m.getContent()));
		// The server timestamp is reformatted to month-day hour:minute, for example "03-14 09:30".
		textView4.setText(DateUtil.formatDateStr(m.getTime(), DateUtil.remotePattern, "MM-dd HH:mm"));
		Long tid = m.getSmtid();
		// Branch order decides the result: the first match sets the icon and name. For example,
		// ADD_FRIEND_SUCCESS with apply id 0 gets the notice icon, while any other apply id falls
		// through to the last branch and loads the sender icon.
		if (m.getSmtid() == MsgType.THROW) {// 抛出
			imageView1.setImageResource(R.drawable.ic_msg_throw);
		} else if (m.getSmtid() == MsgType.PAIR || m.getSmtid() == MsgType.PAIR_ALERT) {// 匹配
			imageView1.setImageResource(R.drawable.ic_msg_pair);
			textView1.setText("服务器先生");
		} else if (MsgType.isHelpGroup(m)) {// 互助信息
			imageView1.setImageResource(R.drawable.ic_jiaoyingquan);
			textView1.setText("骄莺圈消息");
		} else if (MsgType.isHelpCheck(m)) {// 验证
			imageView1.setImageResource(R.drawable.ic_msg_jy);
		} else if ((m.getSmtid() == MsgType.NEW_USER || m.getSmtid() == MsgType.ADD_FRIEND_SUCCESS) && m.getApplyid().equals(0l)) {// 通知
			imageView1.setImageResource(R.drawable.ic_msg_jy);
		} else if (tid == MsgType.JY_ASSISTANT 
				|| tid == MsgType.MB_RIG_HI 
				|| tid == MsgType.MB_UP_ACT
				|| tid == MsgType.MB_UP_JY
				|| tid == MsgType.NO_FIND_FRIEND
				|| tid == MsgType.MB_UP_JY_PUBLISH
				|| tid == MsgType.PICTURE_CHECK_REFUSE) {
			// 助手及会员状态消息
			imageView1.setImageResource(R.drawable.ic_msg_jy);
			// For these types the server body text is replaced by a fixed line; JY_ASSISTANT and
			// MB_UP_JY_PUBLISH keep their HTML content.
			if (tid == MsgType.MB_RIG_HI) {
				textView3.setText("欢迎您成为待认证会员");
			} else if (tid == MsgType.NO_FIND_FRIEND) {
				textView3.setText("发布找朋友提醒");
			} else if (tid == MsgType.MB_UP_ACT) {
				textView3.setText("恭喜您升级为活动会员");
			} else if (tid == MsgType.MB_UP_JY) {
				textView3.setText("恭喜您升级为莺友会员");
			} else if (tid == MsgType.PICTURE_CHECK_REFUSE) {
				textView3.setText("照片未通过审核");
			}
		}  else if(m.getSmtid() == MsgType.NEW_FIND_FRIEND) {// 新发布找朋友
			textView1.setText("找朋友提示");
			imageView1.setImageResource(R.drawable.ic_msg_find_friend);
		} else { // 其他消息
			// Any other type shows the sender's icon URL, or the default icon when that URL is
			// empty.
			if (!TextUtils.isEmpty(m.getIcon()))
				ImageLoader.getInstance().displayImage(m.getIcon(), imageView1);
			else {
				imageView1.setImageResource(R.drawable.ic_msg_jy);
			}
		}

		// Badges appear only when state is "1"; any other state hides both of them.
		if (m.getState().equals("1")) {
			// Matches the same test as isHelpGroup: group rows get a count, everything else gets a
			// dot.
			if (MsgType.isHelp(m) && m.getNote() != null && m.getNote().startsWith("0")) {
				tvNumBadge.setVisibility(View.VISIBLE);
				tvDotBadge.setVisibility(View.GONE);
				// The note must be numeric, or valueOf throws. For note "05" the value is 5 and
				// the badge shows "5"; for note "0" the value is 0 and the count is hidden.
				if (Integer.valueOf(m.getNote()) == 0)
					tvNumBadge.setVisibility(View.GONE);
				else
					tvNumBadge.setText(m.getNote().substring(1));
			} else {
				tvNumBadge.setVisibility(View.GONE);
				tvDotBadge.setVisibility(View.VISIBLE);
			}
		} else {
			tvNumBadge.setVisibility(View.GONE);
			tvDotBadge.setVisibility(View.GONE);
		}
	}
}
