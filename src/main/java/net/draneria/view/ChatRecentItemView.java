/*
 * Shows one recent chat conversation as a row: the sender's name, the last message text, an unread
 * count, a local date string and the sender's icon loaded through the shared ImageLoader. The
 * @ViewById fields must be filled before bind is called.
 */
package net.draneria.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.draneria.R;
import net.draneria.base.IViewBinder;
import net.draneria.model.chat.ChatRecentItem;
import net.draneria.util.DateUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.chat_recent_item)
public class ChatRecentItemView extends RelativeLayout implements
		IViewBinder<ChatRecentItem> {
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

	public ChatRecentItemView(Context context) {
		super(context);
	}

	@Override
	public void bind(ChatRecentItem item) {
		textView1.setText(item.getSenderUserName());
		textView3.setText(item.getText());
		// A count of 0 hides the badge; any other count shows it as text, e.g. 3 becomes "3".
		// VISIBLE is set again explicitly so that a view rebound after a zero count shows its
		// badge once more.
		if (item.getNum() == 0)
			textView2.setVisibility(View.GONE);
		else {
			textView2.setVisibility(View.VISIBLE);
			textView2.setText(String.valueOf(item.getNum()));
		}
		textView4.setText(DateUtil.getLocalDateStr(item.getDate()));
		ImageLoader.getInstance().displayImage(item.getSenderIconUri(),
				imageView1);
	}
}
