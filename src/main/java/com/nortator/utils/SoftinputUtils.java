/*
 * Shows or hides the soft keyboard for a view and copies text to the clipboard through system
 * services.
 */
package com.nortator.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftinputUtils {

    public static void forceHideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Both show and hide act only while the input method manager is active; otherwise the call
        // does nothing.
        if (imm.isActive()) {
            // Hiding goes through the view's window token, so the view must be attached to a
            // window.
            IBinder token = view.getWindowToken();
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static void forceShowInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void onSendClipboard(Context context, String clip) {
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is stored as plain text with a null label.
        ClipData myClip = ClipData.newPlainText(null, clip);
        myClipboard.setPrimaryClip(myClip);
    }

}
