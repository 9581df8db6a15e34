package com.bravivan.yicloudstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in per test, the server setting pointed at it, and
 * the helpers to open screens as the app does, type, click and wait for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        System.setProperty("yicloudstore.server", backend.url());
        AppUser.clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("yicloudstore.server");
    }

    /** The network drops while a step needs it (nothing listens on port 1), or comes back. */
    protected void network(boolean up) {
        System.setProperty("yicloudstore.server", up ? backend.url() : "http://127.0.0.1:1");
    }

    /** Runs the main looper until the condition holds (requests answer on RxJava's io thread). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits until the list holds the number of rows. */
    public static void waitForRows(final RecyclerView list, final int rows) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
    }

    /** Waits until the app has started its next screen. */
    public static void waitForStart() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
    }

    public static void waitForFinish(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    public static void waitForText(final Activity activity, final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(activity, id).isEmpty();
            }
        });
    }

    public static void waitForToast(final String toast) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(lastToast());
            }
        });
    }

    /** Confirms the open two-button dialog; returns its question. */
    public static String confirm(Activity a) {
        settle();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof TwoButtonDialog && f.isAdded()) {
                String question = ((TextView) f.getView().findViewById(R.id.dialog_content)).getText().toString();
                f.getView().findViewById(R.id.dialog_negative_button).performClick();
                settle();
                return question;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Lets the pending requests of the screen answer. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen as JumpUtil does: ContainerActivity with the fragment's name, title and args. */
    public static ContainerActivity open(Class<? extends Fragment> fragment, String title, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.putExtra("fragmentName", fragment.getName());
        intent.putExtra("fragmentTitle", title);
        if (args != null) {
            intent.putExtra("fragmentArgs", args);
        }
        return (ContainerActivity) start(intent);
    }

    /**
     * Logs in on the login screen: types the phone and password, taps login and waits until the screen
     * finishes; returns it. The screen the app starts next is left to the caller.
     */
    public static Activity logIn(String phone, String password) {
        Activity login = open(LoginFragment.class, "用户登录", null);
        type(login, R.id.phone_pl, phone);
        type(login, R.id.password_pl, password);
        click(login, R.id.login_pl);
        waitForFinish(login);
        return login;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, created as Android would. */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started");
        }
        return start(intent);
    }

    /** The fragment shown in the activity's container. */
    public static Fragment shown(Activity activity) {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(0);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All texts shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
