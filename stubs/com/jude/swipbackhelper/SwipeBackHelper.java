// Stand-in for the swipe-back UI library (not served): keeps one swipe-back page per activity.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackPage> PAGES = new HashMap<>();

    public static void onCreate(Activity activity) {
        PAGES.put(activity, new SwipeBackPage(activity));
    }

    /**
     * Null for an activity not passed to onCreate; the library throws instead.
     */
    public static SwipeBackPage getCurrentPage(Activity activity) {
        return PAGES.get(activity);
    }

    public static void onPostCreate(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page != null) {
            page.attach();
        }
    }

    public static void onDestroy(Activity activity) {
        PAGES.remove(activity);
    }
}
