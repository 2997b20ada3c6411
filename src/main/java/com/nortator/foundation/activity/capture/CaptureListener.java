/*
 * Camera preview callback that forwards a single frame to a Handler. setHandler arms it with a
 * target and a message code. The next frame that arrives with a known resolution is sent with the
 * resolution x and y as arg1 and arg2 and the raw bytes as obj.
 */
package com.nortator.foundation.activity.capture;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * 二维码监听
 */
public class CaptureListener implements Camera.PreviewCallback {

    /**
     * 处理帮助类
     */
    private CaptureTooler.ConfigHelper mConfigHelper;

    /**
     * 预览时的回调
     */
    private Handler mPreviewHandler;

    /**
     * 预览帧的消息类型
     */
    private int mPreviewMessage;


    public CaptureListener(CaptureTooler.ConfigHelper config) {
        mConfigHelper = config;
    }

    public void setHandler(Handler handler, int previewMessage) {
        this.mPreviewHandler = handler;
        this.mPreviewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = mConfigHelper.getCameraResolution();
        Handler thePreviewHandler = mPreviewHandler;
        if (cameraResolution != null && thePreviewHandler != null) {
            Message message = thePreviewHandler.obtainMessage(mPreviewMessage, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            // Disarming here drops later frames until setHandler is called again.
            mPreviewHandler = null;
        }
    }
}
