/*
 * Controls the editor's views for a fragment. onSetupView must run first, because it binds the
 * title, the rich editor, the scroll wrapper and the extra panel that every other method uses. The
 * panel's paste, camera and gallery buttons are handled here. onSwitchView swaps the panel with
 * the soft keyboard, sizing the panel to the keyboard height from SofterHelper and pinning the
 * wrapper's height while the fade runs. onStartCamera stores the photo's target path, which the
 * fragment later reads back through getImagePath.
 */
package com.nortator.record.activity.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nortator.foundation.fragment.BaseFragment;
import com.nortator.record.R;
import com.nortator.record.activity.collect.TakingActivity;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.CharUtils;
import com.nortator.utils.FileUtils;
import com.nortator.utils.LoggerUtils;
import com.nortator.utils.MediaUtils;

import java.io.File;

import jp.wasabeef.richeditor.RichEditor;

import org.apache.commons.lang3.StringEscapeUtils;

public class OperationHelper implements View.OnClickListener, View.OnTouchListener {

    private RichEditor mEditor;
    private EditText mTitle;

    /**
     * The extra panel. onSwitchView, onTouch and isPressPerform all branch on its visibility.
     */
    private View linear;

    private SwipeRefreshLayout mWrapper;

    private SofterHelper mSoftHelper;

    private BaseFragment fragment;


    /**
     * Stays null until onStartCamera runs, and then holds the last camera target path.
     */
    private String mImagePath = null;

    public OperationHelper(BaseFragment fragment) {
        this.fragment = fragment;
        mSoftHelper = new SofterHelper(fragment.getActivity());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On touch down, an open panel is closed; otherwise the editor gets focus and the keyboard
        // is shown.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (linear.getVisibility() == View.VISIBLE) {
                onLinearVisible(false);
            } else {
                mEditor.focusEditor();
                mSoftHelper.onShowInput(mEditor);
            }
        }
        // Returns false so the editor still receives the touch itself.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_menu_camera:
                onStartCamera();
                break;
            case R.id.editor_menu_gallery:
                onStartGallery();
                break;
            case R.id.editor_menu_paste:
                onStartPaste();
                break;
        }
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void onStartInput() {
        mSoftHelper.onShowInput(mEditor);
    }

    public void onStartPaste() {
        final CharSequence insert = mSoftHelper.getClipboardText();
        if (!TextUtils.isEmpty(insert)) {
            // Escapes quotes, backslashes and newlines so the text fits inside a double-quoted
            // JavaScript string. For example, a"b becomes a\"b.
            final String content =  StringEscapeUtils.escapeJava(insert.toString());
            if (LoggerUtils.isDebug()) LoggerUtils.debug(content);
            // The HTML length is recorded before the insert; an unchanged length 150 ms later is
            // taken to mean the insert had no effect.
            final int count = mEditor.getHtml().length();
            mEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML(\"" + content + "\");");
            // if the html insert had no effect, fall back to the plain summary
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (count == mEditor.getHtml().length()) {
                        mEditor.loadUrl("javascript:RE.prepareInsert();RE.insertHTML(\"" + CharUtils.summary(content) + "\");");
                    }
                }
            }, 150);
        }
    }

    public void onStartCamera() {
        MediaUtils utils = MediaUtils.instance();
        if (utils.isCameraAuthored()) {
            mImagePath = CacheUtils.onBuildCacheName("jpg");
            // Rotated devices use TakingActivity with the output path passed as an extra; other
            // devices use MediaUtils.onTake.
            if (FileUtils.isDeviceRotated()) {
                Intent intent = new Intent(fragment.getActivity(), TakingActivity.class);
                intent.putExtra("com.funpin.Extra.TAKING", TakingActivity.MODE_TAKE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImagePath);
                fragment.startActivityForResult(intent, MediaUtils.REQUEST_TAKE);
            } else {
                utils.onTake(fragment, new File(mImagePath));
            }
        } else {
            // Without camera authorization, no path is set and only a toast is shown.
            fragment.onToastShort(R.string.camera_open_failure);
        }
    }

    public void onStartGallery() {
        MediaUtils.instance().onPick(fragment);
    }

    public void onSetupView(View args) {
        mWrapper = (SwipeRefreshLayout) args.findViewById(R.id.base_content);
        // Turns off the wrapper's pull-to-refresh gesture.
        mWrapper.setEnabled(false);
        mTitle = (EditText) args.findViewById(R.id.base_title);
        mEditor = (RichEditor) args.findViewById(R.id.app_input_name);
        mEditor.setOnTouchListener(this);
        linear = args.findViewById(R.id.app_menu);
        // Only the panel's three buttons are wired here; the fragment's own bar calls
        // onSwitchView.
        linear.findViewById(R.id.editor_menu_paste).setOnClickListener(this);
        linear.findViewById(R.id.editor_menu_camera).setOnClickListener(this);
        linear.findViewById(R.id.editor_menu_gallery).setOnClickListener(this);
    }

    public RichEditor getEditor() {
        return mEditor;
    }

    public EditText getTitleView() {
        return mTitle;
    }

    public void onHideView() {
        onLinearVisible(false);
    }

    public void onSwitchView() {
        if (linear.getVisibility() == View.VISIBLE) {
            // Hiding the panel: as the fade starts, the wrapper is pinned and onToggleInput(…,
            // true) focuses the editor and shows the keyboard. The panel is gone only when the
            // fade ends.
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(linear, "alpha", 1.0f, 0.0f);
            hideAnimator.setDuration(150);
            hideAnimator.setInterpolator(new AccelerateInterpolator());
            hideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    onLockingWrapper(true);
                    mSoftHelper.onToggleInput(mEditor, true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onLinearVisible(false);
                    onLockingWrapper(false);
                }
            });
            hideAnimator.start();
        } else {
            // The panel height is set to the keyboard height before it is shown. For example, an
            // 800 px keyboard gives an 800 px panel.
            linear.getLayoutParams().height = mSoftHelper.getSofterHeight();
            onLinearVisible(true);
            ObjectAnimator animator = ObjectAnimator.ofFloat(linear, "alpha", 0.0f, 1.0f);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(150);
            //判断键盘是否隐藏
            if (mSoftHelper.isSoftKeyboardShown()) {
                //生成占位高度
                animator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        onLockingWrapper(true);
                        // The keyboard is hidden as the panel fades in, so the panel takes its
                        // place.
                        mSoftHelper.onToggleInput(mEditor, false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onLockingWrapper(false);
                    }
                });
            } else {
                // With the keyboard already hidden, nothing needs pinning, so the listener has no
                // callbacks.
                animator.addListener(new AnimatorListenerAdapter() {
                });
            }
            animator.start();
        }
    }

    /**
     * Returns true only when the panel was open and this call hid it.
     */
    public boolean isPressPerform() {
        boolean perform = false;
        if (linear.getVisibility() == View.VISIBLE) {
            onLinearVisible(false);
            perform  = true;
        }
        return perform;
    }

    /**
     * With true, the wrapper is fixed to its current pixel height with weight 0; with false, only
     * the weight is set back to 1.
     */
    private void onLockingWrapper(boolean perform) {
        if (perform) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWrapper.getLayoutParams();
            params.height = mWrapper.getHeight();
            params.weight = 0.0f;
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWrapper.getLayoutParams();
            params.weight = 1.0f;
        }
    }

    private void onLinearVisible(boolean visible) {
        if (visible) {
            // While the panel is shown, touching the title also closes it; the listener is removed
            // again when the panel hides.
            mTitle.setOnTouchListener(this);
            linear.setVisibility(View.VISIBLE);
        } else {
            linear.setVisibility(View.GONE);
            mTitle.setOnTouchListener(null);
        }
    }

}
