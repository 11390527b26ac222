/*
 * Adapts a list of M to an AdapterView by building each new row through a static build(Context)
 * looked up by reflection on the class named after V plus an underscore, then binding the row to
 * its item through IViewBinder.bind. The constructor looks the method up once, so a missing class
 * or method fails when the adapter is created instead of at the first row. A recycled convertView
 * is cast to V and bound again.
 */
package net.draneria.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Shows a list of M through rows of V, built by the generated V_'s static build(Context).
 * The list is kept by reference, so callers change it and call notifyDataSetChanged.
 */
public class CommonAdatpter<M, V extends ViewGroup & IViewBinder<M>> extends BaseAdapter {
	private final List<M> list;
	private final Context context;
	private final Method build;

	public CommonAdatpter(List<M> list, Context context, Class<V> viewClass) {
		this.list = list;
		this.context = context;
		try {
			// For a view class Row this looks up Row_.build(Context). getView invokes it with a
			// null receiver, so the method must be static.
			build = Class.forName(viewClass.getName() + "_").getMethod("build", Context.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("No generated class for " + viewClass.getName(), e);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No build(Context) for " + viewClass.getName(), e);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are never asked for a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public M getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items move in the list.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		V view;
		if (convertView == null) {
			try {
				view = (V) build.invoke(null, context);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Cannot build the row view", e);
			} catch (InvocationTargetException e) {
				// Rethrows the exception raised inside build rather than the reflective wrapper,
				// so the log shows the real failure.
				throw new RuntimeException("Cannot build the row view", e.getCause());
			}
		} else {
			view = (V) convertView;
		}
		// New and recycled rows are both bound, so a reused row shows the item at this position,
		// not its previous one.
		view.bind(getItem(position));
		return view;
	}
}
