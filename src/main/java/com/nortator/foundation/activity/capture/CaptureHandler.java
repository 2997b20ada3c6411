/*
 * Runs QR decoding of camera preview frames on a background HandlerThread, while this handler,
 * bound to the main looper, receives the outcome. The constructor starts preview and requests one
 * frame. The camera delivers it to the decode handler, and onDecode rotates it, crops it and posts
 * success or failure back here. A failure requests another frame, so the loop goes one frame at a
 * time until a code is read or quitSynchronously clears mRunning.
 */
package com.nortator.foundation.activity.capture;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Decodes QR codes from preview frames on a thread of its own and tells the activity on the main
 * thread; a frame with no code asks for the next one.
 */
public class CaptureHandler extends Handler {

    private static final int MESSAGE_SUCCEEDED = 0x10;
    private static final int MESSAGE_FAILED = 0x20;

    private final CaptureActivity mActivity;
    private final CaptureTooler.CameraHelper mCamera;
    private final int mWhat;
    private final HandlerThread mThread = new HandlerThread("capture decode");
    private final Handler mDecodeHandler;
    /**
     * Cleared on success and by quitSynchronously; once false, no further frames are requested and
     * results that arrive late are dropped.
     */
    private boolean mRunning = true;

    public CaptureHandler(CaptureActivity activity, CaptureTooler.CameraHelper camera, int what) {
        super(Looper.getMainLooper());
        mActivity = activity;
        mCamera = camera;
        mWhat = what;
        // The thread must be started before getLooper, which waits until the looper exists.
        mThread.start();
        mDecodeHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == mWhat) {
                    onDecode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        mCamera.startPreview();
        onRequestFrame();
    }

    private void onRequestFrame() {
        if (mRunning) {
            mCamera.requestPreviewFrame(mDecodeHandler, mWhat);
        }
    }

    /** The frame is NV21 in landscape; it is turned upright to match the crop rectangle. */
    private void onDecode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        // Turns the landscape frame clockwise: pixel (x, y) lands in row x, column height-1-y of
        // an image that is height wide. For 640x480, pixel (0,0) goes to index 479. Only the first
        // width*height bytes, the luminance plane, are read.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Rect crop = mActivity.getCropRect();
        // Bounds are those of the rotated image, which is height wide and width tall; an
        // out-of-range or empty crop falls back to the whole frame.
        if (crop == null || crop.left < 0 || crop.top < 0 || crop.right > height || crop.bottom > width || crop.isEmpty()) {
            crop = new Rect(0, 0, height, width);
        }
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width,
                    crop.left, crop.top, crop.width(), crop.height(), false);
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            result = null;
        }
        obtainMessage(result != null ? MESSAGE_SUCCEEDED : MESSAGE_FAILED, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (!mRunning) {
            return;
        }
        if (msg.what == MESSAGE_SUCCEEDED) {
            mRunning = false;
            mActivity.onHandleDecode((Result) msg.obj);
        } else if (msg.what == MESSAGE_FAILED) {
            onRequestFrame();
        }
    }

    public void quitSynchronously() {
        mRunning = false;
        mCamera.stopPreview();
        mThread.quit();
        try {
            mThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(MESSAGE_SUCCEEDED);
        removeMessages(MESSAGE_FAILED);
    }
}
