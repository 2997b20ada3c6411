/*
 * Confirms a registration for the account and password it receives through its intent, showing the
 * account and waiting for the confirm button. Confirming runs a chain of three requests: register
 * the account with a generated nickname, fetch a temporary token for the same credentials, then
 * exchange that token for the real login token. One non-cancelable progress dialog stays up across
 * the chain and is dismissed on whichever step fails or when the last step answers. On final
 * success the user and token are saved, a login event is sent and the home screen is entered.
 */
package com.nortator.record.activity.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.activity.BaseActivity;
import com.nortator.record.R;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.beans.launch.LaunchRegister;
import com.nortator.record.beans.launch.TempToken;
import com.nortator.record.dialog.ProgressDialog;
import com.nortator.record.event.LoginEvent;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.EventUtils;
import com.nortator.utils.NetworkUtils;
import com.nortator.utils.PreferenceUtils;

import java.util.Random;

public class EnsureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Account and password read from the intent in onCreate and reused by both the register
     * request and the temporary token request.
     */
    private String mName;
    private String mPass;

    /**
     * The extra keys here must match the ones read in onCreate, or mName and mPass stay null.
     */
    public static void start(Context context, String name, String pass) {
        Intent intent = new Intent(context, EnsureActivity.class);
        intent.putExtra("funpin.extra.Ensure.NAME", name);
        intent.putExtra("funpin.extra.Ensure.PASS", pass);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_ensure);

        mName = getIntent().getStringExtra("funpin.extra.Ensure.NAME");
        mPass = getIntent().getStringExtra("funpin.extra.Ensure.PASS");

        TextView mEmail = (TextView) findViewById(R.id.base_tip);
        mEmail.setText(mName);

        findViewById(R.id.base_top).setOnClickListener(this);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.base_ensure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel closes this screen without sending any request; confirm starts the registration
        // chain.
        switch (v.getId()) {
            case R.id.base_cancel: {
                this.finish();
            }
            break;

            case R.id.base_ensure: {
                this.onEnsuringRegist();
            }
            break;
        }
    }

    /**
     * Builds a default nickname from the register_nickname string followed by a random number from
     * 0 to 999998 with no padding, so a prefix plus 42 gives prefix42.
     */
    private String generateNickname() {
        String user = this.getString(R.string.register_nickname);
        return user + Integer.toString(new Random().nextInt(999999));
    }

    private void onEnsuringRegist() {
        // Checked before the dialog is shown, so with no network only a toast appears and nothing
        // needs dismissing.
        if (!NetworkUtils.isNetworkAvalid(this)) {
            this.onToastShort(R.string.app_tip_network);
            return;
        }

        /* register user information */
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("account", mName);
        params.addFormDataPart("password", mPass);
        params.addFormDataPart("nickname", this.generateNickname());
        // The same fixed did value is sent with every launch request in this package.
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");

        // Non-cancelable so it can't be closed while requests are still running; each path that
        // ends the chain dismisses it instead.
        ProgressDialog dialog = ProgressDialog.instance(this.getString(R.string.register_summiting));
        dialog.setCancelable(false);

        this.onDialogShow(dialog);

        HttpRequest.post(ConstantNet.LAUNCH_REGISTER,
                params,
                new FunpinRequestCallback("on ensure register") {
                    @Override
                    protected void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        // On a success status the dialog is left up and the next step runs; any
                        // other status ends the chain with the server's own message.
                        int status = json.getInteger("status");
                        if (ConstantParam.STATUS_SUCCESS == status) {
                            EnsureActivity.this.obtainTempToken();
                        } else {
                            EnsureActivity.this.onDialogDismiss();
                            EnsureActivity.this.onToastShort(json.getString("message"));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // Network or server errors end the chain with the generic service message
                        // rather than any server text.
                        EnsureActivity.this.onDialogDismiss();
                        EnsureActivity.this.onToastShort(R.string.app_tip_service);
                    }
                });
    }

    /**
     * Second step: requests a temporary token with the same account and password just registered,
     * and on a usable reply stores it before moving on.
     */
    private void obtainTempToken() {
        LaunchCompat.obtainTempToken(this,
                mName, mPass,
                new BaseHttpRequestCallback<TempToken>() {
                    @Override
                    protected void onSuccess(TempToken token) {
                        super.onSuccess(token);
                        // A missing body or missing data section is handled like a failed request.
                        if (token == null ||
                                token.getData() == null) {
                            EnsureActivity.this.onDialogDismiss();
                            EnsureActivity.this.onToastShort(R.string.app_tip_service);
                        } else {
                            /* save temptoken & access */
                            String temp = token.getData().getTemptoken();
                            String access = token.getData().getAccess();
                            // Temp token and access are written to preferences before the last
                            // step is attempted.
                            PreferenceUtils.setTempToken(EnsureActivity.this.getApplicationContext(), temp, access);

                            /* step 2 */
                            EnsureActivity.this.obtainRealToken(temp, access);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        EnsureActivity.this.onDialogDismiss();
                        EnsureActivity.this.onToastShort(R.string.app_tip_service);
                    }
                });
    }

    /**
     * Final step: exchanges the temporary token and access value for the user record and login
     * token.
     */
    private void obtainRealToken(String temp, String access) {
        LaunchCompat.obtainRealToken(this,
                temp, access,
                new BaseHttpRequestCallback<LaunchRegister>() {
                    @Override
                    protected void onSuccess(LaunchRegister register) {
                        super.onSuccess(register);
                        // Dismissed before the status is checked, since this reply ends the chain
                        // either way.
                        EnsureActivity.this.onDialogDismiss();
                        if (ConstantParam.STATUS_SUCCESS == register.getStatus()) {
                            /* save user login info, first */
                            Member member = register.getData().getUser();
                            // The token arrives apart from the user record, so it is copied onto
                            // the member before the member is saved.
                            member.setToken(register.getData().getToken());
                            MemberManager.onSave(EnsureActivity.this.getApplicationContext(), member);

                            /* it's time to go ahead. */
                            EventUtils.instance().delivery(new LoginEvent(LoginEvent.ACTION_IN));
                            HomeNoteActivity.onEnter(EnsureActivity.this);
                        } else {
                            EnsureActivity.this.onToastShort(register.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        EnsureActivity.this.onDialogDismiss();
                        EnsureActivity.this.onToastShort(R.string.app_tip_service);
                    }
                });
    }

}
