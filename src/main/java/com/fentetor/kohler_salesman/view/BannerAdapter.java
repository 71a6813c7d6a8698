/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page is the list's view at that
 * position: it is added to the container on instantiate and removed on destroy, and the view
 * itself serves as the page key.
 */
package com.fentetor.kohler_salesman.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Banner图加载
 *
 */
public class BannerAdapter extends PagerAdapter {
    private List<View> mViews;

    public BannerAdapter(List<View> mViews) {
        this.mViews = mViews;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        try {
            // Any exception here, such as a position no longer in the list, is swallowed.
            container.removeView(mViews.get(position));
        } catch (Exception e) {
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
