/*
 * Shows a full-screen, swipeable list of images, one ImageFrag page per URI in the uris extra,
 * starting at the index extra. Pages load either a drawable resource or a remote image. A circle
 * indicator marks the page and is hidden for a single image. The static helpers make an ImageView
 * open ImageViewPageAct_ with a list and start index when tapped.
 */
package net.draneria.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.draneria.R;
import net.draneria.widget.FuXieViewPager;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.WindowFeature;

import uk.co.senab.photoview.PhotoView;

@EActivity
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PubImageViewPageAct extends FragmentActivity {
	FuXieViewPager mPager;
	CirclePageIndicator mIndicator;
	@Extra
	List<String> uris;
	@Extra
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_circles_pub);
		// uris comes from the launching intent and must be non-null; an empty list gives a pager
		// with no pages.
		int size = uris.size();
		Fragment[] subFrags = new Fragment[size];
		String[] subTitles = new String[size];
		for (int i = 0; i < size; i++) {
			ImageFrag imageFrag = ImageFrag.newInstance(uris.get(i));
			subFrags[i] = imageFrag;
			subTitles[i] = String.valueOf(i);
		}
		PagerAdapter mAdapter = new PagerAdapter(getSupportFragmentManager(), subFrags, subTitles);

		mPager = (FuXieViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setCurrentItem(index);
		mIndicator.setCurrentItem(index);
		// One image needs no page dots.
		if (uris.size() == 1)
			mIndicator.setVisibility(View.GONE);
	}

	/**
	 * Returns the same view so the call can be chained; the list and index are captured when the
	 * listener is set, not when it is clicked.
	 */
	public static ImageView setIvOnClickListener(final ImageView iv, final List<String> uris, final int index) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewPageAct_.intent(iv.getContext())
						.uris(uris)
						.index(index)
						.start();
			}
		});
		return iv;
	}

	/**
	 * Wraps one URI in a single-item list starting at index 0.
	 */
	public static ImageView setIvOnClickListener(final ImageView iv, final String uri) {
		List<String> uris = new ArrayList<String>();
		uris.add(uri);
		return setIvOnClickListener(iv, uris, 0);
	}

	public static class ImageFrag extends Fragment {
		PhotoView mImageView;

		String uri;

		public static ImageFrag newInstance(String uri) {
			final ImageFrag f = new ImageFrag();

			// Keeping the URI in the arguments bundle lets the fragment read it again after
			// recreation in onCreate.
			final Bundle args = new Bundle(1);
			args.putString("uri", uri);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			uri = getArguments().getString("uri");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_look_image, container, false);
			initView(view, inflater);

			return view;
		}

		private void initView(View parent, LayoutInflater inflater) {
			mImageView = (PhotoView) parent.findViewById(R.id.iv_photo);
			if (uri.startsWith("drawable://")) {
				mImageView.setImageResource(Integer.valueOf(uri.substring(uri.lastIndexOf("/") + 1)));
			} else
				ImageLoader.getInstance().displayImage(uri, mImageView);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		try {
			// An IllegalArgumentException from touch handling is logged and the event reported as
			// unhandled instead of crashing.
			return super.onTouchEvent(me);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
