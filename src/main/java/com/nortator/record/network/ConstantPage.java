/*
 * Holds fixed web page addresses opened by the app. Unlike ConstantNet, these are literal strings
 * and do not follow the configurable server property.
 */
package com.nortator.record.network;

public class ConstantPage
{
    public static final String PAGE_FORGET             = "https://notes.example/user/findpwd";     //忘记密码
    public static final String PAGE_AGREE              = "http://notes.example/policy";            //用户协议
    /**
     * Carries its whole query in the literal; nothing here adds parameters to it.
     */
    public static final String PAGE_MAIL_BINDER        = "https://api.notes.example/website.php?c=binding&a=email&did=ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E";
    public static final String PAGE_FEEDBACK           = "http://notes.example/paper/748f73ce3a8124606d83553708f7e1a939?u=1112729"; //意见反馈
}
