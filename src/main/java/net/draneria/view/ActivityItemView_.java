/*
 * Builds the activity row for real. Each constructor loads the three icons and registers this view
 * as a listener on its own notifier. onFinishInflate then inflates activity_item into this view
 * once and fires the notifier, and onViewChanged copies the child views found by id into the
 * inherited fields. Code that creates the row uses build(...), which calls onFinishInflate itself.
 * When the row is inflated from XML, the framework makes that call instead.
 */
package net.draneria.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.draneria.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityItemView_ extends ActivityItemView implements
		HasViews, OnViewChangedListener {

	/**
	 * Set on the first onFinishInflate so that a second call does not inflate the layout again and
	 * add duplicate children.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public ActivityItemView_(Context context) {
		super(context);
		init_();
	}

	public ActivityItemView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * Construction alone leaves the child fields null; calling onFinishInflate here inflates the
	 * layout and binds the views, so the returned row is ready for bind.
	 */
	public static ActivityItemView build(Context context) {
		ActivityItemView_ instance = new ActivityItemView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.activity_item, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		// Runs on every call, repeat calls included, so RelativeLayout's own finishing step is
		// never skipped.
		super.onFinishInflate();
	}

	private void init_() {
		// The listener registers with whichever notifier is current, so this view's notifier is
		// swapped in first and the previous one is put back afterwards, leaving other views under
		// construction unaffected. Registration has to happen before inflation, or
		// notifyViewChanged would reach no listener and the fields would stay null.
		OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		Resources resources_ = this.getContext().getResources();
		icTime = resources_.getDrawable(R.drawable.ic_time);
		icCost = resources_.getDrawable(R.drawable.ic_cost);
		icLocation = resources_.getDrawable(R.drawable.ic_location);
		OnViewChangedNotifier.replaceNotifier(previousNotifier_);
	}

	public static ActivityItemView build(Context context, AttributeSet attrs) {
		ActivityItemView_ instance = new ActivityItemView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// If the layout lacks one of these ids, findViewById returns null and the later bind fails
		// with a NullPointerException.
		textView3 = (TextView) hasViews.findViewById(R.id.textView3);
		imageView1 = (ImageView) hasViews.findViewById(R.id.imageView1);
		textView4 = (TextView) hasViews.findViewById(R.id.textView4);
		textView2 = (TextView) hasViews.findViewById(R.id.textView2);
		textView1 = (TextView) hasViews.findViewById(R.id.textView1);
	}

}
