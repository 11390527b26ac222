/*
 * Gives a ViewPager a fixed number of pages, each a new full-size, center-cropped ImageView that
 * every registered listener is asked to fill for its position. Each page is its own view and is
 * removed from the container when destroyed.
 */
package net.draneria.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * count pages, each an ImageView filled by the listeners.
 */
public class ImagePageAdapter extends PagerAdapter {
	public interface ImagePageAdapterListener {
		void dispalyImage(ImageView banner, int position);
	}

	private final Context context;
	private final int count;
	/**
	 * Called in order of registration; with none registered the pages stay empty.
	 */
	private final List<ImagePageAdapterListener> listeners = new ArrayList<ImagePageAdapterListener>();

	public ImagePageAdapter(Context context, int count) {
		this.context = context;
		this.count = count;
	}

	public void addImagePageAdapterListener(ImagePageAdapterListener listener) {
		listeners.add(listener);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the ImageView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		for (ImagePageAdapterListener listener : listeners) {
			listener.dispalyImage(imageView, position);
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view is enough, as nothing else is kept per page.
		container.removeView((View) object);
	}
}
