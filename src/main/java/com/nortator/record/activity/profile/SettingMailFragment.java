/*
 * Opens the email-binding page in the inherited web view and first places the member token as a
 * cookie, so the page can identify the user.
 */
package com.nortator.record.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;

import com.nortator.record.activity.WebViewFragment;
import com.nortator.record.beans.MemberManager;

/**
 * 绑定邮箱
 */
public class SettingMailFragment extends WebViewFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cookie lasts 3600 seconds and carries a leading-dot domain, so it applies to that
        // domain's subdomains. Cookies are accepted before setCookie is called.
        String token = String.format("token=%s;Max-Age=3600;Domain=.service.example;Path = /", MemberManager.getToken());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("https://api.service.example/website.php?c=binding&a=email&did=ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E",
                token);
    }
}
