// Stand-in for the ShareSDK social share and sign-in service (an outside service, not rebuilt): the platform's name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
