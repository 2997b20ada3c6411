/*
 * Hosts one profile-related screen, chosen by an int action stored in the intent extra
 * "funpin.extra.Profile.ACTION". The build methods create that intent, and the three-argument form
 * also puts a Bundle under a second extra key. onSingle reads the action back, and onBuild maps it
 * to a new fragment. Any unknown action, including the default 0 used when the extra is missing,
 * throws IllegalArgumentException.
 */
package com.nortator.record.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortator.foundation.activity.SingleActivity;
import com.nortator.foundation.fragment.BaseFragment;

/**
 * <p>FileName: SetingActivity.java</p>
 * <p>功能描述：系统设置界面
 * </p>
 */
public class SetingActivity extends SingleActivity {

    /**
     * Action codes compared with == in onBuild. Each must stay distinct and nonzero, since 0 is
     * the value read when the extra is absent.
     */
    public static final int PROFILE_SETTING = 512; // 针对个人信息设置界面
    public static final int PROFILE_FEEDBACK = 1024; // 针对个人信息的意见反馈点击
    public static final int SETTING_EMAIL = 528; //邮箱绑定
    public static final int SETTING_NICKNAME = 544; //昵称设置
    public static final int SETTING_PASSWORD = 560; //密码设置
    public static final int SETTING_ABOUT = 576; //关于

    public static Intent build(Context context, int action) {
        Intent intent = new Intent(context, SetingActivity.class);
        intent.putExtra("funpin.extra.Profile.ACTION", action);
        return intent;
    }

    /**
     * Same as the two-argument build, plus the bundle under the "funpin.extra.Profile.PARAM" key.
     */
    public static Intent build(Context context, int action, Bundle bundle) {
        Intent intent = new Intent(context, SetingActivity.class);
        intent.putExtra("funpin.extra.Profile.ACTION", action);
        intent.putExtra("funpin.extra.Profile.PARAM", bundle);
        return intent;
    }

    @Override
    protected Fragment onSingle() {
        // The default of 0 matches no action, so an intent without the extra ends in the exception
        // thrown by onBuild.
        int action = getIntent().getIntExtra("funpin.extra.Profile.ACTION", 0);
        return onBuild(action);
    }

    private Fragment onBuild(int action) {
        BaseFragment fragment;
        if (PROFILE_SETTING == action) {
            fragment = new SetingFragment();
        } else if (PROFILE_FEEDBACK == action) {
            fragment = new FeedbackFragment();
        } else if (SETTING_PASSWORD == action) {
            fragment = new SettingPassFragment();
        } else if (SETTING_NICKNAME == action) {
            fragment = new SettingNickFragment();
        } else if (SETTING_ABOUT == action) {
            fragment = new SettingAboutFragment();
        } else if (SETTING_EMAIL == action) {
            // The email screen gets its page address as a fragment argument. That address carries
            // the same fixed device id that the form requests send.
            Bundle bundle = new Bundle();
            bundle.putString("funpin.Argument.URL",
                    "https://api.service.example/website.php?c=binding&a=email&did=ZUVnQ251a2w4MXkzd3RCcE1VZm1TVjVNWTZiWnRZRUFPUDMreTBaZ2VqUVpWVzhTTVAra0kxcXlHV3NqbjJuZ2N4T25mVEQ0bEZJNjFYVVFZeFJBSDNFYVJBVm5iTWZkY3kraUdub2dySUJteXFOODdmYStsMG9qb3FmUmNyM3cycjZwOHFBSHErQ2E");
            fragment = new SettingMailFragment();
            fragment.setArguments(bundle);
        } else{
            throw new IllegalArgumentException("unknown action");
        }
        return fragment;
    }
}
