/*
 * Runs the sign-in screen, which handles email login, email registration and third-party login
 * over a card that animates in and out. Email login chains two requests: `obtainTempToken` stores
 * a temporary token, and `obtainRealToken` trades it for the member and a real token. Third-party
 * login runs the platform authorization first, then `onSummitingAuth`. Both login paths end the
 * same way: they save the member, deliver a login event and open the home screen. The shared
 * `mIsLogin` flag decides whether the submit button logs in or registers, and `isFinishing` keeps
 * the closing animation from running twice.
 */
package com.nortator.record.activity.launch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.foundation.listener.PerformListener;
import com.nortator.record.R;
import com.nortator.record.activity.WebViewActivity;
import com.nortator.record.activity.home.HomeNoteActivity;
import com.nortator.record.beans.Member;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.beans.launch.LaunchAuth;
import com.nortator.record.beans.launch.LaunchRegister;
import com.nortator.record.beans.launch.TempToken;
import com.nortator.record.dialog.LaunchMenuDialog;
import com.nortator.record.dialog.ProgressDialog;
import com.nortator.record.event.LoginEvent;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.utils.CharUtils;
import com.nortator.utils.EventUtils;
import com.nortator.utils.LoggerUtils;
import com.nortator.utils.NetworkUtils;
import com.nortator.utils.PreferenceUtils;

import java.util.HashMap;

/**
 * Also acts as the click listener for every clickable view it wires up in `onCreateView`.
 */
public class LaunchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starts true, so the first submit is a login until `onChangeLaunch` flips the mode.
     */
    private boolean mIsLogin = true;

    private View           mView;
    /**
     * The card inside the full-screen root; it gets its own slide animation on top of the root's
     * fade.
     */
    private View           mBaseView;
    private TextView       mLaunchTip;
    private TextView       mEnsure;
    private EditText       mInputName;
    private EditText       mInputPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and looked up here because `onContentCreateAnimation`, called from
        // `onViewCreated`, needs `mView` and `mBaseView` to be non-null.
        mView = inflater.inflate(R.layout.activity_launch, container, false);

        mBaseView = mView.findViewById(R.id.base_content);

        mView.findViewById(R.id.base_tip).setOnClickListener(this);
        mView.findViewById(R.id.base_cancel).setOnClickListener(this);
        mView.findViewById(R.id.app_left).setOnClickListener(this);
        mView.findViewById(R.id.app_right).setOnClickListener(this);

        mLaunchTip = (TextView) mView.findViewById(R.id.app_tip);
        mLaunchTip.setOnClickListener(this);
        mEnsure = (TextView) mView.findViewById(R.id.app_ensure);
        mEnsure.setOnClickListener(this);
        mInputName = (EditText) mView.findViewById(R.id.app_input_name);
        mInputPass = (EditText) mView.findViewById(R.id.app_input_pass);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the entry animation once, each time the view is created.
        onContentCreateAnimation();
    }

    @Override
    public void onClick(View v) {
        // Routes each click by view id; the two platform buttons differ only in the platform name
        // passed to `onAuthing`.
        switch (v.getId()) {
            case R.id.base_tip:
                onDisplayMenu(v);
                break;
            case R.id.base_cancel:
                onContentFinishAnimation();
                break;
            case R.id.app_tip:
                onChangeLaunch();
                break;
            case R.id.app_ensure:
                onSummiting();
                break;
            case R.id.app_left:
                onAuthing(Wechat.NAME);
                break;
            case R.id.app_right:
                onAuthing(SinaWeibo.NAME);
                break;
            default:
                break;
        }
    }

    /**
     * 显示菜单
     *
     * @param v 参考视图
     */
    private void onDisplayMenu(View v) {
        // The menu reports the chosen item through `PerformListener`, and each handled choice
        // opens a page in `WebViewActivity`.
        LaunchMenuDialog dialog = LaunchMenuDialog.instance(v);
        dialog.setPerformListener(new PerformListener() {
            @Override
            public void onPerform(int action) {
                // Only the two action codes -20000 and -30000 open a page; any other code is
                // ignored.
                if (action == -20000) {
                    Intent intent = WebViewActivity.build(getActivity(), "http://notes.example/policy", null);
                    startActivity(intent);
                } else if (action == -30000) {
                    Intent intent = WebViewActivity.build(getActivity(), "https://notes.example/user/findpwd", null);
                    startActivity(intent);
                }
            }
        });
        onDialogShow(dialog);
    }

    /**
     * 切换登录注册的按钮
     */
    private void onChangeLaunch() {
        // The button text, its background and `mIsLogin` change together, so the label always
        // matches the path `onSummiting` will take.
        if (mIsLogin) {
            mIsLogin = false;
            mLaunchTip.setText(R.string.launch_change_login);
            mEnsure.setText(R.string.register_ensure);
            mEnsure.setBackgroundResource(R.color.login_change_green);
        } else {
            mIsLogin = true;
            mLaunchTip.setText(R.string.launch_change_regist);
            mEnsure.setText(R.string.login_ensure);
            mEnsure.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * 提交操作
     */
    private void onSummiting() {
        // Checks run in order and stop at the first failure: network, then empty fields, then
        // email format, then password length.
        if (!NetworkUtils.isNetworkAvalid(getActivity())) {
            onToastShort(R.string.app_tip_network);
        } else {
            // Both fields are trimmed before checking, so input that is only spaces counts as
            // empty.
            final String name = mInputName.getText().toString().trim();
            String pass = mInputPass.getText().toString().trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
                onToastShort(R.string.launch_tip_empty);

            } else if (!CharUtils.isEmail(name)) {
                onToastShort(R.string.launch_tip_email);

            } else if (pass.length() > 30 || pass.length() < 6) {
                // Length is measured after trimming and must be between 6 and 30 inclusive. For
                // example, 5 characters is rejected, 6 passes and 31 is rejected.
                onToastShort(R.string.launch_tip_password);

            } else {
                // Only input that passes every check reaches the network, on the path chosen by
                // the current mode.
                if (mIsLogin) {
                    onSummitingLogin(name, pass);
                } else {
                    onSummitingRegist(name, pass);
                }
            }
        }
    }

    /**
     * 处理登录的操作
     *
     * @param name 用户名
     * @param pass 密码
     */
    private void onSummitingLogin(String name, String pass){
        // The dialog can't be cancelled, and it stays up across both token requests until
        // `obtainRealToken` finishes or a failure dismisses it.
        ProgressDialog dialog = ProgressDialog.instance(getString(R.string.login_summiting));
        dialog.setCancelable(false);
        onDialogShow(dialog);

        // First step of login, which exchanges the credentials for a temporary token and access
        // value.
        LaunchCompat.obtainTempToken(this, name, pass, new BaseHttpRequestCallback<TempToken>(){
            @Override
            protected void onSuccess(TempToken token) {
                super.onSuccess(token);
                // A missing body or data is treated like a server error, and the dialog is closed
                // here because the second request is skipped.
                if(token == null || token.getData() == null){
                    onDialogDismiss();
                    onToastShort(R.string.app_tip_service);

                }else{
                    // The temporary token is stored in preferences before the second request, so
                    // it stays saved even if that request fails.
                    String temp = token.getData().getTemptoken();
                    String access = token.getData().getAccess();

                    //保存临时token信息
                    PreferenceUtils.setTempToken(getActivity().getApplicationContext(), temp, access);
                    //请求登录
                    obtainRealToken(temp, access);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                onDialogDismiss();
                onToastShort(R.string.app_tip_service);
            }
        });
    }

    /**
     * 处理注册的操作
     *
     * @param name 邮箱名称
     * @param pass 不加密的密码
     */
    private void onSummitingRegist(final String name, final String pass) {
        //提交注册，检查帐号
        RequestParams params = new RequestParams(this);
        // Registration first asks the server to check the account; the password is not sent in
        // this request.
        params.addFormDataPart("account", name); //帐号
        // A fixed value, sent unchanged with every account check.
        params.addFormDataPart("did", "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");

        ProgressDialog dialog = ProgressDialog.instance(getString(R.string.register_summiting));
        dialog.setCancelable(false);
        onDialogShow(dialog);
        // Uses the shared JSON callback and reads the status and message fields itself.
        HttpRequest.get(ConstantNet.LAUNCH_ACCOUNT, params, new FunpinRequestCallback("on summit register"){
            @Override
            protected void onSuccess(JSONObject json) {
                super.onSuccess(json);
                onDialogDismiss();
                // A status other than `STATUS_SUCCESS` shows the server's own message instead of
                // the generic service tip.
                int status = json.getInteger("status");
                if(ConstantParam.STATUS_SUCCESS == status){
                    // Registration continues in `EnsureActivity`, which receives the email and the
                    // unencrypted password.
                    EnsureActivity.start(getActivity(), name, pass);

                }else{
                    onToastShort(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                onDialogDismiss();
                onToastShort(R.string.app_tip_service);
            }
        });
    }

    /**
     * 用临时token换取真实的用户信息和token
     *
     * @param temp   临时token
     * @param access 临时访问凭证
     */
    private void obtainRealToken(String temp, String access) {
        // Second step of email login. It dismisses the dialog that `onSummitingLogin` opened, on
        // success and on failure alike.
        LaunchCompat.obtainRealToken(this, temp, access, new BaseHttpRequestCallback<LaunchRegister>() {
            @Override
            protected void onSuccess(LaunchRegister register) {
                super.onSuccess(register);
                onDialogDismiss();

                // A non-success status shows the server's message, and no member is saved.
                if(ConstantParam.STATUS_SUCCESS == register.getStatus()){
                    Member member = register.getData().getUser();
                    // The token comes separately from the user object, so it is attached before
                    // saving, and the saved member carries it.
                    member.setToken(register.getData().getToken());
                    MemberManager.onSave(getActivity().getApplicationContext(), member);

                    //开始加载数据，发送一个登录事件
                    EventUtils.instance().delivery(new LoginEvent(LoginEvent.ACTION_IN));
                    // The login event is delivered before the home screen opens, so listeners can
                    // start loading data for the new member.
                    HomeNoteActivity.onEnter(getActivity());

                }else{
                    onToastShort(register.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                onDialogDismiss();
                onToastShort(R.string.app_tip_service);
            }
        });
    }

    /**************************************第三方登录******************************************/
    private void onAuthing(final String name) {
        // This dialog is left cancelable, unlike the dialogs used for the server requests.
        onDialogShow(ProgressDialog.instance(getString(R.string.launch_auth_requsting)));

        // The application context is handed to the authorization, not the activity.
        Context context = getActivity().getApplicationContext();
        LaunchCompat.onAuthStart(context, name, new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                // Only ACTION_AUTHORIZING goes on to the server login. Any other completed action
                // just closes the dialog with no message.
                if (action == Platform.ACTION_AUTHORIZING) {
                    onSummitingAuth(name);
                } else {
                    onDialogDismiss();
                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable e) {
                // The stack trace is printed only in debug builds, while the user always gets the
                // error toast.
                if (LoggerUtils.isDebug()) {
                    e.printStackTrace();
                }

                onDialogDismiss();
                onToastShort(R.string.launch_auth_error);
            }

            @Override
            public void onCancel(Platform plat, int action) {
                onDialogDismiss();
                onToastShort(R.string.launch_auth_cancel);
            }

        });
    }

    /**
     * 服务器请求验证信息
     *
     * @param name wechat/weibo
     */
    private void onSummitingAuth(String name) {
        // Opens a non-cancelable dialog for the server login that follows a successful
        // authorization.
        ProgressDialog dialog = ProgressDialog.instance(getString(R.string.launch_auth_requsting));
        dialog.setCancelable(false);
        onDialogShow(dialog);
        LaunchCompat.onAuthLogin(this, name, new BaseHttpRequestCallback<LaunchAuth>() {
            @Override
            protected void onSuccess(LaunchAuth register) {
                super.onSuccess(register);
                onDialogDismiss();

                // Finishes the same way as `obtainRealToken`: it saves the member with its token,
                // delivers the login event and enters the home screen.
                if(ConstantParam.STATUS_SUCCESS == register.getStatus()){
                    Member member = register.getData().getUser();
                    member.setToken(register.getData().getToken());
                    MemberManager.onSave(getActivity().getApplicationContext(), member);
                    //开始加载数据，发送一个登录事件
                    EventUtils.instance().delivery(new LoginEvent(LoginEvent.ACTION_IN));
                    HomeNoteActivity.onEnter(getActivity());

                }else{
                    onToastShort(register.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                onDialogDismiss();
                onToastShort(R.string.app_tip_service);
            }
        });
    }
    /***************************************返回事件********************************************/

    @Override
    public boolean onPerformBackPressed() {
        // Back starts the same closing animation as the cancel button, and the activity finishes
        // when that animation ends.
        onContentFinishAnimation();
        return false;
    }

    /**********************************动画效果代码**********************************************/

    //是否正在关闭
    private boolean isFinishing = false;

    //点击取消执行的动画效果
    public void onContentFinishAnimation() {
        // Repeated cancel or back presses while closing are ignored, so the animations and
        // `finish()` run at most once.
        if (!isFinishing) {
            isFinishing = true;
            Animation alphaOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_alpha_out);
            mView.startAnimation(alphaOutAnimation);

            // The card slides out while the root fades, and the card's animation drives the end
            // callback.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_bottom_left_out);
            mBaseView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both views are hidden before finishing so they don't show their final state
                    // again after the animation.
                    mView.setVisibility(View.GONE);
                    mBaseView.setVisibility(View.GONE);
                    getActivity().finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    //第一次启动时的效果
    public void onContentCreateAnimation() {
        // Mirrors the closing animation: the root fades in while the card slides in.
        Animation alphaIntAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_alpha_in);
        mView.startAnimation(alphaIntAnimation);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_bottom_left_in);
        mBaseView.startAnimation(animation);
    }

}
