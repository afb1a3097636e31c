package com.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.core.http.PoolFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Core app. Base of the application: holds the running activities and the thread pool
 * that runs the HTTP workers of every CoreActivity.
 */
public class CoreApp extends Application {

    /**
     * The application context, set in onCreate.
     */
    private static Context mContext;

    /**
     * The activities between their onCreate and onDestroy.
     */
    private final List<Activity> mActivityList = new ArrayList<>();

    /**
     * The M factory.
     */
    private PoolFactory mFactory;

    /**
     * On create.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mFactory = new PoolFactory();
    }

    /**
     * On terminate.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mFactory != null) {
            mFactory.shutdownNow();
        }
    }

    /**
     * Gets the application context.
     *
     * @return the context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Gets the pool factory shared by all activities.
     *
     * @return the factory
     */
    public PoolFactory getFactory() {
        return mFactory;
    }

    /**
     * Add activity.
     *
     * @param activity the activity
     */
    public void addActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    /**
     * Remove activity.
     *
     * @param activity the activity
     */
    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }
}
