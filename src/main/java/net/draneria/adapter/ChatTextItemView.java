/*
 * Supplies the chat row for plain text messages: getLayoutResource picks a left or right layout by
 * the message flag, and bind fills the shared row parts through the base class, then shows the
 * message text as spans sized to the text view's font.
 */
package net.draneria.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.model.chat.ChatMsgEntity;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ChatTextItemView extends ChatBaseItemView {
	@ViewById(R.id.tv_chatcontent)
	TextView tvChatContent;

	public ChatTextItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChatTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatTextItemView(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResource(boolean isComMsg) {
		return isComMsg ? R.layout.chatting_item_msg_text_left
				: R.layout.chatting_item_msg_text_right;
	}

	@Override
	public void bind(ChatMsgEntity m) {
		super.bind(m);
		((Activity)getContext()).registerForContextMenu(tvChatContent);
		// Tags the text view with the row position, so code that only receives this view can tell
		// which row it belongs to.
		tvChatContent.setTag(getPosition());
		tvChatContent
				.setText(
						ChatMsgViewAdapter.convertNormalStringToSpannableString(
								m.getText(), getContext(),
								tvChatContent.getTextSize()),
						TextView.BufferType.SPANNABLE);
	}

}
