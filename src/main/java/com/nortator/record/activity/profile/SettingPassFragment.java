/*
 * Changes the password. Three trimmed inputs are checked locally and then posted with the token.
 * Success finishes the screen without setting a result, while a server rejection shows the
 * server's message and keeps the form.
 */
package com.nortator.record.activity.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.dialog.ProgressDialog;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.SoftinputUtils;

/**
 * 更改密码
 */
public class SettingPassFragment extends BaseFragment implements View.OnClickListener {
    private EditText mPassold;
    private EditText mPassnew;
    private EditText mPassure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_setting_password, container, false);
        content.findViewById(R.id.base_cancel).setOnClickListener(this);
        content.findViewById(R.id.app_ensure).setOnClickListener(this);

        mPassold = (EditText) content.findViewById(R.id.app_input_name);
        mPassnew = (EditText) content.findViewById(R.id.app_input_pass);
        mPassure = (EditText) content.findViewById(R.id.app_input_nick);
        return content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_cancel:
                getActivity().finish();
                break;

            case R.id.app_ensure:
                SoftinputUtils.forceHideInput(getActivity(), mPassure);
                onSummiting();
                break;
        }
    }

    private void onSummiting() {
        // Trimming means surrounding spaces never count toward length or matching.
        final String older = mPassold.getText().toString().trim();
        final String newer = mPassnew.getText().toString().trim();
        final String surer = mPassure.getText().toString().trim();

        // Checks run in a fixed order: length, confirmation, then difference from the old
        // password. For example, "abc12" fails on length. "abcdef" with confirmation "abcdeg"
        // fails as different. "abcdef" with an old password of "abcdef" fails as unchanged.
        if (newer.length() < 6) {
            onToastShort(R.string.setting_password_short);
            return;
        }

        if (!newer.equals(surer)) {
            onToastShort(R.string.setting_password_different);
            return;
        }
        if (older.equals(newer)) {
            onToastShort(R.string.setting_password_same);
            return;
        }

        RequestParams params = new RequestParams(this);
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        params.addFormDataPart("token", MemberManager.getToken());
        // The old password is sent without a local check; the server decides whether it is right.
        params.addFormDataPart("oldpass", older);
        params.addFormDataPart("newpass", newer);

        onDialogShow(ProgressDialog.instance(getString(R.string.setting_summiting)));
        // Sent as a POST, unlike the profile requests that use GET.
        HttpRequest.post(ConstantNet.PASSWORD_CHANGE, params, new FunpinRequestCallback("password summiting") {
            @Override
            protected void onSuccess(JSONObject json) {
                super.onSuccess(json);
                onDialogDismiss();
                int status = json.getInteger("status");
                // Only the success status counts here; there is no same-value case as on the
                // nickname screen.
                if (ConstantParam.STATUS_SUCCESS == status) {
                    onToastShort(R.string.setting_summit_success);
                    getActivity().finish();
                } else {
                    onToastShort(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                onToastShort(R.string.setting_summit_fail);
                onDialogDismiss();
            }
        });
    }
}
