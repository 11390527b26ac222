/*
 * Connects ChatImageItemView to its inflated layout. Each constructor runs init_, which makes this
 * instance's notifier the current one just long enough to register itself as a view-changed
 * listener. The first onFinishInflate call then fires onViewChanged. That method looks up the base
 * class's time and avatar views and the content image by id. The layout must already be inflated
 * into the instance by then, as ChatBaseItemView.build arranges.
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

public final class ChatImageItemView_ extends ChatImageItemView implements
		HasViews, OnViewChangedListener {

	/**
	 * Keeps the view lookup to a single run even if onFinishInflate is called more than once.
	 */
	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ChatImageItemView_(Context context) {
		super(context);
		init_();
	}

	public ChatImageItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public ChatImageItemView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static ChatImageItemView build(Context context) {
		ChatImageItemView_ instance = new ChatImageItemView_(context);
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
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static ChatImageItemView build(Context context, AttributeSet attrs) {
		ChatImageItemView_ instance = new ChatImageItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static ChatImageItemView build(Context context, AttributeSet attrs,
			int defStyle) {
		ChatImageItemView_ instance = new ChatImageItemView_(context, attrs,
				defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// findViewById yields null for ids missing from the layout. The layout must contain the
		// time views, because the base bind uses them without a check, while a missing avatar is
		// tolerated.
		tvSendTime = ((TextView) hasViews.findViewById(R.id.tv_sendtime));
		llSendTime = ((LinearLayout) hasViews.findViewById(R.id.llSendTime));
		ivIcon = ((ImageView) hasViews.findViewById(R.id.iv_userhead));
		ivChatContent = ((ImageView) hasViews
				.findViewById(R.id.iv_chatcontent));
	}

}
