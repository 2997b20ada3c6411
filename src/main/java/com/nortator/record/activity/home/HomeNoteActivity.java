/*
 * Hosts the home note fragment and loads the local config on creation, then asks the server for a
 * newer one. The newer config replaces the local one only when it parses and reports itself valid.
 * onDestroy tears down the shared event and network-status helpers, and back presses go to the
 * fragment first.
 */
package com.nortator.record.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.activity.SingleActivity;
import com.nortator.foundation.component.NetworkStatusReceiver;
import com.nortator.record.beans.home.FunpinConfig;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.ConfigUtils;
import com.nortator.utils.EventUtils;

public class HomeNoteActivity extends SingleActivity {

    public static void onEnter(Activity context) {
        Intent intent = new Intent(context, HomeNoteActivity.class);
        // CLEAR_TOP drops activities above an existing instance, and the caller finishes itself,
        // so home becomes the top screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化FUNPIN乐球配置文件
        ConfigUtils.onInit(this);

        RequestParams mParams = new RequestParams(HomeNoteActivity.this);
        mParams.addFormDataPart("did", "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        HttpRequest.get(ConstantNet.CONFIG_PARAMS, mParams, new FunpinRequestCallback("home note create") {
            @Override
            protected void onSuccess(JSONObject json) {
                super.onSuccess(json);
                FunpinConfig mConfig = JSON.parseObject(json.toJSONString(), FunpinConfig.class);
                // A null result, or one whose isAvalid is false, leaves the config set by
                // ConfigUtils.onInit unchanged.
                if (mConfig != null && mConfig.isAvalid()) {
                    ConfigUtils.onUpdate(HomeNoteActivity.this, mConfig.getConfig());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtils.destroy();
        NetworkStatusReceiver.destroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when the fragment's handler returns true; otherwise
        // the activity skips its default back behaviour.
        if (onFragmentBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected Fragment onSingle() {
        return new HomeNoteFragment();
    }
}
