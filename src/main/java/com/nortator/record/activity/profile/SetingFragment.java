/*
 * Shows the profile settings screen and routes each row to its sub-screen, a web page, cache
 * clearing or logout. The user info cached in preferences links the screens: onCreateView fills
 * the email, nickname and signature from it. onResume refreshes the email first from the cache and
 * then from the server response, which it also writes back to the cache. After the nickname screen
 * returns RESULT_OK, onActivityResult rereads the cache. The cache-size label is filled by a
 * background task started once the view exists.
 */
package com.nortator.record.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;
import com.nortator.record.activity.WebViewActivity;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.beans.profile.ProfileBean;
import com.nortator.record.event.LoginEvent;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.EventUtils;
import com.nortator.utils.PreferenceUtils;

/**
 * 设置界面
 */
public class SetingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Pairs the nickname launch in onClick with onActivityResult; results with any other request
     * code are ignored.
     */
    private static final int REQUEST_CODE = 0x10;

    private TextView mEmail;
    private TextView mUserNick;
    private TextView mUserSign;
    private View mEmailWrapper;
    private TextView mCacheSize;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_profile_setting, container, false);
        content.findViewById(R.id.base_cancel).setOnClickListener(this);
        content.findViewById(R.id.app_content).setOnClickListener(this);
        content.findViewById(R.id.app_bottom).setOnClickListener(this);
        content.findViewById(R.id.app_center).setOnClickListener(this);
        content.findViewById(R.id.app_left).setOnClickListener(this);
        content.findViewById(R.id.app_top).setOnClickListener(this);
        content.findViewById(R.id.app_tip).setOnClickListener(this);

        // Kept as a field because three places disable it once an email is known: here, onResume
        // and the network callback. A disabled row no longer opens the email-binding screen.
        mEmailWrapper = content.findViewById(R.id.app_title);
        mEmailWrapper.setOnClickListener(this);

        mEmail = (TextView) content.findViewById(R.id.app_input_name);
        mUserNick = (TextView) content.findViewById(R.id.app_input_nick);
        mUserSign = (TextView) content.findViewById(R.id.app_input_pass);

        // A field is only overwritten when it is non-empty, so layout defaults stay for missing
        // values. A signature "hi" is shown as "(hi)", and an empty one hides the label. With no
        // cache at all, every view keeps its layout state.
        ProfileBean cache = PreferenceUtils.getUserInfo(getActivity(), ProfileBean.class);
        if (cache != null) {
            if (!TextUtils.isEmpty(cache.getMail())) {
                mEmail.setText(cache.getMail());
                mEmailWrapper.setEnabled(false);
            }
            if (!TextUtils.isEmpty(cache.getNickname())) {
                mUserNick.setText(cache.getNickname());
            }
            if (!TextUtils.isEmpty(cache.getSignature())) {
                mUserSign.setVisibility(View.VISIBLE);
                mUserSign.setText(String.format("(%s)", cache.getSignature()));
            } else {
                mUserSign.setVisibility(View.GONE);
            }
        }

        // Left unset here; CacheTask fills it once the size has been computed.
        mCacheSize = (TextView) content.findViewById(R.id.lib_summary);
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started after onCreateView has assigned mCacheSize, so onPostExecute has a label to
        // write to.
        CacheTask task = new CacheTask();
        task.execute();
    }

    /**
     * 缓存计算异步任务
     */
    private class CacheTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread so measuring the cache does not block the UI; the text is
            // handed to onPostExecute on the main thread.
            return CacheUtils.getCacheSizeText();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mCacheSize.setText(s);
        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable id maps to one action; only the nickname row is started for a result.
        switch (v.getId()) {
            case R.id.base_cancel:
                getActivity().finish();
                break;

            case R.id.app_title:
                Intent email = SetingActivity.build(getActivity(), SetingActivity.SETTING_EMAIL);
                startActivity(email);
                break;

            case R.id.app_content:
                Intent password = SetingActivity.build(getActivity(), SetingActivity.SETTING_PASSWORD);
                startActivity(password);
                break;

            case R.id.app_center:
                Intent about = SetingActivity.build(getActivity(), SetingActivity.SETTING_ABOUT);
                startActivity(about);
                break;

            case R.id.app_left:
                Intent paper = WebViewActivity.build(getActivity(),
                        "http://service.example/paper/748f73ce3a8124606d83553708f7e1a939?u=1112729", null);
                startActivity(paper);
                break;

            case R.id.app_top:
                // The toast is shown before the cache is cleared on the main thread. The label is
                // then set to the zero-size text directly, without measuring the cache again.
                onToastShort(R.string.setting_profile_clear_success);
                CacheUtils.onClearCache();
                mCacheSize.setText(CacheUtils.getCacheSizeText(0L));
                break;

            case R.id.app_tip:
                Intent nickname = SetingActivity.build(getActivity(), SetingActivity.SETTING_NICKNAME);
                // Started for a result so onActivityResult can refresh the nickname and signature
                // once the edit is saved.
                startActivityForResult(nickname, REQUEST_CODE);
                break;

            case R.id.app_bottom:
                onToastShort(R.string.setting_profile_leave_success);
                // Sends the logout event first and then moves to the home note screen.
                EventUtils.instance().delivery(new LoginEvent(LoginEvent.ACTION_OUT));
                HomeNoteActivity.onEnter(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the email screen, so an email bound
        // there shows at once from the cache before the server reply arrives.
        ProfileBean cache = PreferenceUtils.getUserInfo(getActivity(), ProfileBean.class);
        if (cache != null && !TextUtils.isEmpty(cache.getMail())) {
            mEmail.setText(cache.getMail());
            mEmailWrapper.setEnabled(false);
        }

        RequestParams params = new RequestParams(this);
        params.addFormDataPart("token", MemberManager.getToken());
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        HttpRequest.get(ConstantNet.PROFILE_USERINFO, params, new FunpinRequestCallback("setting resume") {
            @Override
            protected void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // Only a success status updates anything. The raw data string is stored as-is so
                // the cache matches the server, and the parsed bean only updates the email row.
                if (ConstantParam.STATUS_SUCCESS == json.getIntValue("status")) {
                    String datas = json.getString("data");
                    ProfileBean bean = JSON.parseObject(datas, ProfileBean.class);
                    PreferenceUtils.setUserInfo(getActivity(), datas);
                    if (bean != null && !TextUtils.isEmpty(bean.getMail())) {
                        mEmail.setText(bean.getMail());
                        mEmailWrapper.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rereads preferences because the nickname screen writes them before returning RESULT_OK.
        // Unlike onCreateView, the nickname is set even when empty.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ProfileBean cache = PreferenceUtils.getUserInfo(getActivity(), ProfileBean.class);
            if (cache != null) {
                mUserNick.setText(cache.getNickname());
                if (!TextUtils.isEmpty(cache.getSignature())) {
                    mUserSign.setVisibility(View.VISIBLE);
                    mUserSign.setText(String.format("(%s)", cache.getSignature()));
                } else {
                    mUserSign.setVisibility(View.GONE);
                }
            }
        }
    }
}
