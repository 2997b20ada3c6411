/*
 * Activity that hosts one fragment in a fixed container and routes the back key to it. onCreate
 * builds a replace transaction around getSingle, with two empty hooks that subclasses can use to
 * add steps before and after the replace. The abstract onSingle creates the fragment lazily, and
 * the result is cached in a field. onFragmentBackPressed reads that field to ask a BaseFragment
 * whether the activity should go back.
 */
package com.nortator.foundation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.nortator.foundation.R;
import com.nortator.foundation.fragment.BaseFragment;

/**
 * 只有一个Fragment的Activity
 */
public abstract class SingleActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity基础容器
        setContentView(R.layout.layout_single_frame);

        // fragment容器
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both hooks work on this same transaction, so anything they add commits together with the
        // replace.
        onTransactionBegin(transaction);
        // getSingle creates the fragment on first use and caches it for the back handling below.
        // It replaces a fragment restored after a rotation, so only one page is shown.
        transaction.replace(R.id.base_container, getSingle());
        onTransactionCommit(transaction);
        transaction.commit();

    }

    /**
     * Fragment事务
     */
    protected void onTransactionBegin(FragmentTransaction transaction) {

    }

    /**
     * Fragment事务
     */
    protected void onTransactionCommit(FragmentTransaction transaction) {

    }

    /**
     * 单一的Fragment
     */
    protected abstract Fragment onSingle();

    /**
     * 获取来源的Fragment
     */
    public Fragment getSingle() {
        // onSingle is called again only while the cached value is still null.
        if (fragment == null) {
            fragment = onSingle();
        }
        return fragment;
    }

// ------------ 回退键问题 -----------------

    /**
     * 来源的Fragment
     */
    private Fragment fragment;

    protected boolean onFragmentBackPressed() {
        // Defaults to true, so with no fragment, or one that is not a BaseFragment, the normal
        // back handling runs.
        boolean back = true;
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                BaseFragment frag = (BaseFragment) fragment;
                back = frag.onPerformBackPressed();
            }
        }
        return back;
    }

    @Override
    public void onBackPressed() {
        boolean isBack = onFragmentBackPressed();
        // A false from the fragment means it consumed the key, so the default back handling is
        // skipped.
        if (isBack) {
            super.onBackPressed();
        }
    }
}
