/*
 * Renders a chat message whose text is a JSON-encoded activity. bind first lets ChatBaseItemView
 * handle the time separator and avatar. It then parses the JSON into a Result and fills the image,
 * title, time range, address and cost rows, each with a small leading icon. The parsed object is
 * kept in a field so that a click on the card, routed through goAct, opens the activity detail
 * screen with it. Incoming messages use the left layout and outgoing ones the right.
 */
package net.draneria.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.model.activity.Result;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.ui.activity.ActivityDetailAct_;
import net.draneria.util.DateUtil;
import net.draneria.util.GsonHelper;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;

@EViewGroup
public class ChatActItemView extends ChatBaseItemView {

	@ViewById
	ImageView imageView1;

	@ViewById
	TextView textView1;
	@ViewById
	TextView textView3;
	@ViewById
	TextView textView2;
	@ViewById
	TextView textView4;
	@ViewById(R.id.llChatMsgAct)
	LinearLayout llChatMsgAct;

	@DrawableRes(R.drawable.ic_time)
	Drawable icTime;
	@DrawableRes(R.drawable.ic_cost)
	Drawable icCost;
	@DrawableRes(R.drawable.ic_location)
	Drawable icLocation;

	public ChatActItemView(Context context) {
		super(context);

	}

	public ChatActItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatActItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set by each bind and read by goAct, so a click opens whatever activity this reused view
	 * showed last.
	 */
	Result activity;

	@Click(R.id.llChatMsgAct)
	void goAct() {
		ActivityDetailAct_.intent(getContext()).activityItem(activity).start();
	}

	@Override
	public void bind(final ChatMsgEntity m) {
		super.bind(m);
		((Activity) getContext()).registerForContextMenu(llChatMsgAct);
		// The card's row-position tag is rewritten on every bind, because the same view is reused
		// for different rows.
		llChatMsgAct.setTag(getPosition());
		activity = GsonHelper.getGson().fromJson(m.getText(), Result.class);
		ImageLoader.getInstance().displayImage(activity.getImage(), imageView1);
		textView1.setText(activity.getTitle());
		// Both ends are reformatted from DateUtil.localPattern to MM-dd HH:mm and joined with an
		// em dash, giving a single start–end line.
		textView2.setText(DateUtil.formatDateStr(activity.getStartTime(),
				DateUtil.localPattern, "MM-dd HH:mm")
				+ "\u2014"
				+ DateUtil.formatDateStr(activity.getEndTime(),
						DateUtil.localPattern, "MM-dd HH:mm"));
		// setCompoundDrawables draws a drawable at its own bounds, so each icon gets a 20×20 pixel
		// box first; without it the icon has empty bounds and does not show.
		icTime.setBounds(0, 0, 20, 20);
		textView2.setCompoundDrawables(icTime, null, null, null);
		textView3.setText(activity.getAddress());
		icLocation.setBounds(0, 0, 20, 20);
		textView3.setCompoundDrawables(icLocation, null, null, null);
		textView4.setText(activity.getCost());
		icCost.setBounds(0, 0, 20, 20);
		textView4.setCompoundDrawables(icCost, null, null, null);
	}

	@Override
	public int getLayoutResource(boolean isComMsg) {
		return isComMsg ? R.layout.chatting_item_msg_activity_left
				: R.layout.chatting_item_msg_activity_right;
	}
}
