/*
 * Shows the member's avatar, nickname, signature and email, first from the locally cached profile
 * and then from the server on each resume, writing the fresh copy back to the cache. Taps open
 * settings screens through SetingActivity, post a sync NoteEvent, open the app market, or pick a
 * cropped avatar. A picked avatar goes to ProfileHeaderTask, which uploads the file off the main
 * thread under a per-user key. onModifyAvatar then reports the change to the server and updates
 * both the header and the cached profile. Entry and exit are animated, and the activity finishes
 * only when the exit animation of the content panel ends.
 */
package com.nortator.record.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;
import com.nortator.record.activity.launch.LaunchCompat;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.beans.profile.ProfileBean;
import com.nortator.record.dialog.ImagePickCompat;
import com.nortator.record.dialog.ProgressDialog;
import com.nortator.record.event.NoteEvent;
import com.nortator.record.network.ConstantNet;
import com.nortator.record.network.ConstantParam;
import com.nortator.record.network.FunpinRequestCallback;
import com.nortator.record.service.UploadToken;
import com.nortator.record.service.UploadingCompat;
import com.nortator.utils.CharUtils;
import com.nortator.utils.EventUtils;
import com.nortator.utils.NetworkUtils;
import com.nortator.utils.PackageUtils;
import com.nortator.utils.PreferenceUtils;

/**
 * <p>FileName: ProfileFragment.java</p>
 * <p>功能描述：个人信息界面
 * </p>
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private View mView; // 根UI容器
    /**
     * Inner content panel. It slides in and out on its own animation while the root view fades.
     */
    private View mBaseView;
    /**
     * Guards onContentFinishAnimation, so a second back press or cancel tap during the exit does
     * not start the animations again or finish twice.
     */
    private boolean isFinishing = false;
    private SimpleDraweeView mHeader;
    private TextView mEmail;
    private TextView mNick;
    private TextView mSign;
    /**
     * Created in onCreate, which runs before onCreateView, so the avatar click and
     * onActivityResult can rely on it being set.
     */
    private ImagePickCompat mPickCompat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        // 行为点击
        mView.findViewById(R.id.base_cancel).setOnClickListener(this);
        mView.findViewById(R.id.app_summary).setOnClickListener(this);
        mView.findViewById(R.id.app_bottom).setOnClickListener(this);
        mView.findViewById(R.id.app_title).setOnClickListener(this);
        mView.findViewById(R.id.app_tip).setOnClickListener(this);
        // 头像用户信息绘制
        mHeader = (SimpleDraweeView) mView.findViewById(R.id.base_image);
        mHeader.setOnClickListener(this);
        mEmail = (TextView) mView.findViewById(R.id.base_text);
        mEmail.setOnClickListener(this);
        mNick = (TextView) mView.findViewById(R.id.base_title);
        mNick.setOnClickListener(this);
        mSign = (TextView) mView.findViewById(R.id.base_tip);
        // 缓存数据解析
        ProfileBean cache = PreferenceUtils.getUserInfo(getActivity(), ProfileBean.class);
        // Binding the cache here fills the views before any network reply. onResume binds the
        // cache again and then requests a refresh.
        if (cache != null) {
            onBindingInfo(cache);
        } else {
            // 使用默认头像
            Uri uri = Uri.parse("res://" + getActivity().getPackageName() + "/2130837637");
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).build();
            mHeader.setController(controller);
        }
        // Must be set before returning, because onViewCreated starts the entry animation on it.
        mBaseView = mView.findViewById(R.id.base_content);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 入栈的时候动画
        onContentCreateAnimation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 图片信息初始化
        mPickCompat = new ImagePickCompat(this, new ImagePickCompat.ImagePickCallback() {
            @Override
            public void onPickResult(String path) {
                // An empty or null path is ignored, and no progress dialog is shown.
                if (!TextUtils.isEmpty(path)) {
                    // The dialog opened here is closed by onPostExecute on upload failure, or by
                    // the update request's onFinish on success.
                    onDialogShow(ProgressDialog.instance(getString(R.string.image_pick_uploading)));
                    ProfileHeaderTask task = new ProfileHeaderTask();
                    task.execute(path);
                }
            }
        });
        // Cropping is switched on before any pick starts.
        mPickCompat.setCropNeeded(true, 1, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 缓存数据解析
        ProfileBean cache = PreferenceUtils.getUserInfo(getActivity(), ProfileBean.class);
        if (cache != null) {
            onBindingInfo(cache);
        }
        // 异步更新个人数据
        if (MemberManager.isMemberAvalid()) {
            // Only a valid member sends this refresh. Otherwise the screen keeps showing the
            // cached data only.
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("token", MemberManager.getToken());
            params.addFormDataPart("did",
                    "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
            // 获取数据
            HttpRequest.get(ConstantNet.PROFILE_USERINFO, params, new FunpinRequestCallback("profile update") {
                @Override
                protected void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    // A null or non-success response leaves both the cache and the views
                    // unchanged.
                    if (json != null && ConstantParam.STATUS_SUCCESS == json.getIntValue("status")) {
                        String data = json.getString("data");
                        // The raw data string, not the parsed bean, is what gets stored, so later
                        // getUserInfo calls parse the server's JSON as sent. Binding needs a
                        // parsed bean.
                        ProfileBean info = JSON.parseObject(data, ProfileBean.class);
                        // 存储
                        PreferenceUtils.setUserInfo(getActivity(), data);
                        if (info != null) {
                            onBindingInfo(info);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_cancel: { // 完成按钮
                onContentFinishAnimation();
                break;
            }
            case R.id.base_image: { // 头像
                // These actions first check LaunchCompat.isLaunchAvalid. The feedback and market
                // entries below do not.
                if (LaunchCompat.isLaunchAvalid(getActivity())) {
                    onDialogShow(mPickCompat.build());
                }
                break;
            }
            case R.id.base_text: { // 邮箱绑定
                if (LaunchCompat.isLaunchAvalid(getActivity())) {
                    Intent intent = SetingActivity.build(getActivity(), SetingActivity.SETTING_EMAIL);
                    startActivity(intent);
                }
                break;
            }
            case R.id.base_title: { // 昵称，修改个人信息
                if (LaunchCompat.isLaunchAvalid(getActivity())) {
                    Intent intent = SetingActivity.build(getActivity(), SetingActivity.SETTING_NICKNAME);
                    startActivity(intent);
                }
                break;
            }
            case R.id.app_title: { // 同步
                if (LaunchCompat.isLaunchAvalid(getActivity())) {
                    // The sync event is only posted when a network is available. This screen just
                    // posts it through EventUtils and shows a start toast.
                    if (NetworkUtils.isNetworkAvalid(getActivity())) {
                        NoteEvent event = new NoteEvent(NoteEvent.CODE_SYNC);
                        EventUtils.instance().delivery(event);
                        onToastShort(R.string.profile_sync_start);
                    } else {
                        onToastShort(R.string.app_tip_network);
                    }
                }
                break;
            }
            case R.id.app_tip: { // 设置
                if (LaunchCompat.isLaunchAvalid(getActivity())) {
                    Intent intent = SetingActivity.build(getActivity(), SetingActivity.PROFILE_SETTING);
                    startActivity(intent);
                }
                break;
            }
            case R.id.app_summary: { // 意见反馈
                Intent intent = SetingActivity.build(getActivity(), SetingActivity.PROFILE_FEEDBACK);
                startActivity(intent);
                break;
            }
            case R.id.app_bottom: { // 应用商店评价感谢我们
                PackageUtils utils = new PackageUtils();
                // A false result from onTurningMarket shows the market failure toast.
                if (!utils.onTurningMarket(getActivity())) {
                    onToastShort(R.string.profile_menu_market_fail);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 绑定用户数据
     */
    private void onBindingInfo(ProfileBean info) {
        // 个性签名，用户信息
        if (!TextUtils.isEmpty(info.getSignature())) {
            mSign.setText(info.getSignature());
        } else {
            mSign.setText(R.string.profile_signature);
        }
        // The nickname is set as given, even when empty. The avatar, however, keeps its current
        // image when the URI is empty.
        mNick.setText(info.getNickname());
        onBindingHeader(info.getAvatar()); // 头像
        onBindingEmail(info.getMail()); // 邮箱
    }

    /**
     * 绑定邮箱信息
     */
    private void onBindingEmail(String email) {
        if (!TextUtils.isEmpty(email)) { // 用户已经认证
            mEmail.setText(email);
            // Once an address is bound, clicks are disabled so the email binding screen is not
            // reopened from here. Binding data with no email turns clicks back on.
            mEmail.setClickable(false); // 屏蔽已经绑定的点击
        } else {
            mEmail.setText(R.string.profile_email_bind);
            mEmail.setClickable(true); // 打开点击事件
        }
    }

    /**
     * 绑定头像信息
     */
    private void onBindingHeader(String uri) {// 头像
        // An empty URI leaves the current image, such as the default set in onCreateView.
        if (!TextUtils.isEmpty(uri)) {
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(uri)).build();
            mHeader.setController(controller);
        }
    }

    /**
     * Uploads the picked image in the background. It returns the storage key on success, or null
     * on any failure, so onPostExecute can choose the next step.
     */
    private class ProfileHeaderTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // The fragment may already be detached when the background thread starts, and
            // getActivity would then give no activity.
            if (!isAdded()) { // 有可能已经脱离
                return null;
            }
            Context context = getActivity().getApplicationContext();
            // Blocks this background thread on a network request for upload credentials. A null or
            // invalid token stops the task with a null result.
            UploadToken token = UploadingCompat.onRequestingAccess(getActivity()); // 同步网络获取
            if (token == null || token.isInvalid()) {
                return null;
            }
            // 上传
            String key = null;
            try {
                // The key depends only on the user id, e.g. "avatar/42" for user 42, so every
                // upload by that user uses the same key.
                key = "avatar/" + MemberManager.getUserID();
                UploadingCompat.onStartUploading(context, token, params[0], key);
            } catch (Exception e) {
                // Any exception during the upload becomes a null key, which onPostExecute treats
                // as failure.
                key = null;
            }
            return key;
        }

        /**
         * 上传完成后修改头像
         */
        @Override
        protected void onPostExecute(String key) {
            // 界面已经失去
            if (isAdded() && !TextUtils.isEmpty(key)) {
                // Success moves on to the account update, whose onFinish closes the progress
                // dialog.
                onModifyAvatar(key);
            } else if (isAdded()) {
                // On failure only the dialog is closed. If the fragment is detached, nothing is
                // touched at all.
                onDialogDismiss();
            }
        }
    }

    /**
     * 修改用户头像
     */
    private void onModifyAvatar(String name) {
        // 用时间戳屏蔽图片的混缓存
        final String times = String.valueOf(System.currentTimeMillis());
        // The URL gets a new query on each change, e.g. the OSS file URL for "avatar/42" plus "?"
        // plus the current millis, so an image loader sees a new address for the same key.
        final String url = CharUtils.getOssFileUrl(name) + "?" + times;
        JSONObject avatar = new JSONObject();
        // Only the timestamp is sent as the avatar value. The full URL is kept only in the header
        // and the local cache.
        avatar.put("avatar", times);
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("did",
                "ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
        params.addFormDataPart("token", MemberManager.getToken());
        params.addFormDataPart("userdata", avatar.toJSONString());
        HttpRequest.get(ConstantNet.ACCOUNT_UPDATE, params, new FunpinRequestCallback("profile modify avatar") {
            @Override
            protected void onSuccess(JSONObject json) {
                super.onSuccess(json);
                if (json != null && ConstantParam.STATUS_SUCCESS == json.getIntValue("status")) {
                    onBindingHeader(url);
                    // 数据存储 && 存储数据更新
                    ProfileBean info = PreferenceUtils.getUserInfo(getActivity(), ProfileBean.class);
                    // Re-reads the cache so that only the avatar field changes. With no cached
                    // profile, nothing is stored.
                    if (info != null) {
                        info.setAvatar(url); // 附加
                        PreferenceUtils.setUserInfo(getActivity(), JSON.toJSONString(info));
                    }
                }
            }

            @Override
            public void onFinish() {
                // Closes the upload dialog when the request completes, whatever the status.
                onDialogDismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker handles its own results first. Only results it does not consume reach the
        // base class.
        if (!mPickCompat.onActivityResult(requestCode, resultCode, data)) {// 图片的拾取
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 制定结束的动画
     */
    public void onContentFinishAnimation() {
        if (!isFinishing) { // 只做首次
            isFinishing = true;
            Animation alphaOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_alpha_out);// 特效动画
            mView.startAnimation(alphaOutAnimation);
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_bottom_left_out);// 特效动画
            // The end listener is attached only to the panel's animation, so the views are hidden
            // and the activity finished once the panel has slid out.
            mBaseView.startAnimation(animation);
            // 特效监听
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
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

    /**
     * 制定进入的动画执行过程
     */
    public void onContentCreateAnimation() {
        // Called from onViewCreated, after onCreateView has set mView and mBaseView.
        Animation alphaIntAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_alpha_in);// 特效动画
        mView.startAnimation(alphaIntAnimation);
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_bottom_left_in);// 特效动画
        mBaseView.startAnimation(animation);
    }

    @Override
    public boolean onPerformBackPressed() {
        // Only starts the exit animation and returns false. Finishing is left to the animation's
        // end listener.
        onContentFinishAnimation();
        return false;
    }
}
