/*
 * Completes MemberListItemView by inflating member_list_item into itself and filling its six child
 * fields. The constructor registers the view on its own notifier. The first onFinishInflate
 * inflates the layout and fires the notifier, and onViewChanged looks each child up by id.
 * build(context) creates the view and finishes inflation in one step for use from code.
 */
package net.draneria.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import net.draneria.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MemberListItemView_ extends MemberListItemView implements HasViews, OnViewChangedListener {
    /**
     * Stops repeated onFinishInflate calls from inflating the layout more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MemberListItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * The only constructor takes just a Context, so this view is meant to be created from code;
     * calling onFinishInflate here is what inflates and binds it.
     */
    public static MemberListItemView build(Context context) {
        MemberListItemView_ instance = new MemberListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The layout is inflated before the notifier fires, so the children exist when
        // onViewChanged searches for them.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.member_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in so the registration attaches to it, then the previous
        // notifier is restored for any other views being built.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is taken by id from the inflated layout; an id absent from member_list_item
        // would leave its field null for bind.
        textView1 = (TextView) hasViews.findViewById(R.id.textView1);
        imageView1 = (ImageView) hasViews.findViewById(R.id.imageView1);
        textView4 = (TextView) hasViews.findViewById(R.id.textView4);
        textView5 = (TextView) hasViews.findViewById(R.id.textView5);
        badge = (TextView) hasViews.findViewById(R.id.badge);
        textView3 = (TextView) hasViews.findViewById(R.id.textView3);
    }

}
