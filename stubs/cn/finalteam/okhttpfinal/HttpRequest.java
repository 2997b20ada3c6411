// Stand-in for OkHttpFinal's HttpRequest (the HTTP library is not served): sends requests with okhttp3.
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET sends the parameters in the query, POST as a form, download writes the body to a file.
 * Calls run on okhttp's threads; callbacks come on the main thread.
 */
public class HttpRequest {

    public static final int ERROR_RESPONSE_UNKNOWN = 1001;
    public static final int ERROR_RESPONSE_PARSE = 1002;

    /**
     * One client with okhttp's default settings serves every call, unlike OkHttpFinal, which
     * builds its client from the configuration it was initialised with, such as timeouts and
     * common headers.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void get(String url, RequestParams params, BaseHttpRequestCallback callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (String[] part : params.parts) {
            builder.addQueryParameter(part[0], part[1]);
        }
        execute(new Request.Builder().url(builder.build()).get().build(), params.taskKey, callback);
    }

    /**
     * The body is always URL-encoded form data, whereas OkHttpFinal switches to a multipart body
     * when files are added to the parameters.
     */
    public static void post(String url, RequestParams params, BaseHttpRequestCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (String[] part : params.parts) {
            form.add(part[0], part[1]);
        }
        execute(new Request.Builder().url(url).post(form.build()).build(), params.taskKey, callback);
    }

    public static void download(String url, File target) {
        download(url, target, null);
    }

    /**
     * Only finished or failed is reported, on the main thread; OkHttpFinal's FileDownloadCallback
     * also gets onStart and progress calls, which this stub never makes.
     */
    public static void download(String url, final File target, final FileDownloadCallback callback) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean written = false;
                try {
                    if (response.isSuccessful()) {
                        File parent = target.getAbsoluteFile().getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        written = true;
                    }
                } catch (IOException e) {
                    written = false;
                } finally {
                    response.close();
                }
                done(written);
            }

            private void done(final boolean written) {
                if (callback == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (written) {
                            callback.onDone();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    private static void execute(Request request, final String key, final BaseHttpRequestCallback callback) {
        final Call call = CLIENT.newCall(request);
        HttpTaskHandler.getInstance().addTask(key, call);
        if (callback != null) {
            callback.onStart();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                answer(call, key, callback, 0, null, e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    String body = response.body().string();
                    answer(call, key, callback, response.code(), response.isSuccessful() ? body : null, response.message());
                } catch (IOException e) {
                    answer(call, key, callback, 0, null, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void answer(final Call call, final String key, final BaseHttpRequestCallback callback,
                               final int code, final String body, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!HttpTaskHandler.getInstance().isAlive(key, call)) {
                    return;
                }
                HttpTaskHandler.getInstance().finishTask(key, call);
                if (callback == null) {
                    return;
                }
                if (body == null) {
                    callback.onFailure(code == 0 ? ERROR_RESPONSE_UNKNOWN : code, message);
                } else {
                    Object result = callback.parse(body);
                    if (result == null) {
                        callback.onFailure(ERROR_RESPONSE_PARSE, "unparsable response");
                    } else {
                        callback.onSuccess(result);
                    }
                }
                callback.onFinish();
            }
        });
    }
}
