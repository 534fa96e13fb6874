/*
 * Records the running Application in a static field at onCreate and gives all callers one Volley
 * RequestQueue, created on the first addToRequestQueue.
 */
package com.Jalvivik.Cash.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        // Returns null until onCreate has run.
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (this.mRequestQueue == null) {
            // The queue is built on the application context rather than on any caller's activity.
            this.mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        this.mRequestQueue.add(req);
    }
}
