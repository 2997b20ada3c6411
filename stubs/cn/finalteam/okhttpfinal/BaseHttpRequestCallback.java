// Stand-in for OkHttpFinal's BaseHttpRequestCallback (the HTTP library is not served).
package cn.finalteam.okhttpfinal;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Answers a request on the main thread: onStart, then onSuccess with the body parsed into T
 * (the type argument of the subclass) or onFailure, then onFinish.
 */
public class BaseHttpRequestCallback<T> {

    public void onStart() {
    }

    protected void onSuccess(T t) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onFinish() {
    }

    /** The type argument given to BaseHttpRequestCallback somewhere up the subclass chain. */
    Type getResponseType() {
        Class<?> type = getClass();
        while (type != null && type != BaseHttpRequestCallback.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == BaseHttpRequestCallback.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            type = type.getSuperclass();
        }
        return Object.class;
    }

    /** The body parsed into T, or null when it is empty or not of that shape. */
    @SuppressWarnings("unchecked")
    T parse(String body) {
        Type type = getResponseType();
        try {
            return type == String.class ? (T) body : (T) JSON.parseObject(body, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
