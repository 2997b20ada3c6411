// Stand-in for OkHttpFinal's FileDownloadCallback (the HTTP library is not served).
package cn.finalteam.okhttpfinal;

/**
 * Told on the main thread when a download has been written to its file, or has failed.
 */
public class FileDownloadCallback {

    public void onDone() {
    }

    public void onFailure() {
    }
}
