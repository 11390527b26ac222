/*
 * Shows a chat message whose text is an image URL. After the base bind handles the time separator
 * and avatar, the URL is loaded into the content image. That image is also registered for a
 * context menu, tagged with its row position and given a click action through ImageViewPageAct.
 * Incoming messages use the left layout, outgoing the right.
 */
package net.draneria.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.model.chat.ChatMsgEntity;
import net.draneria.ui.ImageViewPageAct;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ChatImageItemView extends ChatBaseItemView {

	@ViewById(R.id.iv_chatcontent)
	ImageView ivChatContent;

	public ChatImageItemView(Context context) {
		super(context);

	}

	public ChatImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatImageItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getLayoutResource(boolean isComMsg) {
		return isComMsg ? R.layout.chatting_item_msg_image_left
				: R.layout.chatting_item_msg_image_right;
	}

	@Override
	public void bind(ChatMsgEntity m) {
		super.bind(m);
		((Activity) getContext()).registerForContextMenu(ivChatContent);
		ivChatContent.setTag(getPosition());
		ImageLoader.getInstance().displayImage(m.getText(), ivChatContent);
		ImageViewPageAct.setIvOnClickListener(ivChatContent, m.getText());
	}
}
