/*
 * Wraps android.hardware.Camera for scanning. CameraHelper opens the camera on a SurfaceHolder and
 * lets ConfigHelper choose a preview size and a 90 degree display turn. It then starts and stops
 * preview and hands single frames to a handler through one shared CaptureListener. mPreviewing
 * tracks the preview so that repeated start or stop calls do nothing, frames are requested only
 * while preview runs, and taking a picture ends it. VibrateHelper stands apart and gives a 200 ms
 * buzz.
 */
package com.nortator.foundation.activity.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The camera behind the capture screens: opening it, its preview and frames, the torch and taking
 * a picture, and the short vibration after a code is read.
 */
public class CaptureTooler {

    public static CameraHelper camera(Activity activity) {
        return new CameraHelper(activity);
    }

    public static VibrateHelper vibrate() {
        return new VibrateHelper();
    }

    public static class VibrateHelper {
        public void start(Context context) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200L);
            }
        }
    }

    /**
     * Picks the preview size nearest to the screen, in the camera's landscape orientation.
     */
    public static class ConfigHelper {

        private Point mCameraResolution;

        public Point getCameraResolution() {
            return mCameraResolution;
        }

        void onConfigure(Camera camera, Context context) {
            Camera.Parameters parameters = camera.getParameters();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int wanted = Math.max(metrics.widthPixels, metrics.heightPixels);
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // Only widths are compared, against the longer screen side, and a tie keeps
                    // the earlier size: with wanted 1920, sizes 1280x720 and 1920x1080 give
                    // 1920x1080.
                    if (best == null || Math.abs(size.width - wanted) < Math.abs(best.width - wanted)) {
                        best = size;
                    }
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Read back from the camera so the stored resolution is the one it accepted; when no
            // size is reported, the screen's height and width are used in swapped order.
            mCameraResolution = size != null ? new Point(size.width, size.height) : new Point(metrics.heightPixels, metrics.widthPixels);
            camera.setDisplayOrientation(90);
        }
    }

    public static class CameraHelper {

        private final Activity mActivity;
        private final ConfigHelper mConfig = new ConfigHelper();
        /**
         * Built once and shared; its handler is replaced on each frame request and reset to null
         * with code 0 when preview stops.
         */
        private final CaptureListener mListener = new CaptureListener(mConfig);
        private Camera mCamera;
        private boolean mPreviewing;
        private boolean mLight;

        CameraHelper(Activity activity) {
            mActivity = activity;
        }

        public boolean isOpen() {
            return mCamera != null;
        }

        public void openDriver(SurfaceHolder holder) throws IOException {
            Camera camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // Stored before setPreviewDisplay and configuration, so closeDriver can still release
            // the camera if either throws.
            mCamera = camera;
            camera.setPreviewDisplay(holder);
            mConfig.onConfigure(camera, mActivity);
        }

        public void closeDriver() {
            if (mCamera != null) {
                // Preview is stopped before release so the preview flag and the listener's handler
                // are reset along with the camera.
                stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }

        public void startPreview() {
            if (mCamera != null && !mPreviewing) {
                mCamera.startPreview();
                mPreviewing = true;
            }
        }

        public void stopPreview() {
            if (mCamera != null && mPreviewing) {
                mCamera.stopPreview();
                mListener.setHandler(null, 0);
                mPreviewing = false;
            }
        }

        public Point getCameraResolution() {
            return mConfig.getCameraResolution();
        }

        /** Sends the next preview frame to handler as message what. */
        public void requestPreviewFrame(Handler handler, int what) {
            if (mCamera != null && mPreviewing) {
                mListener.setHandler(handler, what);
                mCamera.setOneShotPreviewCallback(mListener);
            }
        }

        /** Turns the torch on or off; true when it is now on. */
        public boolean onToggleLight() {
            if (mCamera == null) {
                return false;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            mLight = !mLight;
            parameters.setFlashMode(mLight ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            return mLight;
        }

        /** Asks for a picture; true when none could be asked for, so that the caller gives up. */
        public boolean onTake(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (mCamera == null) {
                return true;
            }
            try {
                mCamera.takePicture(shutter, raw, jpeg);
                // The platform stops preview when a picture is taken, so the flag follows;
                // startPreview must be called again to resume.
                mPreviewing = false;
                return false;
            } catch (RuntimeException e) {
                return true;
            }
        }
    }
}
