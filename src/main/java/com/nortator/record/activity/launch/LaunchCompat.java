/*
 * Groups the static network and third-party login helpers used by the launch screens.
 * isLaunchAvalid gates screens on a stored user ID and opens the launch screen when there is none.
 * Third-party login is two calls in order: onAuthStart authorizes with a ShareSDK platform, then
 * onAuthLogin reads the token and user data that authorization left in the platform's store and
 * sends them to the server. obtainTempToken and obtainRealToken are the two token steps of
 * password login, the first's reply supplying the second's arguments.
 */
package com.nortator.record.activity.launch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.nortator.record.beans.MemberManager;
import com.nortator.record.beans.launch.LaunchAuth;
import com.nortator.record.beans.launch.LaunchRegister;
import com.nortator.record.beans.launch.TempToken;
import com.nortator.record.network.ConstantNet;

public class LaunchCompat {
    /* auth appid */
    private static final int APPID_WEIBO = 2;
    private static final int APPID_QQ = 5;
    private static final int APPID_WECHAT = 8;

    /**
     * Returns true when a user ID is stored; when it is null or empty it also starts
     * LaunchActivity from the given context and returns false.
     */
    public static boolean isLaunchAvalid(Context context) {
        boolean valid = true;
        if (TextUtils.isEmpty(MemberManager.getUserID())) {
            Intent intent = new Intent(context, LaunchActivity.class);
            context.startActivity(intent);
            valid = false;
        }

        return valid;
    }

    /**
     * start login way bellow.
     *
     * @param context  context used to init ShareSDK
     * @param platform ShareSDK platform name
     * @param listener on auth callback.
     */
    public static void onAuthStart(Context context, String platform, PlatformActionListener listener) {
        ShareSDK.initSDK(context);
        Platform mPlatform = ShareSDK.getPlatform(platform);

        // A still-valid authorization is removed first, so authorize runs against a cleared
        // account instead of reusing old credentials.
        if (mPlatform.isAuthValid()) {
            mPlatform.removeAccount(true);
        }

        /* cancel single sign on. */
        mPlatform.SSOSetting(false);

        /* authorize */
        mPlatform.setPlatformActionListener(listener);
        mPlatform.authorize();
    }

    /**
     * login through third part platform account
     *
     * @param platform ShareSDK platform name
     */
    public static void onAuthLogin(HttpCycleContext context, String platform,
                                   BaseHttpRequestCallback<LaunchAuth> call) {
        // Must follow a completed onAuthStart for the same platform, since token, nickname and
        // openid are read from that platform's stored authorization data.
        Platform mPlatform = ShareSDK.getPlatform(platform);

        RequestParams params = new RequestParams(context);
        // Any platform other than WeChat is sent with the Weibo appid.
        if (platform.equals(Wechat.NAME)) {
            params.addFormDataPart("appid", APPID_WECHAT);
        } else {
            params.addFormDataPart("appid", APPID_WEIBO);
        }
        params.addFormDataPart("token", mPlatform.getDb().getToken());
        params.addFormDataPart("nickname", mPlatform.getDb().getUserName());
        if (platform.equals(Wechat.NAME)) {
            // For WeChat the openid field carries the stored unionid value; other platforms send
            // their user id.
            params.addFormDataPart("openid", mPlatform.getDb().get("unionid"));
        } else {
            params.addFormDataPart("openid", mPlatform.getDb().getUserId());
        }
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");

        HttpRequest.get(ConstantNet.LAUNCH_AUTH, params, call);
    }

    /**
     * Posts the account and password for a temporary token; the reply's temptoken and access
     * values are the arguments obtainRealToken expects.
     */
    public static void obtainTempToken(HttpCycleContext context, String name, String pass,
                                       BaseHttpRequestCallback<TempToken> call) {
        RequestParams params = new RequestParams(context);
        params.addFormDataPart("account", name);
        params.addFormDataPart("password", pass);
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");

        HttpRequest.post(ConstantNet.LAUNCH_TEMPTOKEN, params, call);
    }

    /**
     * Sends access and temptoken as a GET request; the LaunchRegister reply carries status,
     * message, user and token.
     */
    public static void obtainRealToken(HttpCycleContext context, String temp, String access,
                                       BaseHttpRequestCallback<LaunchRegister> call) {
        RequestParams params = new RequestParams(context);
        params.addFormDataPart("access", access);
        params.addFormDataPart("temptoken", temp);
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");

        HttpRequest.get(ConstantNet.LAUNCH_REALTOKEN, params, call);
    }

}
