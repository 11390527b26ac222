/*
 * Connects ChatSysItemView to its layout. The constructors register the instance as a view-changed
 * listener through init_. The first onFinishInflate call then triggers onViewChanged, which looks
 * up the avatar, the time views and the message text by id once the layout has been inflated into
 * the instance.
 */
package net.draneria.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.draneria.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatSysItemView_ extends ChatSysItemView implements
		HasViews, OnViewChangedListener {

	/**
	 * Ensures the lookup runs once, however often onFinishInflate is called.
	 */
	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ChatSysItemView_(Context context) {
		super(context);
		init_();
	}

	public ChatSysItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public ChatSysItemView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static ChatSysItemView build(Context context) {
		ChatSysItemView_ instance = new ChatSysItemView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Swaps in this instance's notifier only while registering, then restores the previous
		// one, so other views' registrations are unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static ChatSysItemView build(Context context, AttributeSet attrs) {
		ChatSysItemView_ instance = new ChatSysItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static ChatSysItemView build(Context context, AttributeSet attrs,
			int defStyle) {
		ChatSysItemView_ instance = new ChatSysItemView_(context, attrs,
				defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// If the system layout has no iv_userhead, ivIcon is null and the base bind skips the
		// avatar.
		ivIcon = (ImageView) hasViews.findViewById(R.id.iv_userhead);
		tvSendTime = (TextView) hasViews.findViewById(R.id.tv_sendtime);
		llSendTime = (LinearLayout) hasViews.findViewById(R.id.llSendTime);
		tvSys = (TextView) hasViews.findViewById(R.id.tv_content);
	}

}
