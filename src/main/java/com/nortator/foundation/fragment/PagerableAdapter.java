/*
 * A FragmentPagerAdapter built from a list of page entries, each holding a title, a fragment class
 * and optional arguments, which Builder collects in the order they are added. getItem creates each
 * page's fragment lazily with Fragment.instantiate on first request and caches it in a SparseArray
 * keyed by position. A caller can pass its own array through setFragmentHolder to reuse instances
 * across adapters. The page count and titles come from the entry list, and setPrimaryItem records
 * the page currently shown for getPrimaryItem.
 */
package com.nortator.foundation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PagerableAdapter extends FragmentPagerAdapter {

    private static class FragmentInfo {
        Bundle args;
        String name;
        /**
         * Holds the fragment class rather than an instance, so the fragment is only created when
         * the page is first needed.
         */
        Class<? extends Fragment> instance;

        public FragmentInfo(String name, Bundle args, Class<? extends Fragment> instance) {
            this.name = name;
            this.args = args;
            this.instance = instance;
        }
    }

    /**
     * Created Fragments , ViewPager need store here
     */
    private final SparseArray<Fragment> mFragments;

    private final Context mContext;
    private final List<FragmentInfo> mFragmentInfos;
    private Fragment mCurrentPrimaryItem = null;

    private PagerableAdapter(Builder builder) {
        super(builder.fragmentManager);
        mContext = builder.context;
        // The builder's list is assigned directly rather than copied, so fragments added to the
        // builder after build() also change getCount.
        mFragmentInfos = builder.fragmentInfos;
        mFragments = builder.fragments;
    }

    @Override
    public int getCount() {
        return mFragmentInfos.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is; a new one is created and cached only on the first
        // request for each position.
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            FragmentInfo info = mFragmentInfos.get(position);
            // The arguments may be null when the page was added without a Bundle.
            fragment = Fragment.instantiate(mContext, info.instance.getName(), info.args);
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The object is what instantiateItem returned for that position, which for this adapter is
        // always a Fragment.
        mCurrentPrimaryItem = (Fragment) object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentInfos.get(position).name;
    }

    public Fragment getPrimaryItem() {
        return mCurrentPrimaryItem;
    }

    /**
     * Pagerable Adapter Builder
     * Programmetics definer a lot of item Fragments .
     * non need extend{@link PagerableAdapter} just use{@link Builder}
     */
    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final List<FragmentInfo> fragmentInfos;
        private SparseArray<Fragment> fragments;

        public Builder(Context context, FragmentManager fm) {
            this.context = context;
            this.fragmentManager = fm;
            this.fragmentInfos = new ArrayList<>();
            this.fragments = new SparseArray<>();
        }

        public Builder addFragment(String name, Class<? extends Fragment> fragmentInstance) {
            return addFragment(name, fragmentInstance, null);
        }

        public Builder addFragment(String name, Class<? extends Fragment> fragmentInstance, Bundle args) {
            // Call order sets page order: the first fragment added becomes position 0, the second
            // position 1, and so on.
            fragmentInfos.add(new FragmentInfo(name, args, fragmentInstance));
            return this;
        }

        public Builder setFragmentHolder(SparseArray<Fragment> holder) {
            // A null holder is replaced with a new array, so getItem always has somewhere to store
            // fragments.
            fragments = holder == null ? new SparseArray<Fragment>() : holder;
            return this;
        }

        public PagerableAdapter build() {
            return new PagerableAdapter(this);
        }
    }
}
