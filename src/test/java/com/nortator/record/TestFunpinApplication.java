package com.nortator.record;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.nortator.utils.CacheUtils;

/**
 * The app as tests run it: Fresco's native loader is told there are no native libraries on the JVM.
 */
public class TestFunpinApplication extends FunpinApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        // No native memory on the JVM: Fresco keeps encoded images in Java buffers instead.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this).setBaseDirectoryPath(CacheUtils.getLoaderCacheDirectory()).build())
                .setMemoryChunkType(1)
                .build());
    }
}
