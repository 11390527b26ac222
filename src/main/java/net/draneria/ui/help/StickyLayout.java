package net.draneria.ui.help;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that folds away as the content is dragged up,
 * and unfolds when the content is dragged down while it gives up the touch (for a list: when it
 * is at its top). The listener is the hosting activity when it implements
 * OnGiveUpTouchEventListener.
 */
public class StickyLayout extends LinearLayout {
	public interface OnGiveUpTouchEventListener {
		boolean giveUpTouchEvent(MotionEvent event);
	}

	private final int touchSlop;
	private OnGiveUpTouchEventListener giveUpTouchEventListener;
	private View header;
	private int headerHeight = -1;
	private float downX, downY, lastY;

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		Context c = context;
		while (c instanceof ContextWrapper && !(c instanceof OnGiveUpTouchEventListener)) {
			Context base = ((ContextWrapper) c).getBaseContext();
			if (base == c) {
				break;
			}
			c = base;
		}
		if (c instanceof OnGiveUpTouchEventListener) {
			giveUpTouchEventListener = (OnGiveUpTouchEventListener) c;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerHeight < 0 && getChildCount() > 1) {
			header = getChildAt(0);
			headerHeight = header.getMeasuredHeight();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (header == null || headerHeight <= 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			lastY = downY;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
				return false;
			}
			int shown = shownHeight();
			boolean fold = dy < 0 && shown > 0;
			boolean unfold = dy > 0 && shown < headerHeight && giveUpTouchEventListener != null
					&& giveUpTouchEventListener.giveUpTouchEvent(ev);
			if (fold || unfold) {
				lastY = ev.getY();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header == null || headerHeight <= 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (ev.getY() - lastY);
			setHeaderHeight(shownHeight() + delta);
			lastY += delta;
			return true;
		default:
			return true;
		}
	}

	private int shownHeight() {
		int height = header.getLayoutParams().height;
		return height >= 0 ? height : header.getHeight();
	}

	private void setHeaderHeight(int height) {
		height = Math.max(0, Math.min(headerHeight, height));
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			header.requestLayout();
		}
	}
}
