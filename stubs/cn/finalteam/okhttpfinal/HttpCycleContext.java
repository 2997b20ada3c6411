// Stand-in for OkHttpFinal's HttpCycleContext (the HTTP library is not served): the owner of requests.
package cn.finalteam.okhttpfinal;

/**
 * An activity or fragment that owns requests; its key lets HttpTaskHandler drop their callbacks.
 */
public interface HttpCycleContext {
    String getHttpTaskKey();
}
