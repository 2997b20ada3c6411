// Stand-in for OkHttpFinal's RequestParams (the HTTP library is not served): the parameters of a request.
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters in the order they were added; a null value is sent as "", the same pair twice once.
 */
public class RequestParams {

    final String taskKey;
    final List<String[]> parts = new ArrayList<>();

    public RequestParams(HttpCycleContext cycleContext) {
        taskKey = cycleContext != null ? cycleContext.getHttpTaskKey() : null;
    }

    public void addFormDataPart(String key, String value) {
        String text = value == null ? "" : value;
        for (String[] part : parts) {
            if (part[0].equals(key) && part[1].equals(text)) {
                return;
            }
        }
        parts.add(new String[]{key, text});
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, long value) {
        addFormDataPart(key, String.valueOf(value));
    }
}
