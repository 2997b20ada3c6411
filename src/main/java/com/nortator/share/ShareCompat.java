/*
 * Scales the picture so its longer side is at most 150 pixels, then encodes it as JPEG from
 * quality 90 down in steps of 10, until it fits in 32 KB or quality 20 has been tried.
 */
package com.nortator.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a picture to a thumbnail small enough for WeChat (at most 32 KB).
 */
public class ShareCompat {

    private static final int THUMB_SIZE = 150;
    private static final int THUMB_LIMIT = 32 * 1024;

    public byte[] depressBitmap(Bitmap bitmap, boolean recycle) {
        // A 600x400 picture gets scale 0.25 and becomes 150x100; smaller pictures keep scale 1.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > THUMB_LIMIT && quality > 10);
        if (thumb != bitmap) {
            thumb.recycle();
        }
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
