/*
 * Builds each endpoint URL once, at class load, by appending a path to a base server string. The
 * base comes from a system property when one is set, and otherwise from the production Host entry.
 * Changing the property after the class has loaded therefore has no effect.
 */
package com.nortator.record.network;

/**
 * 网络地址常量定义
 */
public class ConstantNet
{
    /**
     * The fallback joins the production server with its version, so a server ending in / and
     * version v4 give a base ending in v4, and each path below adds its own leading /.
     */
    private static final String SERVER = System.getProperty("funpin.server", Host.PROD.host);

    public static final String LAUNCH_ACCOUNT = SERVER + "/user/account";

    public static final String LAUNCH_REGISTER = SERVER + "/user/register";

    public static final String LAUNCH_AUTH = SERVER + "/auth/open";

    public static final String LAUNCH_TEMPTOKEN = SERVER + "/auth/owner";

    public static final String LAUNCH_REALTOKEN = SERVER + "/auth/token";

    public static final String NOTE_REFRESH = SERVER + "/note/pull";

    public static final String NOTE_LOADING = SERVER + "/note/more";

    public static final String NOTE_REMOVED = SERVER + "/note/trashbin";

    public static final String NOTE_CLEAR = SERVER + "/note/removed";

    public static final String NOTE_INSERT = SERVER + "/note/insert";

    public static final String NOTE_UPDATE = SERVER + "/note/update";

    public static final String NOTE_SEARCH = SERVER + "/note/search";

    public static final String NOTE_DETAIL = SERVER + "/note/info";

    public static final String TAG_PUSH = SERVER + "/tag/push";

    public static final String TAG_UPDATE = SERVER + "/tag/update";

    public static final String PROFILE_USERINFO = SERVER + "/user/info";

    public static final String ACCOUNT_UPDATE = SERVER + "/user/update";

    public static final String PASSWORD_CHANGE = SERVER + "/user/password";

    public static final String FEEDBACK = SERVER + "/user/feedback";

    public static final String CONFIG_PARAMS = SERVER + "/main/config";

    /**
     * Ends in ?, so callers append query parameters directly to it.
     */
    public static final String ALIYUN_CDN_AUTH = SERVER + "/auth/cdncode?";

    /**
     * A pattern with two %s slots, filled in order by String.format.
     */
    public static final String PAGE_SHARE = Share.PROD.host;

    private enum Host
    {
        DEV("http://test.api.notes.example/", "v4"),
        PROD("https://api.notes.example/", "v4");

        public String host;

        Host(String server, String version)
        {
            host = server + version;
        }
    }

    private enum Share
    {
        DEV("http://test.notes.example/paper/%s?u=%s"),
        PROD("http://notes.example/paper/%s?u=%s");

        public String host;

        Share(String host)
        {
            this.host = host;
        }
    }
}
