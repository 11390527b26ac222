/*
 * Concrete row view that inflates the item layout into itself and fills the parent's view fields
 * by id. Each constructor registers the instance with its own change notifier. The first
 * onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged to look
 * up the children. The static build methods create an instance and trigger inflation at once, for
 * code that creates the view directly rather than through a layout inflater.
 */
package net.draneria.ui.findfriend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.draneria.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindFriendItemView_ extends FindFriendItemView implements
		HasViews, OnViewChangedListener {

	/**
	 * This guard inflates the layout only once, even when build and the framework both call
	 * onFinishInflate.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public FindFriendItemView_(Context context) {
		super(context);
		init_();
	}

	public FindFriendItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * Callers must build through here, or call onFinishInflate themselves, before bind. Until then
	 * every view field is null.
	 */
	public static FindFriendItemView build(Context context) {
		FindFriendItemView_ instance = new FindFriendItemView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.find_friend_item, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// This view's notifier is swapped in only long enough to register the listener. The
		// previous one is then restored, so any enclosing registration stays intact.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static FindFriendItemView build(Context context, AttributeSet attrs) {
		FindFriendItemView_ instance = new FindFriendItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// This runs right after inflation and fills every field that bind uses.
		tvFriendTypeText = (TextView) hasViews
				.findViewById(R.id.tvFriendType);
		tvFriendConditionText = (TextView) hasViews
				.findViewById(R.id.tvFriendConditionText);
		numBadge = (TextView) hasViews.findViewById(R.id.numBadge);
		tvUsername = (TextView) hasViews.findViewById(R.id.tvUsername);
		tvTime = (TextView) hasViews.findViewById(R.id.publishTime);
		tvSelfConditionText = (TextView) hasViews
				.findViewById(R.id.tvSelfConditionText);
		imageView1 = (ImageView) hasViews.findViewById(R.id.imageView1);
	}
}
