/*
 * Instance helpers for the app's own package: opening its store page through a market: URI, and
 * reading its version name and code from PackageManager.
 */
package com.nortator.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * PackageUtils
 */
public class PackageUtils {

    /**
     * The new-task flag lets a non-Activity context start the activity. Any exception, such as no
     * app handling market: URIs, gives false.
     */
    public boolean onTurningMarket(Context context, String appId) {
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public boolean onTurningMarket(Context context) {
        return onTurningMarket(context, context.getPackageName());
    }

    public String getVersionName(Context context) {
        try {
            // NameNotFoundException gives null here and 0 in getVersionCode.
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        return manager.getPackageInfo(context.getPackageName(), 0);
    }

}
