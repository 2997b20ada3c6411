// Stand-in for OkHttpFinal's JsonHttpRequestCallback (the HTTP library is not served).
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSONObject;

/**
 * A callback that gets the answer as a JSON object.
 */
public class JsonHttpRequestCallback extends BaseHttpRequestCallback<JSONObject> {

    @Override
    protected void onSuccess(JSONObject json) {
    }
}
