/*
 * Inflates a layout holding a ViewPager and passes that pager, together with a
 * PagerableAdapter.Builder bound to the activity and the child fragment manager, to onSetPager for
 * subclasses to fill. The base onSetPager does nothing, so the pager has no adapter unless a
 * subclass overrides it.
 */
package com.nortator.foundation.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.foundation.R;

public class PagerableFragment extends BaseFragment {

    /**
     * creating ViewPager
     */
    private ViewPager mPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_pagerable_layout, container, false);
        // onSetPager runs right after this lookup, still inside onCreateView; getPager returns
        // null until then.
        mPager = (ViewPager) contentView.findViewById(R.id.base_content);

        // setting pager for all SubClass
        onSetPager(mPager, new PagerableAdapter.Builder(getActivity(), getChildFragmentManager()));

        return contentView;
    }

    /**
     * setting Pager
     *
     * @param pager
     * @param builder
     */
    protected void onSetPager(ViewPager pager, PagerableAdapter.Builder builder) {
        // override method
    }

    protected ViewPager getPager() {
        return mPager;
    }
}
