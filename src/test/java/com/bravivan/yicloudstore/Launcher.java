package com.bravivan.yicloudstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bravivan.yicloudstore.activity.SplashActivity;
import com.bravivan.yicloudstore.user.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the program here (README): the backend stand-in, then SplashActivity as the launcher
 * intent starts it; its countdown runs and the screen it reaches is printed. With -Dlogin.phone and
 * -Dlogin.password it also logs in on that screen and prints the home reached.
 * Not run by `mvn test`: the README's start command names it.
 */
public class Launcher extends AppTestCase {

    @Test
    public void start() {
        System.out.println("Backend stand-in at " + backend.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity screen = startNext();
        print(screen);

        String phone = System.getProperty("login.phone");
        if (phone != null && shown(screen) instanceof LoginFragment) {
            type(screen, R.id.phone_pl, phone);
            type(screen, R.id.password_pl, System.getProperty("login.password", ""));
            click(screen, R.id.login_pl);
            settle();
            System.out.println("Toast: " + lastToast());
            if (screen.isFinishing()) {
                Activity home = startNext();
                settle();
                print(home);
            }
        }
    }

    private static void print(Activity activity) {
        Fragment fragment = shown(activity);
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (fragment == null ? "" : " / " + fragment.getClass().getSimpleName()));
        System.out.println("  shows: " + texts(activity.getWindow().getDecorView()));
    }
}
