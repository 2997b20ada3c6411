/*
 * Holds intent argument and extra keys, the tag filter identifiers with matching list positions,
 * and a test of whether a tag list matches a filter.
 */
package com.nortator.record;

import android.text.TextUtils;

import com.nortator.foundation.ConstantBase;

public class ConstantFunpin extends ConstantBase {
    public final static String ARG_GNID = "com.argument.Funpin.GNID";

    public final static String ARG_PAGE = "com.argument.Funpin.PAGE";

    public final static String ARG_NOTE = "com.argument.Funpin.NOTE";

    public final static String ARG_TAG = "com.argument.Funpin.TAG";

    public final static String EXTRA_GNID = "com.nortator.Funpin.GNID";

    public final static String EXTRA_PAGE = "com.nortator.Funpin.PAGE";

    public final static String EXTRA_NOTE = "com.nortator.Funpin.NOTE";

    public final static String EXTRA_TAG = "com.nortator.Funpin.TAG";

    public final static int SORTBY_BASE = 1452212501;

    public final static String FUNPIN_DID =
            "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlH" +
                    "V3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdm" +
                    "YStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E";

    public final static String SCHEME_FUNPIN = "funpin://";

    public final static String BUGLY_APPID = "YOUR_BUGLY_APPID";

    public final static String GTID_ALL = "";

    public final static String GTID_NOTAG = "no";

    public final static String GTID_REMOVED = "remove";

    /**
     * Negative positions for the three special tag filters, paired with the GTID constants above,
     * so they cannot clash with a non-negative index.
     */
    public final static int POSITION_ALL = -10;

    public final static int POSITION_NOTAG = -20;

    public final static int POSITION_REMOVED = -30;

    /**
     * A gtid equal to GTID_ALL matches any taglist. GTID_NOTAG matches an empty or "[]" list. Any
     * other gtid matches when taglist contains it as a substring, for example "a1" in ["a1","b2"].
     * A null gtid or taglist gives false.
     */
    public static boolean isBelongsTag(String taglist, String gtid) {
        if (!TextUtils.equals(GTID_ALL, gtid)) {
            if (TextUtils.equals(GTID_NOTAG, gtid)) {
                return TextUtils.isEmpty(taglist) || "[]".equals(taglist);
            } else {
                return gtid != null && taglist != null && taglist.contains(gtid);
            }
        }
        return true;
    }
}
