// Stand-in for the ShareSDK social share and sign-in service (an outside service, not rebuilt): the platform's name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
