// Stand-in for the ShareSDK social share and sign-in service (an outside service, not rebuilt): the platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
