package net.draneria.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that binds an item and remembers the list position it was bound at.
 */
public abstract class BindableLayout<T> extends LinearLayout implements IViewBinder<T> {
	private int position;

	public BindableLayout(Context context) {
		super(context);
	}

	public BindableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BindableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bind(T item, int position) {
		this.position = position;
		bind(item);
	}

	public int getPosition() {
		return position;
	}
}
