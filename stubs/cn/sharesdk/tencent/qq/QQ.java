// Stand-in for the ShareSDK social share and sign-in service (an outside service, not rebuilt): the platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
