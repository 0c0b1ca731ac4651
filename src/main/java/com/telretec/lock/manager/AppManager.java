/*
 * Keeps one process-wide stack of activities that callers push as they open, so code anywhere can
 * reach the newest one or close one or all of them. getAppManager is synchronized, so concurrent
 * first calls still create a single instance.
 */
package com.telretec.lock.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理：记录打开的 Activity，用于结束当前或全部 Activity
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 当前Activity（最后压入的），栈为空时返回 null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 结束当前Activity（最后压入的）
     */
    public void finishActivity() {
        finishActivity(currentActivity());
    }

    /**
     * 从栈中移除并结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removes only the first occurrence, so an activity added twice keeps one entry.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // The stack is cleared after the loop rather than during it, so the iteration never sees
        // the collection change.
        activityStack.clear();
    }

    public int getStackSize() {
        return activityStack.size();
    }
}
