/*
 * Supplies a new LaunchFragment as the single fragment this activity shows.
 */
package com.nortator.record.activity.launch;

import android.support.v4.app.Fragment;

import com.nortator.foundation.activity.SingleActivity;

public class LaunchActivity extends SingleActivity {

    @Override
    protected Fragment onSingle() {
        return new LaunchFragment();
    }
}
