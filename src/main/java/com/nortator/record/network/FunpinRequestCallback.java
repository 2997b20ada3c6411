/*
 * Base JSON callback for app requests: it logs each response under a caller-given label when
 * debugging, and turns a forbidden status into a logout event, so subclasses call super.onSuccess
 * before their own handling.
 */
package com.nortator.record.network;

import cn.finalteam.okhttpfinal.JsonHttpRequestCallback;

import com.alibaba.fastjson.JSONObject;
import com.nortator.record.event.LoginEvent;
import com.nortator.utils.EventUtils;
import com.nortator.utils.LoggerUtils;

public class FunpinRequestCallback extends JsonHttpRequestCallback
{
    private String mHeader;

    public FunpinRequestCallback(String head)
    {
        mHeader = head;
    }

    @Override
    protected void onSuccess(JSONObject json)
    {
        if(LoggerUtils.isDebug())
            LoggerUtils.debug(mHeader + " response : " + json.toJSONString());
        int status = json.getIntValue(ConstantParam.RETURN_STATUS);
        if(status == ConstantParam.STATUS_FORBID) EventUtils.instance().delivery(new LoginEvent(LoginEvent.ACTION_OUT));
    }
}
