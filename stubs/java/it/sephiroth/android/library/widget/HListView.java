// Stand-in for HListView (it.sephiroth.android.library.widget): a horizontal list of a ListAdapter's
// views in a HorizontalScrollView, rebuilt whenever the adapter's data changes.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends HorizontalScrollView implements AdapterView<ListAdapter> {

	private final LinearLayout mItems;
	/** View type of each child of mItems, so a child is only reused for an item of its type. */
	private final List<Integer> mTypes = new ArrayList<Integer>();
	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	private final View.OnClickListener mChildClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = mItems.indexOfChild(v);
			if (position < 0 || mAdapter == null || position >= mAdapter.getCount()
					|| !mAdapter.isEnabled(position) || mOnItemClickListener == null) {
				return;
			}
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(HListView.this, v, position, mAdapter.getItemId(position));
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.HORIZONTAL);
		addView(mItems, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public Object getItemAtPosition(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return null;
		}
		return mAdapter.getItem(position);
	}

	/** Scrolls, once laid out, just far enough that the item at position is fully in view. */
	public void smoothScrollToPosition(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				if (position < 0 || position >= mItems.getChildCount()) {
					return;
				}
				View child = mItems.getChildAt(position);
				int left = mItems.getLeft() + child.getLeft();
				int right = mItems.getLeft() + child.getRight();
				int viewLeft = getScrollX() + getPaddingLeft();
				int viewRight = getScrollX() + getWidth() - getPaddingRight();
				if (left < viewLeft) {
					smoothScrollTo(left - getPaddingLeft(), 0);
				} else if (right > viewRight) {
					smoothScrollTo(right - getWidth() + getPaddingRight(), 0);
				}
			}
		});
	}

	/**
	 * Builds a view for every adapter item and keeps them all as children, unlike HListView, which
	 * creates only the visible items and recycles the rest.
	 */
	private void rebuild() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			View old = i < mItems.getChildCount() ? mItems.getChildAt(i) : null;
			View convert = (old != null && type >= 0 && type == mTypes.get(i)) ? old : null;
			View view = mAdapter.getView(i, convert, mItems);
			if (view != old) {
				if (old != null) {
					mItems.removeViewAt(i);
					mTypes.remove(i);
				}
				ViewParent parent = view.getParent();
				if (parent == mItems) {
					int at = mItems.indexOfChild(view);
					mItems.removeViewAt(at);
					mTypes.remove(at);
				} else if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view);
				}
				mItems.addView(view, i);
				mTypes.add(i, type);
			} else {
				mTypes.set(i, type);
			}
			// Item clicks come from a click listener set on each item view, which replaces any
			// listener the adapter set, whereas HListView detects item clicks from touches on the
			// list itself.
			view.setOnClickListener(mChildClick);
		}
		while (mItems.getChildCount() > count) {
			mItems.removeViewAt(count);
			mTypes.remove(count);
		}
	}
}
