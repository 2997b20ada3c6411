// Stand-in for OkHttpFinal's HttpTaskHandler (the HTTP library is not served): requests by owner key.
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Remembers the calls of each owner, so that removeTask cancels them and drops their callbacks.
 */
public class HttpTaskHandler {

    private static final HttpTaskHandler INSTANCE = new HttpTaskHandler();
    private final Map<String, List<Call>> tasks = new HashMap<>();

    public static HttpTaskHandler getInstance() {
        return INSTANCE;
    }

    synchronized void addTask(String key, Call call) {
        if (key == null) {
            return;
        }
        List<Call> calls = tasks.get(key);
        if (calls == null) {
            calls = new ArrayList<>();
            tasks.put(key, calls);
        }
        calls.add(call);
    }

    synchronized void finishTask(String key, Call call) {
        List<Call> calls = key == null ? null : tasks.get(key);
        if (calls != null) {
            calls.remove(call);
        }
    }

    /** True while the call's owner has not removed its tasks. */
    synchronized boolean isAlive(String key, Call call) {
        return key == null || (tasks.containsKey(key) && tasks.get(key).contains(call));
    }

    public synchronized void removeTask(String key) {
        List<Call> calls = tasks.remove(key);
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }
}
