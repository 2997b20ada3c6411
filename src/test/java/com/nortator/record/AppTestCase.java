package com.nortator.record;

import android.os.Looper;

import org.junit.Assert;
import org.robolectric.Shadows;

import stub.server.ApiServer;

/**
 * One stub server per test JVM; the app is pointed at it before its first request.
 */
public abstract class AppTestCase {

    protected static final ApiServer SERVER = startServer();

    private static ApiServer startServer() {
        try {
            ApiServer server = new ApiServer(0);
            server.start();
            System.setProperty("funpin.server", server.getApiBase());
            System.setProperty("funpin.oss", server.getStorage());
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds (answers from the server come on it). */
    protected static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("timed out waiting for " + what);
    }
}
