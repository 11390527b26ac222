/*
 * Shows a three-page intro pager of drawable images with a circle indicator, starting at the page
 * given by the index extra. Each page is an ImageFrag2 built from one entry of the uris extra. The
 * third page adds a button that opens login and closes this activity.
 */
package net.draneria.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

import net.draneria.R;
import net.draneria.ui.login.LoginActivity_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.WindowFeature;

/**
 * 引导页
 */
@EActivity
@WindowFeature(Window.FEATURE_NO_TITLE)
public class BootImageAct extends FragmentActivity {
    ViewPager mPager;
    PageIndicator mIndicator;

    @Extra
    int index;

    @Extra
    List<String> uris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_circles);

        // The code below reads uris entries 0, 1 and 2, so the extra must carry at least three
        // URIs.
        int size = uris.size();
        Fragment[] subFrags = new Fragment[size];
        String[] subTitles = new String[size];
        for (int i = 0; i < 2; i++) {
            ImageFrag2 imageFrag = new ImageFrag2(uris.get(i));
            subFrags[i] = imageFrag;
            // Page titles are just the page positions as strings, such as "0" and "1".
            subTitles[i] = String.valueOf(i);
        }
        // the third page carries the start button
        subFrags[2] = new ImageFrag2(uris.get(2), true);
        subTitles[2] = String.valueOf(2);

        PagerAdapter mAdapter = new PagerAdapter(getSupportFragmentManager(), subFrags,
                subTitles);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // Moves the pager, through the indicator, to the requested start page.
        mIndicator.setCurrentItem(index);
    }

    /**
     * The uri and the button flag are stored in the arguments bundle, so a fragment recreated
     * through the no-argument constructor still has them.
     */
    public static class ImageFrag2 extends Fragment {

        String uri;

        boolean showBtn = false;

        public ImageFrag2() {
        }

        public ImageFrag2(String uri) {
            super();
            this.uri = uri;
            setArguments(new Bundle());
            getArguments().putString("uri", uri);
        }

        public ImageFrag2(String uri, boolean showButton) {
            this(uri);
            showBtn = showButton;
            // Written after this(uri) has created the bundle.
            getArguments().putBoolean("showBtn", showButton);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.boot_frag, container, false);
            // Reads from the arguments rather than the fields, since after recreation only the
            // bundle survives.
            uri = getArguments().getString("uri");
            showBtn = getArguments().getBoolean("showBtn");
            ImageView iv = (ImageView) view.findViewById(R.id.boot_image);
            iv.setImageResource(Integer.valueOf(uri.substring(uri.lastIndexOf("/") + 1)));
            if (showBtn){
                Button bt = (Button) view.findViewById(R.id.btStart);
                bt.setVisibility(View.VISIBLE);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("BootImageAct","ononClick");
                        LoginActivity_.intent(getActivity()).start();
                        // Finishing takes the intro off the back stack, so pressing back from
                        // login does not return here.
                        getActivity().finish();
                    }
                });
            }
            return view;
        }
    }

}
