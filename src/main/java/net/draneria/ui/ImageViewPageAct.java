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
public class ImageViewPageAct extends FragmentActivity {

    FuXieViewPager mPager;
    CirclePageIndicator mIndicator;

    @Extra
    int index;

    @Extra
    List<String> uris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_circles);

        // One page per URI, in list order, with the position as each page's title.
        int size = uris.size();
        Fragment[] subFrags = new Fragment[size];
        String[] subTitles = new String[size];
        for (int i = 0; i < size; i++) {
            ImageFrag imageFrag = ImageFrag.newInstance(uris.get(i));
            subFrags[i] = imageFrag;
            subTitles[i] = String.valueOf(i);
        }
        PagerAdapter mAdapter = new PagerAdapter(getSupportFragmentManager(), subFrags,
                subTitles);

        // The shared simple_circles layout must hold a FuXieViewPager under R.id.pager for this
        // cast to succeed.
        mPager = (FuXieViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        
        mIndicator.setCurrentItem(index);

        mIndicator.setCurrentItem(index);
        // A single image needs no page dots, so the indicator is hidden.
        if (uris.size() == 1) {
            mIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any click listener already on iv and returns iv for chaining. The list is captured
     * by reference, so changes made to it before a click show up in the gallery that click opens.
     */
    public static ImageView setIvOnClickListener(final ImageView iv,
            final List<String> uris, final int index) {
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageViewPageAct_.intent(iv.getContext()).uris(uris).index(index)
                        .start();
            }
        });
        return iv;
    }

    public static ImageView setIvOnClickListener(final ImageView iv,
            final String uri) {
        // Wraps the one URI in a single-element list opened at position 0.
        List<String> uris = new ArrayList<String>();
        uris.add(uri);
        return setIvOnClickListener(iv, uris, 0);
    }

    /**
     * The URI lives in the arguments so a recreated fragment still knows what to show. onCreate
     * copies it into the field before onCreateView uses it.
     */
    public static class ImageFrag extends Fragment {

        public static ImageFrag newInstance(String uri) {
            ImageFrag imageFrag = new ImageFrag();
            Bundle args = new Bundle(1);
            args.putString("uri", uri);
            imageFrag.setArguments(args);
            return imageFrag;
        }

        PhotoView mImageView;

        String uri;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            uri = getArguments().getString("uri");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_look_image, container,
                    false);
            initView(view, inflater);
            return view;
        }

        private void initView(final View parent, LayoutInflater inflater) {
            mImageView = (PhotoView) parent.findViewById(R.id.iv_photo);
            if (uri.startsWith("drawable://")) {
                mImageView
                        .setImageResource(Integer.valueOf(uri.substring(uri.lastIndexOf("/") + 1)));
            } else {
                ImageLoader.getInstance().displayImage(uri, mImageView);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rc = false;
        try {
            rc = super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            // swallow touch errors and report the event as unhandled
            ex.printStackTrace();
        }
        return rc;
    }
}
