/*
 * Initializes the caches of Universal Image Loader and Fresco, reports their disk usage as text,
 * builds paths for temporary and cached files, and prepares images for upload. onCreateLoader must
 * run first: it initializes ImageLoader and then points Fresco's main disk cache at ImageLoader's
 * disk cache directory, so both libraries share one directory. Every method that reads that
 * directory depends on this order. Upload images are made at most 1000 pixels wide and written as
 * PNG through saveTo.
 */
package com.nortator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CacheUtils {

    /**
     * Binary units: each is 1024 times the one before.
     */
    public static final long UNIT_BYTE = 1;
    public static final long UNIT_KB = 1024 * UNIT_BYTE;
    public static final long UNIT_MB = 1024 * UNIT_KB;
    public static final long UNIT_GB = 1024 * UNIT_MB;

    /**
     * Only disk caches are cleared; memory caches are left as they are.
     */
    public static void onClearCache() {
        Fresco.getImagePipeline().clearDiskCaches();
        ImageLoader.getInstance().clearDiskCache();
    }

    public static void onCreateLoader(Context context) {
        // RGB_565 stores 2 bytes per pixel instead of 4, halving the memory of decoded images.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(false)//设置下载的图片是否缓存在SD卡中
                .build();//创建配置过得DisplayImageOption对象
        // LIFO loads the most recently requested image first, and disk file names are MD5 hashes
        // of the image URIs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(20 * 1024 * 1024)//缓存到内存的最大数据
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        // Must come before the call below, because getLoaderCacheDirectory reads ImageLoader's
        // configured disk cache.
        ImageLoader.getInstance().init(config);
        //disk external cache
        DiskCacheConfig diskConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(getLoaderCacheDirectory()).build();
        ImagePipelineConfig pipelineConfig = ImagePipelineConfig.newBuilder(context).setMainDiskCacheConfig(diskConfig).build();
        Fresco.initialize(context, pipelineConfig);
    }

    public static File getLoaderCacheDirectory() {
        return ImageLoader.getInstance().getDiskCache().getDirectory();
    }

    /**
     * Counts everything under ImageLoader's directory, which after onCreateLoader also holds
     * Fresco's main disk cache.
     */
    public static String getCacheSizeText() {
        long bytes = getBytes(getLoaderCacheDirectory());
        return getCacheSizeText(bytes);
    }

    /**
     * Uses the largest unit the size reaches. For example, 1536 gives 1.5KB, 1025 gives 1.1KB
     * because divide rounds up, 3000000 gives 2.9MB, and 512 gives 512B.
     */
    public static String getCacheSizeText(long bytes) {
        DecimalFormat df = new DecimalFormat("#.0");
        return (bytes >= UNIT_GB) ? (df.format(divide(bytes, UNIT_GB)) + "GB")
                : (bytes >= UNIT_MB) ? (df.format(divide(bytes, UNIT_MB)) + "MB")
                : (bytes >= UNIT_KB) ? df.format(divide(bytes, UNIT_KB)) + "KB"
                : bytes + "B";
    }

    /**
     * Sums file lengths recursively. A null or missing file counts as 0, and a plain file counts
     * as its own length.
     */
    public static long getBytes(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    size += getBytes(child);
                }
            } else {
                size = file.length();
            }
        }
        return size;
    }

    /**
     * Keeps one decimal place and rounds away from zero, so a size just over a unit shows as the
     * next tenth.
     */
    private static double divide(long dividend, long divisor) {
        BigDecimal decimal1 = new BigDecimal(dividend);
        BigDecimal decimal2 = new BigDecimal(divisor);
        return decimal1.divide(decimal2, 1, BigDecimal.ROUND_UP).doubleValue();
    }

    /**
     * Returns a path only and creates no file. The directory is created if absent, and the name is
     * the current milliseconds, "-", then a random number from 0 to 9999.
     */
    public static String onBuildCacheName() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String target = root + "/Funpin/temporary/";
        File directory = new File(target);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        int random = (int) (Math.random() * 10000);
        long timestamp = System.currentTimeMillis();
        String cover = timestamp + "-" + random;
        return target + cover;
    }

    /**
     * The same path as above, ending in "." plus suffix, for example ".mp3".
     */
    public static String onBuildCacheName(String suffix) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String target = root + "/Funpin/temporary/";
        File directory = new File(target);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        int random = (int) (Math.random() * 10000);
        long timestamp = System.currentTimeMillis();
        String cover = timestamp + "-" + random;
        return target + cover + "." + suffix;
    }

    /**
     * Path inside ImageLoader's disk cache, named by CharUtils.md5(url). Returns an empty string
     * when that directory does not exist.
     */
    public static String onBuildingCacheName(String url) {
        File disk = ImageLoader.getInstance().getDiskCache().getDirectory();
        if (disk != null && disk.exists()) {
            return disk.getAbsolutePath() + "/" + CharUtils.md5(url);
        } else {
            return "";
        }
    }

    public static void onDownloadingCache(String url, File file) {
        HttpRequest.download(url, file);
    }

    public static void onDownloadingCache(final String url, final String path) {
        File file = new File(path);
        onDownloadingCache(url, file);
    }

    /**
     * Returns origin unchanged when it is narrower than 1000 pixels. Otherwise it scales the image
     * to 1000 pixels wide, writes it to target and returns target, or returns null on failure.
     */
    public static File buildUploadImage(File origin, File target) {
        Bitmap bitmap;
        if (origin == null || target == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixels are allocated. A file that cannot be decoded
        // also reports a width below 1000 and is returned as is.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(origin.getAbsolutePath(), options);
        int width = options.outWidth;
        if (width >= 1000) {
            DisplayImageOptions get = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // ImageLoader may already downscale the image to its own size limit, so the width is
            // checked again below.
            bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(origin.getAbsolutePath()), get);
            if (bitmap == null) {
                return null;
            }
        } else {
            // narrow images are uploaded unchanged
            return origin;
        }
        // A 2000x1500 bitmap gives a ratio of 0.5 and becomes 1000x750; false turns off filtering
        // during the scale.
        if (bitmap.getWidth() > 1000) {
            float ratio = 1000 / (float) bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        return saveTo(bitmap, target);
    }

    /**
     * Unlike the File overload, this always loads and re-saves the image, because url is an
     * ImageLoader URI with no width probe.
     */
    public static File buildUploadImage(String url, File target) {
        Bitmap bitmap;
        if (url == null || target == null) {
            return null;
        }
        DisplayImageOptions get = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        bitmap = ImageLoader.getInstance().loadImageSync(url, get);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > 1000) {
            float ratio = 1000 / (float) bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        return saveTo(bitmap, target);
    }

    /**
     * Returns target only when compress succeeds. Otherwise it returns null, and the stream is
     * always closed.
     */
    public static File saveTo(Bitmap bitmap, File target) {
        if (bitmap == null) {
            return null;
        }
        if(LoggerUtils.isDebug()){
            LoggerUtils.debug("saveTo : "+bitmap.getWidth() + " - "+bitmap.getHeight());
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // PNG is lossless, so the quality value 95 has no effect.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
            if (saved) {
                return target;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
