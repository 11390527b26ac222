/*
 * Wires ChatActItemView to its layout. Each constructor runs init_, which registers this object
 * for the view-changed callback and loads the three row icons from resources. The first
 * onFinishInflate call fires that callback. onViewChanged then looks up every view field of this
 * class and of ChatBaseItemView by id and attaches the card's click handler. View lookup therefore
 * needs the layout to be inflated into the instance before onFinishInflate runs, which
 * ChatBaseItemView.build does.
 */
package net.draneria.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.draneria.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatActItemView_ extends ChatActItemView implements
		HasViews, OnViewChangedListener {

	/**
	 * Guards the lookup so that it runs once per instance, even when onFinishInflate is called
	 * both by a build method and by the framework.
	 */
	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ChatActItemView_(Context context) {
		super(context);
		init_();
	}

	public ChatActItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public ChatActItemView_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static ChatActItemView build(Context context) {
		ChatActItemView_ instance = new ChatActItemView_(context);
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
		// Registration goes to whichever notifier is current. This instance's notifier is
		// therefore swapped in around the call, and the previous one is restored afterwards, so
		// other views keep theirs.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		Resources resources_ = getContext().getResources();
		// The icons are loaded here, before any layout exists, so bind can size and attach them.
		icCost = resources_.getDrawable(R.drawable.ic_cost);
		icLocation = resources_.getDrawable(R.drawable.ic_location);
		icTime = resources_.getDrawable(R.drawable.ic_time);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static ChatActItemView build(Context context, AttributeSet attrs) {
		ChatActItemView_ instance = new ChatActItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static ChatActItemView build(Context context, AttributeSet attrs,
			int defStyle) {
		ChatActItemView_ instance = new ChatActItemView_(context, attrs,
				defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		llSendTime = ((LinearLayout) hasViews.findViewById(R.id.llSendTime));
		ivIcon = ((ImageView) hasViews.findViewById(R.id.iv_userhead));
		tvSendTime = ((TextView) hasViews.findViewById(R.id.tv_sendtime));
		textView1 = ((TextView) hasViews.findViewById(R.id.textView1));
		textView3 = ((TextView) hasViews.findViewById(R.id.textView3));
		textView2 = ((TextView) hasViews.findViewById(R.id.textView2));
		imageView1 = ((ImageView) hasViews.findViewById(R.id.imageView1));
		llChatMsgAct = ((LinearLayout) hasViews.findViewById(R.id.llChatMsgAct));
		textView4 = ((TextView) hasViews.findViewById(R.id.textView4));
		// The click listener is attached only when the card exists in the inflated layout; its
		// handler goes through goAct.
		View view_llChatMsgAct = hasViews.findViewById(R.id.llChatMsgAct);
		if (view_llChatMsgAct != null) {
			view_llChatMsgAct.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					goAct();
				}
			});
		}
	}

}
