// Stand-in for the MNImageBrowser image viewer library (not served here): see README.md, "Stand-ins".
// show() opens a plain viewer of the list, one page an image through the given engine, at the given position;
// a long press calls the given listener.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;

import java.util.ArrayList;

public class MNImageBrowser {
    private static MNImageBrowser showing;
    private final Context context;
    private int position;
    private ImageEngine engine;
    private ArrayList<String> images = new ArrayList<>();
    private OnLongClickListener onLongClickListener;

    private MNImageBrowser(Context context) {
        this.context = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setCurrentPosition(int position) {
        this.position = position;
        return this;
    }

    public MNImageBrowser setImageEngine(ImageEngine engine) {
        this.engine = engine;
        return this;
    }

    public MNImageBrowser setImageList(ArrayList<String> images) {
        this.images = images;
        return this;
    }

    public MNImageBrowser setOnLongClickListener(OnLongClickListener listener) {
        this.onLongClickListener = listener;
        return this;
    }

    public void show() {
        showing = this;
        Intent intent = new Intent(context, BrowserActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The viewer: a pager of the images. */
    public static class BrowserActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MNImageBrowser browser = showing;
            ViewPager pager = new ViewPager(this);
            pager.setId(View.generateViewId());
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return browser.images.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView image = new ImageView(BrowserActivity.this);
                    String url = browser.images.get(position);
                    // Both optional views are always null in this stub, whereas the library passes
                    // its own views, so an engine that shows or hides a loading view must cope
                    // with null here.
                    browser.engine.loadImage(BrowserActivity.this, url, image, null, null);
                    image.setOnLongClickListener(v -> {
                        if (browser.onLongClickListener != null) {
                            browser.onLongClickListener.onLongClick(BrowserActivity.this, v, position, url);
                        }
                        return true;
                    });
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            pager.setCurrentItem(browser.position);
            setContentView(pager);
        }
    }
}
