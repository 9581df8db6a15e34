/*
 * Extends the capture screen to act on decoded QR codes in two ways. A payment link carrying a
 * ticket loads a scanned cart and opens the buy screen. Any other code is parsed as a device code
 * and checked with the server before activation. Every server call goes through request, which
 * adds version, login and cookie headers, passes the answer through the listener's convert and
 * onSuccess, and registers the subscription so onDestroy can cancel it. The device count fetched
 * in onCreate decides whether a checked device may be activated.
 */
package com.bravivan.yicloudstore.camera;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.google.zxing.Result;
import com.bravivan.common.zxing.activity.CaptureActivity;
import com.bravivan.yicloudstore.cart.CartBuyFragment;
import com.bravivan.yicloudstore.cart.model.Cart;
import com.bravivan.yicloudstore.cart.model.CartScanCommodity;
import com.bravivan.yicloudstore.device.DeviceActiveConfirmFragment;
import com.bravivan.yicloudstore.device.DeviceActiveFailFragment;
import com.bravivan.yicloudstore.request.BaseRequestListener;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.request.ResponseData;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.LogUtil;
import com.bravivan.yicloudstore.tools.RequestUtil;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class CameraActivity extends CaptureActivity {
    /**
     * Created lazily by addSubscribe on the first request, and stays null if no request was made,
     * which onDestroy checks.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Device count the server reports. It stays 0 until the onCreate request succeeds, and check
     * allows activation only while it is below 1.
     */
    private int deviceCount=0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Fetches the count once per creation. A failed or unsuccessful answer is ignored and
        // leaves deviceCount at 0.
        request(RequestBuilder.get().url("https://yun.example/setting/device/countdevice"), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable e) {
            }

            @Override
            public void onSuccess(Response res) {
                if (res.isSuccess()) {
                    deviceCount = res.getData().getAsInt();
                }
            }
        });
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        super.handleDecode(rawResult, bundle);
        if(rawResult!=null) {
            String result = rawResult.getText();
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("请扫描有效的二维码");
            } else if ((result.startsWith("http://") || result.startsWith("https://")) && result.contains("toPay")) {
                Uri uri = Uri.parse(result);
                String ticket = uri.getQueryParameter("code");
                getCart(ticket);
            } else {
                String code;//设备ID
                String equipType = "";//设备类别
                String model = "";//设备型号
                if (result.contains("equipType")) {
                    // Example: "QUJD&&equipType=12&&model=X5" gives code "QUJD". Stripping all
                    // non-digits gives equipType "12", and removing "model=" gives model "X5".
                    // A code without the separators has no equipType part and is refused below.
                    String[] arr = result.split("&&");
                    // Only the digits of the second part are kept, so a type with no digits
                    // becomes empty and is refused at the validity test.
                    equipType = arr.length > 1 ? arr[1].replaceAll("\\D", "") : "";
                    if (result.contains("model") && arr.length > 2) {
                        // Removes every run of non-digits that ends in =, so the model keeps only
                        // what follows its key.
                        model = arr[2].replaceAll("\\D+=", "");
                    }
                    code = arr[0];
                } else {
                    code = result;
                }
                // A code is accepted only if it has a type and its Base64 decoding contains @. A
                // code that fails to decode gives an empty string, so it is refused too.
                if (TextUtils.isEmpty(equipType) || !getFromBase64(code).contains("@")) {
                    ToastUtil.show("请扫描有效的二维码");
                } else {
                    check(code, equipType, model);
                }
            }
        }
        // Runs after every decode, accepted or not, so the preview is restarted while any request
        // started above is still pending.
        restartPreviewAfterDelay(1000);
    }
    /**
     * 将base64字符串解码成普通字符串
     */
    private String getFromBase64(String code) {
        // Returns "" if the code is not Base64 or UTF-8 decoding is reported unsupported.
        String s = "";
        try {
            s = new String(Base64.decode(code, Base64.NO_WRAP), "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Asks the server whether the device is already bound, reading the data as a boolean where
     * true means bound. An unbound device goes to the confirm screen with code, type and model
     * only while deviceCount is below 1. Otherwise the fail screen opens.
     */
    private void check(final String code, final String equipType, final String model) {
        request(RequestBuilder.get().url("https://yun.example/setting/device/check").addParameter("deviceID", code), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("扫描失败");
            }

            @Override
            public void onSuccess(Response res) {
                if (res.isSuccess()) {
                    if (res.getData().getAsBoolean()) {
                        ToastUtil.show("设备已经被绑定");
                    } else {
                        if(deviceCount<1) {
                            Bundle args = new Bundle();
                            args.putString("code", code);
                            args.putString("equipType", equipType);
                            args.putString("model", model);
                            JumpUtil.jump(CameraActivity.this, DeviceActiveConfirmFragment.class.getName(), "", args);
                        }else{
                            JumpUtil.jump(CameraActivity.this, DeviceActiveFailFragment.class.getName(), "");
                            // Only the fail path closes the scanner; after the jump to the confirm
                            // screen it stays open.
                            finish();
                        }
                    }
                } else {
                    // Shows the server's own message when the check is unsuccessful.
                    ToastUtil.show(res.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests still in flight, so that no answer reaches the closed scanner.
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Collects the subscriptions so onDestroy can cancel them all at once.
     */
    public void addSubscribe(Subscription s) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(s);
    }

    /**
     * Every call adds a version header. The user id and token headers are added only while a user
     * is logged in.
     */
    public <T> void request(RequestBuilder builder, final BaseRequestListener<T> requestListener) {
        builder.addHeader("version", RequestUtil.getVersionName(this));
        if (AppUser.isLogin()) {
            builder.addHeader("userId", AppUser.getUser().getId() + "");
            builder.addHeader("token", AppUser.getToken());
        }
        // When the builder asks for cookies, the cookie string stored in preferences is sent, not
        // the value useCookie returned.
        String cookie = builder.useCookie();
        if (!TextUtils.isEmpty(cookie)) {
            String cookies = SharedPreferenceUtil.getStringContent(CameraActivity.this, "cookies", "");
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
            public void onNext(ResponseData responseData) {
                // When the builder asks to save cookies, the response's cookie replaces the stored
                // string that later cookie-using requests send.
                String cookie = builder.saveCookie();
                if (!TextUtils.isEmpty(cookie)) {
                    SharedPreferenceUtil.saveStringContent(CameraActivity.this, "cookies", responseData.getCookie());
                }
                String contentStr = responseData.getContent();
                LogUtil.logInfo("Request-Result", contentStr);
                // A null conversion skips every callback, so the listener hears of neither success
                // nor failure.
                T result = requestListener.convert(contentStr);
                if (result != null) {
                    // onSuccess runs before the state test, so a 402 answer reaches onSuccess
                    // first and then onTokenOut.
                    requestListener.onSuccess(result);
                    if (result instanceof Response) {
                        int state = ((Response) result).getState();
                        switch (state) {
                            // State 402 goes to onTokenOut only for RequestListener instances.
                            // Other listener types get no extra call.
                            case 402: {
                                if (requestListener instanceof RequestListener) {
                                    ((RequestListener) requestListener).onTokenOut(CameraActivity.this);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }
            }
        }));
    }

    /**
     * Loads the cart behind a payment ticket. Failed and unsuccessful answers are ignored, and the
     * scanner stays open.
     */
    private void getCart(final String ticket) {
        request(RequestBuilder.get().url("https://yun.example/order/newcheckticket").addParameter("ticket", ticket), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response res) {
                if (res.isSuccess()) {
                    List<CartScanCommodity> scanCommodities = res.convertDataToList(CartScanCommodity.class);
                    List<Cart.Commodity> commoditys = new ArrayList<>();
                    double amount = 0;
                    double subcrubtotal = 0;
                    // Each scanned item becomes a cart commodity. amount sums getSubcrubtotal and
                    // subcrubtotal sums getBetweencrubtotal, so two items whose getSubcrubtotal
                    // values are 10 and 5 give an amount of 15. An empty list gives a cart with no
                    // items and zero totals.
                    for (CartScanCommodity cartScanCommodity : scanCommodities) {
                        Cart.Commodity commodity = new Cart.Commodity(cartScanCommodity.getId(), cartScanCommodity.getName(), cartScanCommodity.getTradeprice(), cartScanCommodity.getNum(), cartScanCommodity.getImage(), cartScanCommodity.getCrub(), cartScanCommodity.getNewcrubprice(), cartScanCommodity.getNewtradeprice());
                        commoditys.add(commodity);
                        amount += cartScanCommodity.getSubcrubtotal();
                        subcrubtotal += cartScanCommodity.getBetweencrubtotal();
                    }
                    Cart cart = new Cart(amount, subcrubtotal, commoditys);
                    // Opens the buy screen with the cart, the ticket and the CART_BY_SCAN mode,
                    // and then the scanner closes.
                    CartBuyFragment.cartByScan(CameraActivity.this, cart, ticket, CartBuyFragment.CART_BY_SCAN);
                    finish();
                }
            }
        });
    }

}
