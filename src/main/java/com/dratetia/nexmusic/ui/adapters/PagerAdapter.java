/*
 * Adapter for a support ViewPager whose pages are framework fragments, kept in the order they were
 * added. instantiateItem attaches the fragment at a position to the pager's container, and
 * isViewFromObject matches a page view to the fragment that owns it.
 */
package com.dratetia.nexmusic.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added fragments as pages, through the FragmentManager.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

    private final FragmentManager mFragmentManager;

    private final List<Fragment> mFragments = new ArrayList<Fragment>();

    public PagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
        // Tells the pager that the count has grown, so it can create the new page.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        // Committing now, instead of later, means the fragment's view exists before the pager
        // calls isViewFromObject.
        mFragmentManager.beginTransaction().add(container.getId(), fragment)
            .commitNowAllowingStateLoss();
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
