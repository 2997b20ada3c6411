/*
 * Starts the search screen by returning a new SearchFragment as its single fragment.
 */
package com.nortator.record.activity.search;

import android.support.v4.app.Fragment;

import com.nortator.foundation.activity.SingleActivity;

public class SearchActivity extends SingleActivity {

    @Override
    protected Fragment onSingle() {
        return new SearchFragment();
    }
}
