/*
 * Measures and caches the soft keyboard height for an activity, and wraps keyboard and clipboard
 * calls. The height starts from the value saved in preferences. Every positive measurement
 * replaces it and is saved when it changed, so a panel can match the keyboard even while the
 * keyboard is hidden. On Lollipop and later, the navigation bar height found once at construction
 * is subtracted from the measured gap.
 */
package com.nortator.record.activity.editor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.nortator.utils.PreferenceUtils;

public class SofterHelper {

    private InputMethodManager mInputManager;
    private Activity context;
    private int mNavigateHeight;
    /**
     * Becomes true after the first positive measurement in this instance.
     */
    private boolean isGenerated =false;
    private int mSofterHeight;

    public SofterHelper(Activity context) {
        this.context = context;
        mSofterHeight = PreferenceUtils.getSoftInputHeight(context);
        mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        generateNavigateHeight(context);
    }

    public CharSequence getClipboardText() {
        CharSequence content = null;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData data = clipboard.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                ClipData.Item item = data.getItemAt(0);
                // The first clip item is coerced to HTML text; with no clip or no items, null is
                // returned.
                if (item != null) content = item.coerceToHtmlText(context);
            }
        }
        return content;
    }

    public void onToggleInput(View focus, boolean hide) {
        // When hide is true, this requests focus and shows the keyboard; when it is false, it
        // hides the keyboard.
        if (hide) {
            focus.requestFocus();
            mInputManager.showSoftInput(focus, 0);
        } else {
            mInputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void onShowInput(View focus) {
        mInputManager.showSoftInput(focus, 0);
    }

    public boolean isSoftKeyboardShown() {
        // Only a positive height counts as shown.
        return getCurrentSoftInputHeight() > 0;
    }

    public int getSofterHeight() {
        // Measures only until the first success. After that it returns the cached value, even if
        // the keyboard has since closed.
        if (!isGenerated) {
            // refreshes the cached height when the keyboard is currently shown
            getCurrentSoftInputHeight();
        }
        return mSofterHeight;
    }

    public int getCurrentSoftInputHeight() {
        Rect r = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = context.getWindow().getDecorView().getRootView().getHeight();
        // Example: a root height of 2000 and a visible frame bottom of 1200 give 800, and a 100 px
        // navigation bar then leaves 700.
        int softInputHeight = screenHeight - r.bottom;
        //大于L版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) softInputHeight -= mNavigateHeight;
        if (softInputHeight > 0) {
            if (softInputHeight!=mSofterHeight)
                PreferenceUtils.setSoftInputHeight(context, softInputHeight);
            mSofterHeight = softInputHeight;
            isGenerated = true;
        }
        return softInputHeight;
    }

    private void generateNavigateHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
            int mWidthPixels = mDisplayMetrics.heightPixels;
            DisplayMetrics realMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
            int mWidthRealPixels = realMetrics.heightPixels;
            //NavitageBar
            mNavigateHeight = mWidthRealPixels > mWidthPixels ? mWidthRealPixels - mWidthPixels : 0;
        }
    }

}
