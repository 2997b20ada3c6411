package com.nortator.record;

import com.facebook.soloader.SoLoader;

/**
 * The app as tests run it: Fresco's native loader is told there are no native libraries on the JVM.
 */
public class TestFunpinApplication extends FunpinApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
