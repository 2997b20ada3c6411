/*
 * Collects a reply email and feedback text, checks both on the device, and posts them to the
 * feedback endpoint along with the device id, the member token and a JSON description of the
 * client. onCreateView wires the two buttons and two fields, and onViewCreated prefills the email
 * from the cached profile. onClick validates the input and hands it to onSummiting, which builds
 * its form through onCreateParams. A success or STATUS_SAME reply closes the host activity, any
 * other status shows the server's message, and a request failure shows a fixed service error.
 */
package com.nortator.record.activity.profile;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.nortator.record.beans.profile.ProfileBean;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.CharUtils;
import com.nortator.utils.PackageUtils;
import com.nortator.utils.PreferenceUtils;

/**
 * <p>FileName: FeedbackFragment.java</p>
 * <p>功能描述：意见反馈
 * </p>
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Reply address. It is prefilled from the cached profile and must pass the email check before
     * anything is sent.
     */
    private EditText mEmail;
    private EditText mText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both buttons route to onClick. The field references captured here are used by
        // onViewCreated and onClick, so this must run first.
        View content = inflater.inflate(R.layout.fragment_profile_feedback, container, false);
        content.findViewById(R.id.app_ensure).setOnClickListener(this);
        content.findViewById(R.id.app_cancel).setOnClickListener(this);
        mEmail = (EditText) content.findViewById(R.id.app_title);
        mText = (EditText) content.findViewById(R.id.app_text);
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When no profile is cached, nothing is prefilled and focus is not moved.
        ProfileBean cache = PreferenceUtils.getUserInfo(getActivity(), ProfileBean.class);
        if (cache != null) {
            // 已有邮箱时直接填入，焦点移到内容
            mEmail.setText(cache.getMail());
            mText.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button submits. The cancel button, the only other view with this
        // listener, closes the host activity without sending.
        if (R.id.app_ensure == v.getId()) {
            // 邮箱的检查
            String mail = mEmail.getText().toString();
            // An empty field and a malformed address get the same message. Nothing is sent, so the
            // user can correct the field and tap again.
            if (TextUtils.isEmpty(mail) || !CharUtils.isEmail(mail)) {
                onToastShort(R.string.feedback_error_email);
                return;
            }
            // 内容的检查
            String text = mText.getText().toString();
            // Only emptiness is checked here, so text made only of spaces still passes.
            if (TextUtils.isEmpty(text)) {
                onToastShort(R.string.feedback_error_content);
                return;
            }
            // 提交
            onSummiting(mail, text);
        } else {
            getActivity().finish(); // todo 应该提示用户的是否退出？
        }
    }

    /**
     * Starts from the shared form fields, adds the two feedback parts and posts asynchronously.
     * The outcome is handled only in the callback below.
     */
    private void onSummiting(String mail, String content) {
        RequestParams params = onCreateParams(getActivity());
        params.addFormDataPart("content", content);
        params.addFormDataPart("email", mail);
        HttpRequest.post(ConstantNet.FEEDBACK, params, new FunpinRequestCallback("feedback summiting") {
            @Override
            protected void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // Closes the shown dialog, if any, before branching on the status.
                onDialogDismiss();
                int status = json.getInteger("status");
                // Both accepted statuses show the success toast and close the screen. Any other
                // status shows the server's own message text.
                if (ConstantParam.STATUS_SUCCESS == status || ConstantParam.STATUS_SAME == status) {
                    onToastShort(R.string.feedback_success);
                    getActivity().finish();
                } else {
                    onToastShort(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On a request failure the screen stays open with the entered text, so the user
                // can send again.
                onToastShort(R.string.feedback_error_service);
            }
        });
    }

    /**
     * Form parts shared by this request: a fixed device id, the member token, and a client
     * description serialized into a single JSON string part.
     */
    private RequestParams onCreateParams(Context context) {
        RequestParams params = new RequestParams(this);
        // 设备号
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        // token字段
        params.addFormDataPart("token", MemberManager.getToken());
        // 客户端描述
        PackageUtils utils = new PackageUtils();
        JSONObject json = new JSONObject();
        json.put("system", "Android"); // 系统名称
        json.put("product", getString(R.string.app_name)); // 产品名称
        // This is the numeric API level, e.g. "23" on API 23, not the release name.
        json.put("system_version", String.valueOf(Build.VERSION.SDK_INT)); // 系统版本
        json.put("product_version", utils.getVersionName(context)); // 产品版本
        params.addFormDataPart("client", json.toJSONString());
        return params;
    }
}
