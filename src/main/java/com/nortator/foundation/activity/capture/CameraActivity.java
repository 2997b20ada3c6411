/*
 * Base camera activity that keeps the screen on, finds a preview SurfaceView and an overlay frame,
 * and opens the camera once the surface exists. Each resume gets a fresh camera helper. It then
 * calls onCreateCamera at once if the surface is valid, or registers as a SurfaceHolder callback
 * so that surfaceCreated does it later. mIsSurfaceValid is set by surfaceCreated and cleared by
 * surfaceDestroyed. Subclasses override onCreateCamera to open the camera, calling super for the
 * null-holder check.
 */
package com.nortator.foundation.activity.capture;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nortator.foundation.R;
import com.nortator.foundation.activity.BaseActivity;

/**
 * 拍照的基础Activity
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * 判断SurfaceView是否创建成功
     */
    private boolean mIsSurfaceValid = false;

    /**
     * 预览控件
     */
    private SurfaceView mPreviewSurface = null;

    /**
     * 预览外层框架
     */
    private FrameLayout mPreviewFrame;

    /**
     * 拍照管理
     */
    private CaptureTooler.CameraHelper mCameraHelper;

    /**
     * 获取预览外层视图
     */
    public FrameLayout getPreviewFrame() {
        return mPreviewFrame;
    }

    /**
     * 是否创建了预览视图
     */
    public boolean isSurfaceValid() {
        return mIsSurfaceValid;
    }

    /**
     * 获取拍照的管理类
     */
    public CaptureTooler.CameraHelper getCaptureCamera() {
        // Null until the first onResume, and replaced on every resume.
        return mCameraHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 相机打开中，保持屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 预览布局
        setContentView(R.layout.activity_camera_layout);

        // 扫描预览区域
        mPreviewSurface = (SurfaceView) findViewById(R.id.base_content);

        // 预览主体
        mPreviewFrame = (FrameLayout) findViewById(R.id.base_container);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 获取拍照帮助类
        this.mCameraHelper = CaptureTooler.camera(this);

        // 打开预览
        if (mIsSurfaceValid) {
            // SurfaceView加载完成，调用拍照获取预览资源
            onCreateCamera(mPreviewSurface.getHolder());
        } else {
            // SurfaceView加载中，监听到SurfaceView加载完成之后，也会调用拍照获取预览
            mPreviewSurface.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // 关闭预览
        mCameraHelper.closeDriver();

        // Mirrors onResume: the callback is removed only in the branch where onResume would have
        // added it.
        if (!mIsSurfaceValid) {
            mPreviewSurface.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    /**
     * SurfaceView加载完成时调用
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated surfaceCreated from opening the camera a second time.
        if (!mIsSurfaceValid) {
            mIsSurfaceValid = true;
            onCreateCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the flag makes the next onResume wait for a new surfaceCreated instead of using
        // this holder.
        mIsSurfaceValid = false;
    }

    /**
     * 打开Camera
     */
    protected void onCreateCamera(SurfaceHolder holder) {
        // Only validates the holder; subclasses open the camera after calling super.
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
    }
}
