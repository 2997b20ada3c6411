/*
 * onParseFloat returns the parsed float, or the given default when the text is empty or does not
 * parse.
 */
package com.nortator.utils;

import android.text.TextUtils;

/**
 * DecimalUtils
 */
public class DecimalUtils {

    public static float onParseFloat(String value, float defalt) {
        if (!TextUtils.isEmpty(value)) {
            try {
                defalt = Float.parseFloat(value);
            } catch (Exception exception) {
            }
        }
        return defalt;
    }

}
