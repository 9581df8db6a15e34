/*
 * Builds the intent that opens ContainerActivity with a fragment class name, a title and an
 * optional argument Bundle. It starts that intent either from a Context or from a Fragment for a
 * result. All paths share newIntent, so the extra keys live in one place. BundleBuilder is a
 * chained helper for filling the Bundle passed as args.
 */
package com.bravivan.yicloudstore.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bravivan.yicloudstore.base.ContainerActivity;

/**
 * Opens a fragment screen in ContainerActivity: extras "fragmentName" (class name),
 * "fragmentTitle" and, when given, the fragment arguments as the Bundle extra "fragmentArgs".
 */
public class JumpUtil {

    public static void jump(Context context, String fragmentName, String title) {
        jump(context, fragmentName, title, null);
    }

    public static void jump(Context context, String fragmentName, String title, Bundle args) {
        Intent intent = newIntent(context, fragmentName, title, args);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK. An Activity context opens the new screen in its own
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Started from the fragment, so the result comes back to its onActivityResult.
     */
    public static void jumpForResult(Fragment fragment, String fragmentName, String title, int requestCode) {
        jumpForResult(fragment, fragmentName, title, null, requestCode);
    }

    public static void jumpForResult(Fragment fragment, String fragmentName, String title, Bundle args, int requestCode) {
        // The fragment must be attached, because getContext() is null otherwise and the intent
        // then has no package to resolve against.
        fragment.startActivityForResult(newIntent(fragment.getContext(), fragmentName, title, args), requestCode);
    }

    private static Intent newIntent(Context context, String fragmentName, String title, Bundle args) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragmentName", fragmentName);
        intent.putExtra("fragmentTitle", title);
        // A null args leaves the extra out entirely, so the receiving side finds no fragmentArgs
        // rather than an empty Bundle.
        if (args != null) {
            intent.putExtra("fragmentArgs", args);
        }
        return intent;
    }

    public static class BundleBuilder {
        private final Bundle bundle = new Bundle();

        public static BundleBuilder newBuilder() {
            return new BundleBuilder();
        }

        public BundleBuilder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public BundleBuilder putInt(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public BundleBuilder putDouble(String key, double value) {
            bundle.putDouble(key, value);
            return this;
        }

        /**
         * Returns the Bundle itself, so later put calls on the builder still change what was
         * handed out.
         */
        public Bundle getBundle() {
            return bundle;
        }
    }
}
