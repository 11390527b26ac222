package net.draneria.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager of banner images that moves to the next page every INTERVAL ms while auto scroll
 * is on, back to the first after the last, and waits while a finger is down.
 */
public class BannerView extends ViewPager {
	private static final long INTERVAL = 4000;

	private boolean autoScroll;
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerAdapter(ImagePageAdapter adapter) {
		setAdapter(adapter);
	}

	public void startAutoScroll() {
		autoScroll = true;
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, INTERVAL);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(scrollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				removeCallbacks(scrollTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				removeCallbacks(scrollTask);
				postDelayed(scrollTask, INTERVAL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
