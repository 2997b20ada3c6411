/*
 * Hosts the profile screen: onSingle returns a new ProfileFragment for the SingleActivity base to
 * host.
 */
package com.nortator.record.activity.profile;

import android.support.v4.app.Fragment;

import com.nortator.foundation.activity.SingleActivity;

/**
 * <p>FileName: ProfileActivity.java</p>
 * <p>功能描述：我的界面容器
 * </p>
 */
public class ProfileActivity extends SingleActivity {

    @Override
    protected Fragment onSingle() {
        return new ProfileFragment();
    }
}
