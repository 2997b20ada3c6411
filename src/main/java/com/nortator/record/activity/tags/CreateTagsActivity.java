/*
 * Chooses which tag screen the single-fragment host shows, based on the launching intent, and
 * copies the extras into a bundle under the argument keys that each fragment reads in onCreate.
 */
package com.nortator.record.activity.tags;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.nortator.foundation.activity.SingleActivity;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;

/**
 * 创建或者编辑标签：如果 Intent 带有 TAG 则为编辑标签，
 * 否则如果 Intent 带有 GNID 和 NOTE 则为给笔记创建/选择标签
 */

public class CreateTagsActivity extends SingleActivity {
    public static final String ACTION_CREATE = "create";

    @Override
    protected Fragment onSingle() {
        String label = getIntent().getStringExtra("com.nortator.Funpin.TAG");
        String gnid = getIntent().getStringExtra("com.nortator.Funpin.GNID");
        String note = getIntent().getStringExtra("com.nortator.Funpin.NOTE");

        Bundle bundle = new Bundle();
        BaseFragment fragment;
        // A non-empty TAG extra wins even if GNID and NOTE are also present; its value may be
        // ACTION_CREATE, which ModifyTagsFragment treats as "create a new tag" rather than as tag
        // JSON.
        if (!TextUtils.isEmpty(label)) {
            bundle.putString("com.argument.Funpin.TAG", label);
            fragment = new ModifyTagsFragment();
            fragment.setArguments(bundle);
        } else if (!TextUtils.isEmpty(gnid) && !TextUtils.isEmpty(note)) {
            bundle.putString("com.argument.Funpin.GNID", gnid);
            bundle.putString("com.argument.Funpin.NOTE", note);
            fragment = new CreateTagsFragment();
            fragment.setArguments(bundle);
        } else {
            // With no usable extras the activity finishes at once, but onSingle must still return
            // a fragment, so an empty BaseFragment is returned.
            finish();
            return new BaseFragment();
        }
        return fragment;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.animation_empty, R.anim.animation_empty);
    }
}
