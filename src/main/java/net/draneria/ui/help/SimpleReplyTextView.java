/*
 * Builds one reply line as a TextView: the replier's name, then optionally 回复 and the target's
 * name, then a colon and the reply text, with both names colored. The static build factory sets
 * the item, position, text and styling, and ReplyTvClickListener hands clicks back as the typed
 * view so callers can read getItem and getPosition.
 */
package net.draneria.ui.help;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import net.draneria.R;
import net.draneria.adapter.ChatMsgViewAdapter;
import net.draneria.model.help.reply.Result;

/**
 * 回复列表显示的简单回复文字框
 */
public class SimpleReplyTextView extends TextView {

	private Result item;
	private int position;

	/**
	 * The cast means this listener must only be set on SimpleReplyTextView instances; any other
	 * view gives a ClassCastException.
	 */
	public abstract static class ReplyTvClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			OnClick((SimpleReplyTextView)v);
		}
		public abstract void OnClick(SimpleReplyTextView v);
	}
	
	public SimpleReplyTextView(Context context) {
		super(context);
	}

	public Result getItem() {
		return item;
	}

	public int getPosition() {
		return position;
	}

	static SimpleReplyTextView build(Context context, Result item,
			int position) {
		SimpleReplyTextView srtv = new SimpleReplyTextView(context);
		srtv.position = position;
		srtv.item = item;

		SpannableStringBuilder sAll = new SpannableStringBuilder();

		// A null name becomes an empty string, so the span covers zero characters.
		String username = item.getUsername() == null ? "" : item.getUsername();
		SpannableString sUsername = new SpannableString(username);
		sUsername.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.jiaoyinglan)), 0,username.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sAll.append(sUsername);

		// The 回复 part is added only when a target uid exists.
		if (item.getToUid() != null) {
			sAll.append("回复");
			String toUsername = item.getToUsername() == null ? "" : item
					.getToUsername();
			SpannableString sToUsername = new SpannableString(toUsername);
			sToUsername.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.jiaoyinglan)), 0,
					toUsername.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sAll.append(sToUsername);
		}

		sAll.append(":");
		sAll.append(ChatMsgViewAdapter.convertNormalStringToSpannableString(
				item.getMutualhelp(), context, srtv.getTextSize()));
		srtv.setText(sAll);
		
		srtv.setBackgroundResource(R.drawable.help_simple_reply_selector);
		
		srtv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		return srtv;
	}

	/**
	 * Rebuilds from the plain string, so only start to end stays colored afterwards; both indices
	 * must lie within the text or setSpan throws.
	 */
	public void highlight(int start, int end) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(this
				.getText().toString());
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.jiaoyinglan));
		spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.setText(spannable);
	}

}
