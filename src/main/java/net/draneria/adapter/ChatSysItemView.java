/*
 * Shows a system message as plain text, using one layout for both directions. The base bind runs
 * first and handles the time separator, plus the avatar when the layout has an avatar view.
 */
package net.draneria.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.model.chat.ChatMsgEntity;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ChatSysItemView extends ChatBaseItemView {

	@ViewById(R.id.tv_content)
	TextView tvSys;

	public ChatSysItemView(Context context) {
		super(context);
	}

	public ChatSysItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatSysItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getLayoutResource(boolean isComMsg) {
		return R.layout.chatting_item_msg_sys;
	}

	@Override
	public void bind(ChatMsgEntity m) {
		super.bind(m);
		tvSys.setText(m.getText());
	}

}
