/*
 * Base activity that ties pending network tasks and one dialog slot to the instance. The HTTP task
 * key and the dialog tag each join a prefix with hashCode(), so each live instance gets its own.
 * onDestroy removes the tasks filed under that key through HttpTaskHandler. onDialogShow dismisses
 * whatever fragment holds the tag before showing a new one, so each new dialog replaces the one
 * before it.
 */
package com.nortator.foundation.activity;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

/**
 * 基础Activity
 */
public class BaseActivity extends AppCompatActivity implements HttpCycleContext {

    /**
     * 网络取消标志
     */
    private static final String HTTP_CYCLE = "activity_http_cycle";

    /**
     * DialogTag
     */
    private String TAG_DIALOG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is only set here, so the dialog methods must not run before onCreate.
        TAG_DIALOG = getClass().getSimpleName() + hashCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key that getHttpTaskKey hands out, so only this instance's tasks are
        // removed.
        HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
    }

    @Override
    public String getHttpTaskKey() {
        return HTTP_CYCLE + hashCode();
    }

    /**
     * 短吐司
     */
    public void onToastShort(@StringRes int resID) {
        Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短吐司
     */
    public void onToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Dialog
     */
    public void onDialogShow(DialogFragment fragment) {
        // Dismissing first keeps a single fragment under the tag; otherwise findFragmentByTag
        // would return just one of several.
        onDialogDismiss();
        fragment.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    /**
     * 移除Dialog
     */
    public void onDialogDismiss() {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
        if (dialog != null) {
            // The state-loss variant lets this run after the activity state has been saved without
            // throwing IllegalStateException.
            dialog.dismissAllowingStateLoss();
        }
    }

}
