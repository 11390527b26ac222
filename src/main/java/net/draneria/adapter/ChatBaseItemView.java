package net.draneria.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import net.draneria.R;
import net.draneria.base.BindableLayout;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.model.member.Result;
import net.draneria.ui.member.ChatAct;
import net.draneria.ui.member.MemberDetailAct_;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Base class of the chatting item
 * 
 */
@EViewGroup
public abstract class ChatBaseItemView extends BindableLayout<ChatMsgEntity> {

	private static final String TAG = ChatBaseItemView.class.getSimpleName();
	/**
	 * The icon
	 */
	@ViewById(R.id.iv_userhead)
	ImageView ivIcon;

	/**
	 * Display the user send-time
	 */
	@ViewById(R.id.tv_sendtime)
	TextView tvSendTime;
	/**
	 * Wraps the send-time header so the whole header can be hidden.
	 */
	@ViewById(R.id.llSendTime)
	LinearLayout llSendTime;

	public ChatBaseItemView(Context context) {
		super(context);
	}

	public ChatBaseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatBaseItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Factory method to build a new view of the same class
	 * 
	 * @param context
	 *            the View context
	 * @param isComMsg
	 *            whether the message is an incoming one
	 * @param clazz
	 *            the class to be created
	 * @return return the view
	 * @throws NoSuchMethodException
	 *             no such method exception
	 * @throws java.lang.InstantiationException
	 *             instantiation exception
	 * @throws java.lang.IllegalAccessException
	 *             illegal access exception
	 * @throws IllegalArgumentException
	 *             illegal argument exception
	 * @throws java.lang.reflect.InvocationTargetException
	 *             invocation target exception
	 */
	public static <T extends ChatBaseItemView> ChatBaseItemView build(
			Context context, boolean isComMsg, Class<T> clazz)
			throws NoSuchMethodException, InstantiationException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		// Needs a public one-argument Context constructor; the generated subclasses supply it.
		Constructor<T> constructor = clazz.getConstructor(Context.class);
		constructor.setAccessible(true);
		ChatBaseItemView instance = constructor.newInstance(context);
		// The layout is picked once, by direction, at creation. Children are added to the instance
		// itself, and only then does onFinishInflate look up the views.
		inflate(context, instance.getLayoutResource(isComMsg), instance);
		instance.onFinishInflate();
		return instance;
	}

	/**
	 * Return the layoutResource according to the {@code comMsg} argument
	 * 
	 * @param isComMsg
	 *            whether the message is an incoming one
	 * @return return the R.Layout. id
	 */
	public abstract int getLayoutResource(boolean isComMsg);

	@Override
	public void bind(final ChatMsgEntity m) {
		// Example: previous message at 10:00:00, this one at 10:04:59 hides the header; at
		// 10:05:00 it shows. The adapter must set tag_second for every row after the first, or the
		// unboxing throws.
		if (getPosition() > 0) {// 每隔5分钟显示一次时间，减少时间显示
			long t = (Long) getTag(R.id.tag_second);
			if (m.getDate().getTime() - t >= 5 * 60000) {
				llSendTime.setVisibility(View.VISIBLE);
				tvSendTime.setText(DateUtil.getLocalDateStr(m.getDate()));
			} else {
				llSendTime.setVisibility(View.GONE);
			}
		} else {
			llSendTime.setVisibility(View.VISIBLE);
			tvSendTime.setText(DateUtil.getLocalDateStr(m.getDate()));
		}
		// Layouts without an avatar view skip the icon and profile link.
		if (null != ivIcon) {
			// The adapter sets tag_first once per view: the other party's icon for incoming rows,
			// the user's own for outgoing ones.
			final String iconUrl = (String) getTag(R.id.tag_first);
			ImageLoader.getInstance().displayImage(iconUrl, ivIcon);
			// The listener is replaced on every bind so a recycled row captures the current
			// message. Incoming rows open the sender's profile, outgoing rows the owner's.
			if (m.isComMsg()) {
				ivIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Result member = new Result();
						member.setUid(m.getSenderId());
						member.setIcon(m.getSenderIconUri());
						MemberDetailAct_.intent(getContext()).member(member)
								.from(ChatAct.TAG).start();
					}
				});
			} else {
				ivIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Result member = new Result();
						member.setUid(m.getOwnerId());
						member.setIcon(iconUrl);
						MemberDetailAct_.intent(getContext()).member(member)
								.from(ChatAct.TAG).start();
					}
				});
			}
		}
	}

}
