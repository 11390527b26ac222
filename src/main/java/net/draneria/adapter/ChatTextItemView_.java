/*
 * Binds the child views of ChatTextItemView: each constructor registers the instance with its own
 * OnViewChangedNotifier, and the first onFinishInflate fires that notifier, which calls
 * onViewChanged to look up the row's child views by id. The static build methods construct an
 * instance and call onFinishInflate straight away, so the fields are set before the caller gets
 * the view.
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

public final class ChatTextItemView_ extends ChatTextItemView implements HasViews, OnViewChangedListener {

    /**
     * Makes the view lookup run once, even when onFinishInflate is called both by build and later
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChatTextItemView_(Context context) {
        super(context);
        init_();
    }

    public ChatTextItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatTextItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ChatTextItemView build(Context context) {
        ChatTextItemView_ instance_ = new ChatTextItemView_(context);
        instance_.onFinishInflate();
        return instance_;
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
        // Swaps in this instance's notifier so the static registration below attaches to it, then
        // restores the previous notifier so any outer view being set up keeps its own.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static ChatTextItemView build(Context context, AttributeSet attrs) {
        ChatTextItemView_ instance_ = new ChatTextItemView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static ChatTextItemView build(Context context, AttributeSet attrs, int defStyle) {
        ChatTextItemView_ instance_ = new ChatTextItemView_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The first three fields are inherited from the base item view; findViewById returns null
        // for any id missing from the inflated layout.
        ivIcon = ((ImageView) hasViews.findViewById(R.id.iv_userhead));
        llSendTime = ((LinearLayout) hasViews.findViewById(R.id.llSendTime));
        tvSendTime = ((TextView) hasViews.findViewById(R.id.tv_sendtime));
        tvChatContent = ((TextView) hasViews.findViewById(R.id.tv_chatcontent));
    }

}
