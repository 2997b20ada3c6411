/*
 * Sets up the application at startup: first the member manager, then the logger with the build's
 * debug flag, and crash reporting only when the logger is not in debug mode.
 */
package com.nortator.record;

import com.nortator.foundation.BaseApplication;
import com.nortator.record.beans.MemberManager;
import com.nortator.utils.LoggerUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class FunpinApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // init application
        MemberManager.onInit(this);

        // init logger
        LoggerUtils.onInit(BuildConfig.DEBUG);

        // init crash report
        if (!LoggerUtils.isDebug()) {
            CrashReport.initCrashReport(getApplicationContext(), ConstantFunpin.BUGLY_APPID, false);
        }
    }
}
