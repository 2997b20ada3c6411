/*
 * Holds temporary OSS credentials filled from a server response and hands them to the OSS client
 * as a federation token.
 */
package com.nortator.record.service;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

/**
 * 阿里云临时用户授权类
 */
public class UploadToken extends OSSFederationCredentialProvider
{
    public String AccessKeyId;

    public String AccessKeySecret;

    public String SecurityToken;

    public String Expiration;

    public boolean isInvalid()
    {
        // A token missing any of the four fields is invalid, and the upload services then skip the
        // upload instead of building a client.
        return TextUtils.isEmpty(AccessKeyId)
                || TextUtils.isEmpty(AccessKeySecret)
                || TextUtils.isEmpty(Expiration)
                || TextUtils.isEmpty(SecurityToken);
    }

    @Override
    public OSSFederationToken getFederationToken()
    {
        return new OSSFederationToken(AccessKeyId, AccessKeySecret, SecurityToken, Expiration);
    }
}
