/*
 * Edits the nickname and signature. The form is filled from the cached profile, and only changed
 * fields are sent to the server. On a success or same-value status, the cached profile and the
 * saved member are updated before the activity returns RESULT_OK. A non-empty nickname is the only
 * input check before the request.
 */
package com.nortator.record.activity.profile;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;
import com.nortator.record.beans.Member;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.beans.profile.ProfileBean;
import com.nortator.record.dialog.ProgressDialog;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.PreferenceUtils;
import com.nortator.utils.SoftinputUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingNickFragment extends BaseFragment implements View.OnClickListener {

    private EditText mNick;
    private EditText mSign;
    /**
     * Baseline for detecting changes and the object written back to preferences on success; a
     * fresh bean stands in when nothing is cached.
     */
    private ProfileBean mCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_setting_nick, container, false);
        content.findViewById(R.id.base_cancel).setOnClickListener(this);
        content.findViewById(R.id.app_ensure).setOnClickListener(this);

        mNick = (EditText) content.findViewById(R.id.app_title);
        mSign = (EditText) content.findViewById(R.id.app_tip);

        ProfileBean cache = PreferenceUtils.getUserInfo(getActivity(), ProfileBean.class);
        onBindingCache(cache);
        return content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_cancel:
                getActivity().finish();
                break;

            case R.id.app_ensure:
                SoftinputUtils.forceHideInput(getActivity(), mSign);
                onSummiting();
                break;
        }
    }

    /**
     * Must run after mNick and mSign are bound, since it writes the cached values into them.
     */
    private void onBindingCache(ProfileBean cache) {
        if (cache == null) {
            mCache = new ProfileBean();
        } else {
            mCache = cache;
            mNick.setText(cache.getNickname());
            mSign.setText(cache.getSignature());
        }
    }

    private void onSummiting() {
        final String nickname = mNick.getText().toString().trim();
        final String signature = mSign.getText().toString().trim();

        // Only the nickname is required; an empty signature is allowed and can be sent.
        if (TextUtils.isEmpty(nickname)) {
            onToastShort(R.string.setting_account_nick_empty);
            return;
        }

        RequestParams params = new RequestParams(this);
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        params.addFormDataPart("token", MemberManager.getToken());

        Map<String, Object> map = new HashMap<>();
        // Only fields that differ from the cache are sent. If the cached value is null, equals is
        // false, so the field is always included.
        if (!nickname.equals(mCache.getNickname())) {
            map.put("nickname", nickname);
        }

        if (!signature.equals(mCache.getSignature())) {
            map.put("signature", signature);
        }

        // With only the nickname changed to "Ann", userdata is {"nickname":"Ann"}. With nothing
        // changed, it is {} and the request is still sent.
        String pairs = new JSONObject(map).toJSONString();
        params.addFormDataPart("userdata", pairs);

        onDialogShow(ProgressDialog.instance(getString(R.string.setting_summiting)));
        HttpRequest.get(ConstantNet.ACCOUNT_UPDATE, params, new FunpinRequestCallback("nick summiting") {
            @Override
            protected void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // Dismissed before the status is read, so any server reply closes the progress
                // dialog; onFailure closes it as well.
                onDialogDismiss();
                int status = json.getInteger("status");
                // A same-value status is also treated as success, so the local copies are updated
                // with the trimmed inputs either way.
                if (ConstantParam.STATUS_SUCCESS == status || ConstantParam.STATUS_SAME == status) {
                    mCache.setNickname(nickname);
                    mCache.setSignature(signature);
                    PreferenceUtils.setUserInfo(getActivity(), JSON.toJSONString(mCache));
                    // Notes take the member's nickname as their author.
                    Member member = MemberManager.getMember(getActivity());
                    member.setNickname(nickname);
                    MemberManager.onSave(getActivity(), member);
                    onToastShort(R.string.setting_summit_success);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    onToastShort(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Network or callback failure only shows a toast; nothing local changes and the
                // screen stays open.
                onToastShort(R.string.setting_summit_fail);
                onDialogDismiss();
            }
        });
    }
}
