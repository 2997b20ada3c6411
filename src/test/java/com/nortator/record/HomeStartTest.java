package com.nortator.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest extends AppTestCase {

    @Test
    public void startShowsHomeAndFetchesConfig() throws Exception {
        HomeNoteActivity activity = Robolectric.buildActivity(HomeNoteActivity.class).setup().get();
        waitFor("config", () -> ConfigUtils.HOST_FILE.equals("http://" + SERVER.getHost() + "/"));
        View operate = activity.findViewById(R.id.app_content);
        assertNotNull(operate);
        assertEquals(View.VISIBLE, operate.getVisibility());
    }
}
