/*
 * Completes MemberChooserItem by inflating member_choosed_item into itself and wiring imageView1
 * and textView1. Each constructor registers the view on its own notifier. The first
 * onFinishInflate inflates the layout and fires the notifier, and onViewChanged then looks up the
 * two children by id. Code-created instances come from build(...), which runs onFinishInflate
 * immediately.
 */
package net.draneria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.draneria.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MemberChooserItem_ extends MemberChooserItem implements HasViews, OnViewChangedListener {
    /**
     * Guards against a second inflation, which would add the layout's children twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MemberChooserItem_(Context context) {
        super(context);
        init_();
    }

    public MemberChooserItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Returns an already inflated item whose fields are set, so bind can be called at once.
     */
    public static MemberChooserItem build(Context context) {
        MemberChooserItem_ instance = new MemberChooserItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.member_choosed_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The current static notifier is temporarily replaced with this view's own, so the
     * registration binds to this instance, and is then restored. This must precede inflation for
     * onViewChanged to run.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static MemberChooserItem build(Context context, AttributeSet attrs) {
        MemberChooserItem_ instance = new MemberChooserItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and the next bind then fails.
        textView1 = (TextView) hasViews.findViewById(R.id.textView1);
        imageView1 = (ImageView) hasViews.findViewById(R.id.imageView1);
    }

}
