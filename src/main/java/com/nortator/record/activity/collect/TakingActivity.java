/*
 * Captures a photo over the camera preview in one of two modes read from TAKE_MODE. In
 * MODE_COLLECT, the default, the photo goes to a new cache file and a countdown takes the shot
 * automatically. On success a note whose HTML body embeds the image path is inserted and announced
 * with a NoteEvent. In MODE_TAKE the caller supplies the output path through
 * MediaStore.EXTRA_OUTPUT, the tip and bars are hidden, the user presses ensure, and the activity
 * just reports RESULT_OK. In both modes onPictureTaken hands the picture bytes to TakingTask,
 * which rotates and writes the image off the main thread, then onTakingTaskFinish acts on the
 * outcome and finishes.
 */
package com.nortator.record.activity.collect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.nortator.foundation.activity.capture.CameraActivity;
import com.nortator.record.R;
import com.nortator.record.beans.MemberManager;
import com.nortator.record.database.FunpinColumn;
import com.nortator.record.database.helper.BaseNoteHelper;
import com.nortator.record.database.models.Note;
import com.nortator.record.database.values.ValueTag;
import com.nortator.record.event.NoteEvent;
import com.nortator.utils.CacheUtils;
import com.nortator.utils.EventUtils;
import com.nortator.widget.FunpinImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakingActivity extends CameraActivity implements View.OnClickListener, Camera.PictureCallback {

    private FunpinImageView mImage;
    private CountDownTimer mTimer;
    private TakingTip mTip;

    private String mPath;
    private String mText;
    private String mTitle;
    /**
     * Either MODE_COLLECT or MODE_TAKE; any other extra value leaves mPath null, so onCreate shows
     * the path error and closes.
     */
    private int mMode;

    public static final String TAKE_MODE = "com.funpin.Extra.TAKING";
    public static final int MODE_COLLECT = 0x10;
    public static final int MODE_TAKE = 0x100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = getPreviewFrame();
        View menu = getLayoutInflater().inflate(R.layout.activity_quickly_collect_capture, frame, false);

        mImage = (FunpinImageView) menu.findViewById(R.id.base_image);
        mImage.setOnClickListener(this);
        mTip = (TakingTip) menu.findViewById(R.id.base_title);
        mMode = getIntent().getIntExtra(TAKE_MODE, MODE_COLLECT);
        if (mMode == MODE_COLLECT) {
            mPath = CacheUtils.onBuildCacheName("jpg");
            // Example: with a cache path of /c/x.jpg the note body becomes <div><img
            // src="/c/x.jpg"/></div>.
            mText = String.format("<div><img src=\"%s\"/></div>", mPath);
            mTitle = getString(R.string.home_collect_camera);
        }
        if (mMode == MODE_TAKE) {
            mPath = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
            mTip.setVisibility(View.INVISIBLE);
            menu.findViewById(R.id.base_top).setVisibility(View.GONE);
            menu.findViewById(R.id.base_bottom).setVisibility(View.GONE);
        }

        // Covers both a MODE_TAKE caller that gave no output path and an unknown mode; the menu is
        // only attached when a path exists.
        if (TextUtils.isEmpty(mPath)) {
            onToastShort(R.string.home_note_taking_path_error);
            finish();
        } else {
            menu.findViewById(R.id.base_cancel).setOnClickListener(this);
            menu.findViewById(R.id.base_ensure).setOnClickListener(this);
            frame.addView(menu);
        }
    }

    @Override
    protected void onDestroy() {
        onDestroyTime();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (mImage == v) {
            if (getCaptureCamera().onToggleLight()) {
                mImage.onSetImageResource(R.drawable.ic_camera_flash_on);
            } else {
                mImage.onSetImageResource(R.drawable.ic_camera_flash_off);
            }
        } else if (v.getId() == R.id.base_ensure) {
            // The countdown is cancelled first so it cannot fire a second shot after a manual one;
            // if onTake returns true the activity finishes without waiting for a picture.
            onDestroyTime();
            if (getCaptureCamera().onTake(null, null, this)) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onPictureTaken(byte[] datas, Camera camera) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Rotation is taken from the orientation reported for camera index 0, and any failure
            // here shows the taking error and closes.
            Camera.getCameraInfo(0, info);
            TakingTask task = new TakingTask(datas, info.orientation);
            task.execute();
        } catch (Exception e) {
            onToastShort(R.string.home_note_taking_error);
            finish();
        }
    }

    @Override
    protected void onCreateCamera(SurfaceHolder holder) {
        super.onCreateCamera(holder);
        if (!getCaptureCamera().isOpen()) {
            try {
                getCaptureCamera().openDriver(holder);
                getCaptureCamera().startPreview();
                // Only collect mode starts the automatic countdown, while take mode waits for the
                // ensure button; opening is skipped when the camera is already open.
                if (mMode == MODE_COLLECT) {
                    onTimeDown();
                }
            } catch (Exception ioe) {
                onToastShort(R.string.camera_open_failure);
                finish();
            }
        }
    }

    private void onTimeDown() {
        // Counts down 2000 ms in 500 ms steps and shows millisUntilFinished / 500 in the tip.
        // Example: a tick with 999 ms left gives 1, which triggers the shot, while earlier ticks
        // near 1999 and 1499 ms show 3 and 2.
        mTimer = new CountDownTimer(2000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                int value = (int) (millisUntilFinished / 500);
                if (value == 1) {
                    if (getCaptureCamera().onTake(null, null, TakingActivity.this)) {
                        finish();
                    }
                }
                mTip.setText(String.valueOf(value));
            }

            @Override
            public void onFinish() {
                // do nothing
            }
        };
        mTimer.start();
    }

    private void onDestroyTime() {
        // Lets onClick and onDestroy both call this; a second call does nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private class TakingTask extends AsyncTask<Void, Void, Boolean> {

        private int mOrientation;
        private byte[] mPhotoData;

        public TakingTask(byte[] datas, int orientation) {
            mOrientation = orientation;
            mPhotoData = datas;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            FileOutputStream fos = null;
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length);
                // Only a landscape bitmap is rotated, by the camera orientation, so a portrait
                // image is written as decoded.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(mOrientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                fos = new FileOutputStream(mPath);
                // result becomes true only once the file has been opened and compress has run; a
                // path that cannot be opened leaves it false.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                result = true;
            } catch (FileNotFoundException e) {
                // do nothing
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A null result counts as failure.
            onTakingTaskFinish(aBoolean != null && aBoolean);
        }
    }

    private void onTakingTaskFinish(boolean success) {
        if (success) {
            // Only collect mode inserts a note; its title and HTML body were prepared in onCreate.
            if (mMode == MODE_COLLECT) {
                String tagStr = getIntent().getStringExtra("com.nortator.Funpin.TAG");
                List<ValueTag> tags = new ArrayList<>();
                if (!TextUtils.isEmpty(tagStr)) {
                    ValueTag tag = JSON.parseObject(tagStr, ValueTag.class);
                    tags.add(tag);
                }

                BaseNoteHelper helper = new BaseNoteHelper(getApplicationContext());
                Note note = helper.getNoteRealm().onInsert(mTitle, mText, MemberManager.getNickName(), JSON.toJSONString(tags), FunpinColumn.PUBLYC_PRIVACY);

                NoteEvent event = new NoteEvent(NoteEvent.CODE_INSERT);
                event.setNote(note);
                EventUtils.instance().delivery(event);
            }
            if (mMode == MODE_TAKE) {
                setResult(RESULT_OK);
            }
        } else {
            onToastShort(R.string.home_note_taking_error);
        }
        // The activity finishes after every outcome, so a failed save shows the error toast and
        // closes.
        finish();
    }

}
