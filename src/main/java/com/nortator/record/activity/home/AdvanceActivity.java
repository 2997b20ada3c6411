/*
 * Hosts a single AdvanceFragment, and finish swaps in the empty animation resources so the
 * fragment's own exit animation is the only one seen.
 */
package com.nortator.record.activity.home;

import android.support.v4.app.Fragment;

import com.nortator.foundation.activity.SingleActivity;
import com.nortator.record.R;

public class AdvanceActivity extends SingleActivity {

    @Override
    protected Fragment onSingle() {
        return new AdvanceFragment();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.animation_empty, R.anim.animation_empty);
    }
}
