/*
 * Starts other apps to take, pick and crop pictures with fixed request codes, and turns a result
 * Uri into a file path. It does this either by reading the media data column or by copying the
 * content into a cache file. One shared instance is created on the first call to instance(). The
 * crop output path is also written to preferences.
 */
package com.nortator.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Taking, picking and cropping pictures through other apps, and the file behind a Uri. The
 * request codes are 256 (take), 512 (pick) and 768 (crop).
 */
public class MediaUtils {

    public static final int REQUEST_TAKE = 256;
    public static final int REQUEST_PICK = 512;
    public static final int REQUEST_CROP = 768;

    private static MediaUtils instance;

    public static MediaUtils instance() {
        if (instance == null) {
            instance = new MediaUtils();
        }
        return instance;
    }

    /** True when the camera can be opened. */
    public boolean isCameraAuthored() {
        try {
            // Camera.open throws a RuntimeException when the camera is held elsewhere or not
            // permitted, and returns null when there is no back camera; both count as false.
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            // Released at once so the check leaves the camera free for the code that needs it.
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Intent takeIntent(File out) {
        // With EXTRA_OUTPUT the camera app writes the full picture to out instead of returning a
        // small one in the result.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
    }

    public void onTake(Fragment fragment, File out) {
        fragment.startActivityForResult(takeIntent(out), REQUEST_TAKE);
    }

    public void onTake(Activity activity, File out) {
        activity.startActivityForResult(takeIntent(out), REQUEST_TAKE);
    }

    private Intent pickIntent() {
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    public void onPick(Fragment fragment) {
        fragment.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    public void onPick(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    /** The crop output path is also kept in image_crop_cache, where the caller looks when the result has none. */
    private Intent cropIntent(Context context, Uri source, File out, int aspectX, int aspectY) {
        // apply updates the in-memory preferences at once and writes them to disk later.
        context.getSharedPreferences("image_crop_cache", Context.MODE_PRIVATE).edit()
                .putString("image_crop_path", out.getAbsolutePath()).apply();
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", aspectX)
                .putExtra("aspectY", aspectY)
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
    }

    public void onCrop(Fragment fragment, Uri source, File out, int aspectX, int aspectY) {
        // The fragment must be attached, since its activity supplies the preferences for the crop
        // path.
        fragment.startActivityForResult(cropIntent(fragment.getActivity(), source, out, aspectX, aspectY), REQUEST_CROP);
    }

    public void onCrop(Activity activity, Uri source, File out, int aspectX, int aspectY) {
        activity.startActivityForResult(cropIntent(activity, source, out, aspectX, aspectY), REQUEST_CROP);
    }

    /** The file path of a file: Uri, or of a content: Uri with a data column; else null. */
    public String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris are answered before the context check, so they work with a null context.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (context == null || !"content".equals(uri.getScheme())) {
            return null;
        }
        // A null cursor is allowed by try-with-resources and ends in null below; the cursor is
        // closed on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** Copies what the Uri holds into a new cache file with that suffix; its path, or null. */
    public String getFilePath(ContentResolver resolver, Uri uri, String suffix) {
        if (uri == null) {
            return null;
        }
        String path = CacheUtils.onBuildCacheName(suffix);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return path;
        } catch (Exception e) {
            return null;
        }
    }
}
