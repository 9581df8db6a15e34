package com.bravivan.yicloudstore.money;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.dialog.PasswordDialog;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the wallet tests: log in on the login screen, open the wallet, rows, dialogs, results. */
abstract class WalletCase extends AppTestCase {

    static final String STORE = "10001";
    /** The request code each screen was started with (the app starts them from fragments). */
    private static final Map<Activity, Integer> REQUEST_CODES = new HashMap<>();

    @Before
    public void clearWallet() {
        WalletUser.logout();
        REQUEST_CODES.clear();
    }

    /** Logs in on the login screen (the store's device activated before); the home it starts is dropped. */
    static void login(String phone, String password) {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn(phone, password);
    }

    /** Logs the store in and drops the home it starts. */
    static void loginStore() {
        login("13800000001", "store123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The store's wallet, opened as its home does, once the balance is shown. */
    static Activity wallet() {
        loginStore();
        Activity wallet = open(MoneyHomeFragment.class, "钱袋子", null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WalletUser.getBalance() != null;
            }
        });
        return wallet;
    }

    /** The next screen the app starts, once it has started one. */
    static Activity next() {
        waitForStart();
        int requestCode = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult().requestCode;
        Activity activity = startNext();
        REQUEST_CODES.put(activity, requestCode);
        return activity;
    }

    static void waitForText(final Activity activity, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** Sets the store's pay password on its screen, with the SMS code sent for it. */
    void setPayPassword(String pwd) {
        Activity set = open(SetPwdFragment.class, "设置支付密码", null);
        click(set, R.id.get_code_mps);
        waitForToast("验证码发送成功，请注意查收短信");
        type(set, R.id.set_pwd_value, pwd);
        type(set, R.id.set_pwd_confirm_value, pwd);
        type(set, R.id.set_pwd_code_value, backend.lastSmsCode("13800000001"));
        click(set, R.id.set_pwd_confirm);
        waitForFinish(set);
    }

    /** Types the pay password on the keypad of the password dialog over the activity. */
    static void payPassword(Activity activity, String pwd) {
        int[] keys = {R.id.input_0, R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4, R.id.input_5,
                R.id.input_6, R.id.input_7, R.id.input_8, R.id.input_9};
        View keypad = dialog(activity, PasswordDialog.class).getView();
        for (char c : pwd.toCharArray()) {
            keypad.findViewById(keys[c - '0']).performClick();
        }
        settle();
    }

    /** The rows the list shows, laid out, once it shows count rows. */
    static List<View> rows(final RecyclerView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list.getChildCount() == count;
            }
        });
        List<View> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    /** Clicks the row once the list has it. */
    static void clickRow(final RecyclerView list, final int row) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > row;
            }
        });
        rows(list, list.getAdapter().getItemCount()).get(row).performClick();
        settle();
    }

    /** The dialog of that type shown over the activity. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        settle();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void clickIn(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        settle();
    }

    /** Hands the finished screen's result back to the screen that started it, as Android does. */
    static void returnResult(Activity child, Activity parent) {
        Intent data = shadowOf(child).getResultIntent();
        shadowOf(parent).callOnActivityResult(REQUEST_CODES.get(child), shadowOf(child).getResultCode(), data);
        settle();
    }
}
