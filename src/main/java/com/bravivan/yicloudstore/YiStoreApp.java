package com.bravivan.yicloudstore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.user.AppUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the list of open activities so a forced logout can close them all, a
 * main-thread handler and the single toast of the app.
 * Bugly is not initialised here: the app has no Bugly app id and no machine here reaches Bugly's
 * upgrade server, so Beta.checkUpgrade (关于我们 → 检查更新) shows nothing; Bugly catches and logs
 * the error it meets uninitialised.
 */
public class YiStoreApp extends Application {

    private static YiStoreApp instance;
    private static Handler handler;

    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        AppUser.init(this);
        ScreenUtil.init(this);
        // Destroyed activities leave the list, so removeALLActivity only finishes live ones.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static YiStoreApp getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Finishes every registered activity.
     */
    public void removeALLActivity() {
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * All app toasts go through here; a new toast replaces the one still showing.
     */
    public static class ToastManager {
        public static ToastManager instance = new ToastManager();

        private Toast toast;

        public void show(final CharSequence msg, final int duration) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        show(msg, duration);
                    }
                });
                return;
            }
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(YiStoreApp.getInstance(), msg, duration);
            toast.show();
        }
    }
}
