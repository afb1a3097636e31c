package com.core.http;

import android.content.Context;

/**
 * The type Http msg. Posted on the EventBus by HttpWorker when a request ends; every
 * CoreActivity receives it and handles only the ones whose context is itself.
 */
public class HttpMsg {

    /**
     * The context (activity) that hired the worker.
     */
    private Context context;
    /**
     * The method path the request was posted to, e.g. "/login".
     */
    private String method;
    /**
     * 0 on success, the server's code or the HTTP status otherwise, -2 on an IO or JSON failure.
     */
    private int code;
    /**
     * The "data" of the answer on success, otherwise a message text.
     */
    private Object result;

    /**
     * Instantiates a new Http msg.
     *
     * @param context the context
     * @param method  the method
     * @param code    the code
     * @param result  the result
     */
    public HttpMsg(Context context, String method, int code, Object result) {
        this.context = context;
        this.method = method;
        this.code = code;
        this.result = result;
    }

    public Context getContext() {
        return context;
    }

    public String getMethod() {
        return method;
    }

    public int getCode() {
        return code;
    }

    public Object getResult() {
        return result;
    }
}
