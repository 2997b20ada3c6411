/*
 * onInit(true) sets the debug flag and sets up Logger with a tag, and onInit(false) changes
 * nothing. debug and log both log at error level whatever the flag, so callers check isDebug
 * first.
 */
package com.nortator.utils;

import com.orhanobut.logger.Logger;

/**
 * LoggerUtils 日志工具
 */

public class LoggerUtils {

    private static boolean DEBUG = false;

    public static void onInit(boolean debug) {
        if (debug) {
            DEBUG = true;
            Logger.init("nortator funpin");
        }
    }

    public static void debug(String msg) {
        Logger.e(msg);
    }

    public static void log(String msg) {
        Logger.e(msg);
    }

    public static boolean isDebug() {
        return DEBUG;
    }

}
