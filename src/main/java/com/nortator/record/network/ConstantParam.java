/*
 * Collects the request parameter names, response field names, paging sizes and status codes shared
 * by the network layer, so request builders and response parsers agree on the same keys and
 * values.
 */
package com.nortator.record.network;

/**
 * 网络请求参数和返回结果常量定义
 */
public class ConstantParam
{
    /**
     * Changing a value here changes the key sent to or read from the server for every user of the
     * constant.
     */
    public static final String  PARAM_ACCESS     = "access";
    public static final String  PARAM_VERSION    = "version";
    public static final String  PARAM_APPID      = "appid";
    public static final String  PARAM_OPENID     = "openid";
    public static final String  PARAM_USERDATA   = "userdata";
    public static final String  PARAM_TEMPTOKEN  = "temptoken";
    public static final String  PARAM_CLIENT     = "client";
    public static final String  PARAM_AVATAR     = "avatar";
    public static final String  PARAM_DEADLINE   = "deadline";
    public static final String  PARAM_CONTENT    = "content";
    public static final String  PARAM_PASSOLD    = "oldpass";
    public static final String  PARAM_PASSNEW    = "newpass";
    public static final String  PARAM_DELETEUID  = "delete";
    public static final String  PARAM_LIST       = "list";
    public static final String  PARAM_NOTELIST   = "notelist";
    public static final String  PARAM_TAGLIST    = "taglist";
    public static final String  PARAM_DEVICEID   = "did";
    public static final String  PARAM_USERNAME   = "account";
    public static final String  PARAM_NICKNAME   = "nickname";
    public static final String  PARAM_PASSWORD   = "password";
    public static final String  PARAM_EMAIL      = "email";
    public static final String  PARAM_TOKEN      = "token";
    public static final String  PARAM_GNID       = "gnid";
    public static final String  PARAM_GTID       = "gtid";
    public static final String  PARAM_OFFSET     = "offset";
    public static final String  PARAM_KEYWORDS   = "keywords";
    public static final String  PARAM_ROWS       = "ROWS";
    /**
     * The three RETURN keys name the fields of the response envelope; FunpinRequestCallback reads
     * status through RETURN_STATUS.
     */
    public static final String  RETURN_STATUS    = "status";
    public static final String  RETURN_MESSAGE   = "message";
    public static final String  RETURN_DATA      = "data";

    public static final int     PAGE_SILENT      = 200;
    public static final int     PAGE_COUNT       = 30;                                        //每次加载条数

    /**
     * The upload services update the local note after a sync only when the response status equals
     * this value.
     */
    public static final int     STATUS_SUCCESS   = 1;
    public static final int     STATUS_SAME      = -3;
    public static final int     STATUS_PRIVATE   = -1013;
    /**
     * FunpinRequestCallback turns this status into a logout event for any request that uses it.
     */
    public static final int     STATUS_FORBID    = -1014;
}
