/*
 * QR code scanner screen built on the camera base activity. onCreate inflates a control overlay
 * into the preview frame, wires the cancel and pick-image buttons, and starts an inactivity timer
 * that follows resume, pause and destroy. When the camera opens, a CaptureHandler is created and
 * the on-screen cropper view is mapped into camera-resolution coordinates. A picture picked from
 * the gallery is loaded, turned into a luminance source and decoded with a ZXing QR reader. A
 * successful decode goes to onHandleDecode, which vibrates and resets the timer.
 */
package com.nortator.foundation.activity.capture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nortator.foundation.R;
import com.nortator.utils.MediaUtils;

/**
 * 二维码扫描
 */
public class CaptureActivity extends CameraActivity implements View.OnClickListener {

    /**
     * 预览的区域块
     */
    private View mPreviewCropper = null;

    /**
     * 扫描处理
     */
    private CaptureHandler mCaptureHandler;

    /**
     * Activity自动关闭
     */
    private InactivityTimer inactivityTimer;

    /**
     * 截图区域裁剪
     */
    private Rect mCropRect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = getPreviewFrame();

        // 定制布局
        View root = getLayoutInflater().inflate(R.layout.activity_capture_layout, frame, false);
        root.findViewById(R.id.base_cancel).setOnClickListener(this);
        root.findViewById(R.id.base_image).setOnClickListener(this);
        frame.addView(root);

        // This view's window position and size later define the scan rectangle in onCreateCrop.
        mPreviewCropper = root.findViewById(R.id.base_top);

        // 自动关闭Activity
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // Dropping the handler here makes onCreateCamera build a new one on the next resume.
        if (mCaptureHandler != null) {
            // 若识别没完成则取消
            mCaptureHandler.quitSynchronously();
            mCaptureHandler = null;
        }
        inactivityTimer.onPause();
        super.onPause();
    }

//-----------Callback----------------------------------

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // Every other view, base_cancel included, finishes the activity.
        if (viewID == R.id.base_image) {
            // 选择图片识别
            onIntentDecodeFromPicture();
        } else {
            // 关闭预览
            finish();
        }
    }

//----------Handler与Listener-------------------------------------

    /**
     * 获取扫码处理
     */
    public CaptureHandler getCaptureHandler() {
        return mCaptureHandler;
    }

    /**
     * 获取自动关闭处理
     */
    public InactivityTimer getInactivityTimer() {
        return inactivityTimer;
    }

    /**
     * 选择图片识别
     */
    public void onIntentDecodeFromPicture() {
        MediaUtils.instance().onPick(this);
    }

    /**
     * 获取预览区域
     */
    public Rect getCropRect() {
        return mCropRect;
    }

    /**
     * 创建扫码检测区域
     */
    protected Rect onCreateCrop() {
        // The axes are crossed: horizontal values scale by the camera's y and vertical values by
        // its x.
        int x = getCaptureCamera().getCameraResolution().x;
        int y = getCaptureCamera().getCameraResolution().y;

        int[] location = new int[2];
        mPreviewCropper.getLocationInWindow(location);

        int cropLeft = location[0];
        int cropTop = location[1];

        int cropWidth = mPreviewCropper.getWidth();
        int cropHeight = mPreviewCropper.getHeight();

        int containerWidth = getPreviewFrame().getWidth();
        int containerHeight = getPreviewFrame().getHeight();

        // Example: with resolution 1920x1080 and a 720x1280 container, a cropper at (180, 320)
        // sized 360x360 gives x1 = 180*1080/720 = 270, y1 = 320*1920/1280 = 480, and width and
        // height 540 each. Multiplying before the integer division keeps precision. A zero-sized
        // container throws ArithmeticException, which onCreateCamera's catch turns into the
        // failure toast.
        int x1 = cropLeft * y / containerWidth;
        int y1 = cropTop * x / containerHeight;

        int width = cropWidth * y / containerWidth;
        int height = cropHeight * x / containerHeight;

        return new Rect(x1, y1, x1 + width, y1 + height);
    }

    //----------Camera相关------------------------------------

    @Override
    protected void onCreateCamera(SurfaceHolder holder) {
        super.onCreateCamera(holder);

        // Opens only when closed, so a repeated call leaves the handler and crop rectangle
        // unchanged.
        if (!getCaptureCamera().isOpen()) {
            try {
                getCaptureCamera().openDriver(holder);
                // An existing handler is reused; it is null only before the first open or after
                // onPause.
                if (mCaptureHandler == null) {
                    mCaptureHandler = new CaptureHandler(this, getCaptureCamera(), 768);
                }
                // Recomputed on every successful open, after the driver is running.
                mCropRect = onCreateCrop();
            } catch (Exception e) {
                // Any failure in opening, creating the handler or computing the crop ends the
                // activity after a toast.
                onToastShort(R.string.camera_open_failure);
                finish();
            }
        }
    }

    //------------处理结果------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only MediaUtils.REQUEST_PICK is handled here as a picked picture; every other code goes
        // to super.
        if (MediaUtils.REQUEST_PICK == requestCode) {
            // A cancelled pick does nothing.
            if (Activity.RESULT_OK == resultCode) {
                // 从相册回调
                String path = MediaUtils.instance().getFilePath(this, data.getData());
                // The target size limits decoding, so the loaded bitmap is not held at full photo
                // size.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(path),
                        new ImageSize(1000, 9999));
                // A picture that cannot be decoded gives no result, like one without a code.
                if (bitmap == null) return;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // One int per pixel: a 1000x750 bitmap needs 750000 ints, about 3 MB.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

                // 图片识别
                QRCodeMultiReader reader = new QRCodeMultiReader();
                try {
                    // GlobalHistogramBinarizer thresholds the whole image from one histogram.
                    // decode throws when no code is found, and the catch only logs it, so nothing
                    // reaches onHandleDecode.
                    Result result = reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
                    onHandleDecode(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 识别完成
     */
    public void onHandleDecode(Result handled) {
        // Subclasses that override this to use the Result lose the vibration and timer reset
        // unless they call super.
        CaptureTooler.vibrate().start(this);
        inactivityTimer.onActivity();
    }


}
