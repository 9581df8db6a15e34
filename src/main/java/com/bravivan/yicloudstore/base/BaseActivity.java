/*
 * Base FragmentActivity that registers each instance with the app-wide activity list, sends HTTP
 * requests through RequestUtil, and tracks their RxJava subscriptions so onDestroy can cancel
 * them. request adds version, login and cookie headers, converts each response through the
 * listener, and on state 402 clears every registered activity and opens the login screen.
 * checkActState sends a logged-in user to a screen chosen by the store's agent flag and check
 * status, then finishes the caller. Loading and call-confirmation dialogs are shown through the
 * support fragment manager.
 */
package com.bravivan.yicloudstore.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.device.DeviceActiveFragment;
import com.bravivan.yicloudstore.dialog.LoadingDialog;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.main.BasicEditFragment;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.request.BaseRequestListener;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.request.ResponseData;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.LogUtil;
import com.bravivan.yicloudstore.tools.RequestUtil;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;
import com.bravivan.yicloudstore.user.entity.User;
import com.bravivan.yicloudstore.user.setting.VerifyFailedFragment;
import com.bravivan.yicloudstore.user.setting.VerifyIngFragment;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/*基础Activity*/
public class BaseActivity extends FragmentActivity {

    /**
     * Created lazily by the first addSubscribe and holds every request subscription of this
     * activity.
     */
    private CompositeSubscription compositeSubscription;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with YiStoreApp so that removeALLActivity can later reach this instance.
        addActivity();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before teardown so their callbacks don't reach a
        // destroyed activity.
        unSubscribe();
        super.onDestroy();
    }

    //查找Views
    protected void findViews() {
    }

    //初始化Views
    protected void initViews() {
    }

    //注册Views
    protected void registerViews() {
    }

    /**
     * ContainerActivity reads the fragment's class name and title from these two extras.
     */
    protected void jump(String fragmentName,String fragmentTitle){
        Intent intent=new Intent(this, ContainerActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("fragmentName",fragmentName);
        bundle.putString("fragmentTitle",fragmentTitle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void addActivity() {
        YiStoreApp.getInstance().addActivity(this);
    }

    public void removeALLActivity() {
        LogUtil.logInfo("hz", "销毁......");
        unSubscribe();
        // The login screen is started only after the registered activities have been handed to
        // removeALLActivity.
        YiStoreApp.getInstance().removeALLActivity();
        //用户信息失效，重新登录...
        jump(LoginFragment.class.getName(),"用户登录");
    }

    public void addSubscribe(Subscription s) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(s);
    }

    public void unSubscribe() {
        // The composite stays non-null after unsubscribing, and RxJava unsubscribes anything added
        // to it later at once, so a request issued after this call is cancelled immediately.
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    public <T> void request(final RequestBuilder builder, final BaseRequestListener<T> requestListener) {
        builder.addHeader("version", RequestUtil.getVersionName(this));
        // The userId and token headers are sent only when a user is logged in.
        if (AppUser.isLogin()) {
            builder.addHeader("userId", AppUser.getUser().getId() + "");
            builder.addHeader("token", AppUser.getToken());
        }
        String useCookie = builder.useCookie();
        // Only the emptiness of useCookie matters. The stored cookie string is sent as-is, and it
        // is an empty string if nothing was saved.
        if (!TextUtils.isEmpty(useCookie)) {
            String cookies = SharedPreferenceUtil.getStringContent(this, "cookies", "");
            builder.addHeader("Cookie", cookies);
        }
        LogUtil.logInfo("request_input", builder.toString());
        addSubscribe(RequestUtil.getInstance().request(builder, new Subscriber<ResponseData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onStart() {
                requestListener.onStart();
            }

            @Override
            public void onError(Throwable e) {
                requestListener.onFail(e);
            }

            @Override
            public void onNext(ResponseData data) {
                // When the builder asks to save cookies, the response cookie replaces the stored
                // value used by later useCookie requests.
                String saveCookie = builder.saveCookie();
                if (!TextUtils.isEmpty(saveCookie)) {
                    SharedPreferenceUtil.saveStringContent(BaseActivity.this, "cookies", data.getCookie());
                }
                String resultString = data.getContent();
                LogUtil.logInfo("Request-Result", resultString);
                T t = requestListener.convert(resultString);
                // A null conversion skips both onSuccess and the 402 check.
                if (t != null) {
                    requestListener.onSuccess(t);
                    /*token失效剔除用户*/
                    if (t instanceof Response) {
                        // onSuccess has already run at this point, so a listener receives a 402
                        // response as a success before sign-out happens.
                        int state = ((Response) t).getState();
                        switch (state) {
                            // For an expired token, a RequestListener first gets onTokenOut. Then
                            // all activities are cleared and the login screen opens.
                            case 402:
                                if (requestListener instanceof RequestListener) {
                                    ((RequestListener) requestListener).onTokenOut(BaseActivity.this);
                                }
                                removeALLActivity();
                                break;
                        }
                    }
                }
            }
        }));
    }

    public void checkActState(Activity activity) {
        User user = AppUser.getUser();
        // Agents go straight to MainActivity; every other store is routed by its check status.
        if (!user.getStore().isAgent()) {
            String checkStatus = user.getStore().getCheckStatus();
            if (!TextUtils.isEmpty(checkStatus)) {
                switch (checkStatus) {
                    /*未查询*/
                    case "-2":
                        JumpUtil.jump(activity, BasicEditFragment.class.getName(), "基本信息");
                        break;
                    /*被拒绝*/
                    case "-1":
                        VerifyFailedFragment.openVerifyFailed(activity, user.getStore().getCheckRemark());
                        break;
                    /*待审核*/
                    case "0":
                        JumpUtil.jump(activity, VerifyIngFragment.class.getName(), "");
                        break;
                    /*激活*/
                    case "1":
                        AppUser.setActed(true);
                        // Entries are stored as "#id,", so the delimiters keep id 4 from matching
                        // "#42,". A match opens MainActivity; no match opens DeviceActiveFragment.
                        if (!SharedPreferenceUtil.getStringContent(activity,"logined_users","").contains("#"+user.getId()+",")){
                            JumpUtil.jump(activity, DeviceActiveFragment.class.getName(), "");
                        } else {
                            startActivity(new Intent(activity,MainActivity.class));
                        }
                        break;
                    // An unknown status leads to basic-info editing, the same as "-2" and an empty
                    // status.
                    default:
                        JumpUtil.jump(activity, BasicEditFragment.class.getName(), "基本信息");
                        break;
                }
            } else {
                JumpUtil.jump(activity, BasicEditFragment.class.getName(), "基本信息");
            }
        } else {
            startActivity(new Intent(activity, MainActivity.class));
        }
        // This runs on every branch, so the caller always closes after the next screen is started.
        activity.finish();
    }

    /*拨打电话*/
    public void callPhone(final Activity activity, final String num) {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance(num, "取消", "呼叫", 0);
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {

            }

            @Override
            public void clickNegativeButton() {
                Utils.call(activity, num);
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    public void showLoadingDialog(String hint) {
        // The dialog is built only once, so the hint from the first call sticks and later hints
        // are ignored.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance(hint);
        }
        loadingDialog.show(getSupportFragmentManager(), "loading");
    }

    public void hideLoadingDialog() {
        // Does nothing before the first showLoadingDialog. The instance is kept so later calls can
        // reuse it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
