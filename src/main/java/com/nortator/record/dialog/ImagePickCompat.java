/*
 * Gets an image from the camera or the gallery, crops it if asked, and hands its file path to an
 * ImagePickCallback. build returns an ImagePickDialog whose taps come back into onPerform.
 * onPerform starts TakingActivity, the camera or the gallery through whichever of the fragment or
 * activity was given, and the host must forward its onActivityResult here. A take or pick either
 * ends with the callback or, when cropping is on, starts a crop whose REQUEST_CROP result delivers
 * the path. mPath and mCrop carry the chosen file names from the start of a request to its result.
 */
package com.nortator.record.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.nortator.foundation.listener.PerformListener;
import com.nortator.record.activity.collect.TakingActivity;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.FileUtils;
import com.nortator.utils.MediaUtils;

import java.io.File;

/**
 * @功能 获取图片补偿类。
 */
public class ImagePickCompat implements PerformListener {

    /**
     * Each constructor sets only one of mFragment and mActivity. Every launch checks the fragment
     * first.
     */
    private Fragment mFragment;
    /**
     * Off by default, so results go straight to the callback until setCropNeeded turns cropping
     * on.
     */
    private boolean mCropNeeded = false;
    private int mAspectX, mAspectY;
    private AppCompatActivity mActivity;
    private ImagePickCallback mPickCallback;

    /**
     * Output file for the camera. It is named when a take starts and read back in onTakingResult.
     */
    private String mPath;
    /**
     * Crop output file, named just before a crop starts. getCropPath returns it when that file
     * exists.
     */
    private String mCrop;
    private MediaUtils utils = new MediaUtils();

    public ImagePickCompat(Fragment mFragment, ImagePickCallback mPickCallback) {
        this.mPickCallback = mPickCallback;
        this.mFragment = mFragment;
    }

    public ImagePickCompat(AppCompatActivity mActivity, ImagePickCallback mPickCallback) {
        this.mPickCallback = mPickCallback;
        this.mActivity = mActivity;
    }

    /**
     * The aspect values pass unchanged to MediaUtils.onCrop on both the camera path and the
     * gallery path, and are read only while mCropNeeded is true.
     */
    public void setCropNeeded(boolean mCropNeeded, int mAspectX, int mAspectY) {
        this.mCropNeeded = mCropNeeded;
        this.mAspectX = mAspectX;
        this.mAspectY = mAspectY;
    }

    @Override
    public void onPerform(int action) {
        // -20000 means take a photo. A fresh cache jpg name goes into mPath first, so
        // TakingActivity and MediaUtils.onTake both write to the file that onTakingResult later
        // reads.
        if (-20000 == action) {
            mPath = CacheUtils.onBuildCacheName("jpg");
            // When FileUtils.isDeviceRotated is true, the app's own TakingActivity is started in
            // place of MediaUtils.onTake.
            if (FileUtils.isDeviceRotated()) {
                onStartTakingActivity();
            } else {
                if (mFragment != null) {
                    utils.onTake(mFragment, new File(mPath));
                } else if (mActivity != null) {
                    utils.onTake(mActivity, new File(mPath));
                }
            }
        } else if (-30000 == action) {
            if (mFragment != null) {
                utils.onPick(mFragment);
            } else if (mActivity != null) {
                utils.onPick(mActivity);
            }
        } else {
            // Any other code, such as -10000 from a cancel button, ends the flow with a null path.
            if (mPickCallback != null) {
                mPickCallback.onPickResult(null);
            }
        }
    }

    /**
     * Returns true for REQUEST_TAKE, REQUEST_PICK and REQUEST_CROP even when the result is not
     * RESULT_OK, so the caller stops there. A cancelled result makes no callback.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean status = false;
        if (MediaUtils.REQUEST_TAKE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                this.onTakingResult();
            }
            status = true;
        } else if (MediaUtils.REQUEST_PICK == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                this.onPickResult(data);
            }
            status = true;
        } else if (MediaUtils.REQUEST_CROP == requestCode) {
            // The path comes from getCropPath and may be null, or an empty string from its
            // preference fallback.
            if (Activity.RESULT_OK == resultCode) {
                if (mPickCallback != null) {
                    mPickCallback.onPickResult(this.getCropPath(data));
                }
            }
            status = true;
        }
        return status;
    }

    /**
     * 功能：获取到照片选取路径。
     *
     * @param data 源Intent。
     */
    private void onPickResult(Intent data) {
        // With cropping on, a picked Uri goes to the crop step, and the path arrives later
        // through REQUEST_CROP.
        if (mCropNeeded && data != null && data.getData() != null) {
            mCrop = CacheUtils.onBuildCacheName("jpg");
            if (mFragment != null) {
                utils.onCrop(mFragment, data.getData(), new File(mCrop), mAspectX, mAspectY);
            } else if (mActivity != null) {
                utils.onCrop(mActivity, data.getData(), new File(mCrop), mAspectX, mAspectY);
            }
        } else {
            // This branch runs without cropping, or when the Intent has no Uri. The callback still
            // runs: with null when the Intent or its Uri is missing, otherwise with the path
            // MediaUtils resolves.
            if (mPickCallback != null) {
                String path = null;
                if (data != null && data.getData() != null) {
                    path = utils.getFilePath(getContext(), data.getData());
                }
                mPickCallback.onPickResult(path);
            }
        }
    }

    /**
     * 功能：启动取景界面。
     */
    private void onStartTakingActivity() {
        // The output path travels as a String under MediaStore.EXTRA_OUTPUT. The result comes back
        // under REQUEST_TAKE like the camera's does, so onActivityResult handles both the same
        // way.
        if (mFragment != null) {
            Intent action = new Intent(mFragment.getActivity(), TakingActivity.class);
            // MODE_TAKE has the value of REQUEST_TAKE, the request code matched in onActivityResult.
            action.putExtra("com.funpin.Extra.TAKING", TakingActivity.MODE_TAKE);
            action.putExtra(MediaStore.EXTRA_OUTPUT, mPath);
            mFragment.startActivityForResult(action, MediaUtils.REQUEST_TAKE);
        } else if (mActivity != null) {
            Intent action = new Intent(mActivity, TakingActivity.class);
            action.putExtra("com.funpin.Extra.TAKING", TakingActivity.MODE_TAKE);
            action.putExtra(MediaStore.EXTRA_OUTPUT, mPath);
            mActivity.startActivityForResult(action, MediaUtils.REQUEST_TAKE);
        }
    }

    /**
     * 功能：获取到拍照图片路径。
     */
    private void onTakingResult() {
        // With cropping on, the photo at mPath becomes a file Uri for the crop, and the callback
        // waits for REQUEST_CROP. With cropping off, mPath goes out as taken.
        if (mCropNeeded) {
            mCrop = CacheUtils.onBuildCacheName("jpg");
            if (mFragment != null) {
                utils.onCrop(mFragment, Uri.fromFile(new File(mPath)), new File(mCrop), mAspectX, mAspectY);
            } else if (mActivity != null) {
                utils.onCrop(mActivity, Uri.fromFile(new File(mPath)), new File(mCrop), mAspectX, mAspectY);
            }
        } else {
            if (mPickCallback != null) {
                mPickCallback.onPickResult(mPath);
            }
        }
    }

    /**
     * 功能：获取Context环境。
     *
     * @return 环境。
     */
    @Nullable
    private Context getContext() {
        return mFragment != null ? mFragment.getActivity() : mActivity;
    }

    /**
     * 1. 预先生成的裁剪文件存在时返回其路径。
     * 2. 通过裁剪后的URI获取路径。
     * 3. 通过预先记录的路径获取图片。
     * 4. 返回null。
     *
     * @param data 返回的Intent。
     * @return 裁剪图片的路径。
     */
    private String getCropPath(Intent data) {
        // The prepared crop file is used only if it exists. Otherwise the returned Uri is tried,
        // and a null or empty resolved path falls through to the stored preference.
        if (mCrop == null || !new File(mCrop).exists()) {
            if (data != null && data.getData() != null) {
                String path = utils.getFilePath(getContext(), data.getData());
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }

            // When both hosts are set, the fragment's preferences win because that check runs
            // last. A missing key yields "" rather than null, so null comes back only when neither
            // host is set.
            SharedPreferences preferences = null;
            if (mActivity != null) {
                preferences = mActivity.getSharedPreferences("image_crop_cache", Context.MODE_PRIVATE);
            }
            if (mFragment != null) {
                preferences = mFragment.getActivity().getSharedPreferences("image_crop_cache", Context.MODE_PRIVATE);
            }
            if (preferences != null) {
                return preferences.getString("image_crop_path", "");
            }
        } else {
            return mCrop;
        }

        return null;
    }

    /**
     * Each call makes a new dialog wired back to this object, so its taps reach onPerform. Showing
     * the dialog is left to the caller.
     */
    public ImagePickDialog build() {
        ImagePickDialog dialog = new ImagePickDialog();
        dialog.setPerformListener(this);
        return dialog;
    }

    /**
     * path is null on cancel or when no Uri came back, and may be empty when the crop fallback
     * finds no stored value.
     */
    public interface ImagePickCallback {

        void onPickResult(String path);
    }
}
