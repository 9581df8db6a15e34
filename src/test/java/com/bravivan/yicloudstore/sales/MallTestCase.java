package com.bravivan.yicloudstore.sales;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the mall tests: the store's login, launch modes, list rows. */
abstract class MallTestCase extends AppTestCase {

    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    /** Logs the store 13800000001 in on the login screen and returns its home. */
    Activity storeHome() {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        return next();
    }

    /** The purchase mall, opened from the store home. */
    Activity mall() {
        click(storeHome(), R.id.go_shop_btn);
        return next();
    }

    /** The intent of the activity the app started last. */
    static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return intent;
    }

    /**
     * The activity the app started last, as Android makes it by its launch mode: a running
     * singleTask one (or a singleTop one on top) is paused, gets the intent in onNewIntent and resumes.
     */
    @SuppressWarnings("unchecked")
    Activity next() {
        Intent intent = started();
        try {
            int mode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode;
            boolean top = true;
            for (int i = launched.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = launched.get(i);
                if (c.get().isFinishing()) {
                    continue;
                }
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName())
                        && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && top)) {
                    for (ActivityController<? extends Activity> above : launched.subList(i + 1, launched.size())) {
                        above.get().finish();
                    }
                    c.pause().newIntent(intent).resume();
                    settle();
                    return c.get();
                }
                top = false;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            launched.add(c);
            settle();
            return c.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The tab fragment PurchaseActivity shows. */
    static Fragment visible(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.purchase_fragment && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** The row at the position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the shown row that has the text. */
    static void tap(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
