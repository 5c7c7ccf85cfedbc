/*
 * Sends form-encoded POST bodies through HttpUtility on a shared cached thread pool. The callback
 * runs on the main thread: onStart is posted first, and the worker is queued from inside that
 * post. When the request finishes, deliver converts the body using the callback's generic type, a
 * String or a JSON-mapped object. It then posts exactly one of onSuccess or onFailure.
 */
package com.teldetro.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.teldetro.gamesdk.net.net.HttpCallResult;
import com.teldetro.gamesdk.net.net.HttpUtility;
import com.teldetro.gamesdk.net.utilss.json.JsonUtility;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous form POSTs: the request runs on a worker thread, the callback on the main thread.
 */
public class NofHttpClient {

    private static NofHttpClient instance;
    /**
     * A cached pool makes a thread for each concurrent request and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NofHttpClient getInstance() {
        if (instance == null) {
            instance = new NofHttpClient();
        }
        return instance;
    }

    public <T> void post(final String url, final NofHttpParams params, final NofHttpCallBack<T> callback) {
        // The body is built at call time on the caller's thread, so later changes to params do not
        // reach this request.
        final String body = params == null ? "" : params.getParamString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onStart runs before the request is queued, so it always comes before the result
                // callback.
                callback.onStart();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback, HttpUtility.request(url, "utf-8", body, HttpUtility.HttpMethod.POST));
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final NofHttpCallBack<T> callback, HttpCallResult callResult) {
        Object value = null;
        Exception error = callResult.exception;
        if (error == null) {
            try {
                // A null body becomes "", which a String callback receives as an empty success.
                String text = callResult.result == null ? "" : callResult.result.trim();
                Type type = resultType(callback);
                // For example, new NofHttpCallBack<LoginReturn>() {} gets the trimmed body mapped
                // into a LoginReturn.
                value = String.class.equals(type) ? text : JsonUtility.createStrongObjectFromJSON(type, text);
            } catch (Exception e) {
                // A transport error, or a JSON mapping that throws, both end in onFailure.
                error = e;
            }
        }
        final Object result = value;
        final Exception failure = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailure(failure);
                } else {
                    callback.onSuccess((T) result);
                }
            }
        });
    }

    /**
     * T of the callback's anonymous subclass; String when it cannot be found.
     */
    private static Type resultType(NofHttpCallBack<?> callback) {
        Class<?> c = callback.getClass();
        // Walks up to the class that directly extends NofHttpCallBack, so a subclass of an
        // anonymous callback still finds T.
        while (c != null && c.getSuperclass() != NofHttpCallBack.class) {
            c = c.getSuperclass();
        }
        if (c != null && c.getGenericSuperclass() instanceof ParameterizedType) {
            // A raw subclass with no type argument is not a ParameterizedType and falls through to
            // String.
            return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        }
        return String.class;
    }
}
