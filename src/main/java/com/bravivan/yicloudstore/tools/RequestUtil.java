/*
 * Sends the HTTP calls that a RequestBuilder describes, all through one shared OkHttp client with
 * 20-second timeouts. getRequest turns the builder's method, URL, parameters and headers into an
 * OkHttp Request, and passes the URL through route, so a system property can send every call to
 * another server. request runs the call on the io scheduler and hands a ResponseData to the
 * subscriber on the Android main thread. getResponse runs the call on the calling thread.
 * getVersionName reads the app's version name.
 */
package com.bravivan.yicloudstore.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.ResponseData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RequestUtil {

    /**
     * Created lazily by getInstance. The constructor is public as well, so other instances, each
     * with its own client, can also exist.
     */
    private static RequestUtil instance;
    private OkHttpClient okHttpClient;

    public static RequestUtil getInstance() {
        if (instance == null) {
            instance = new RequestUtil();
        }
        return instance;
    }

    public RequestUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public Subscription request(final RequestBuilder builder, final Subscriber<ResponseData> subscriber) {

        // subscribeOn puts the blocking execute on an io thread, and observeOn sends every
        // callback to the main thread. Each subscribe starts a new HTTP call.
        Observable<ResponseData> observable = Observable.create(new Observable.OnSubscribe<ResponseData>() {
                    @Override
                    public void call(Subscriber<? super ResponseData> subscriber) {
                        subscriber.onStart();

                        try {

                            Response response = okHttpClient.newCall(getRequest(builder)).execute();
                            if (response.isSuccessful()) {
                                ResponseData data = new ResponseData();

                                // The Set-Cookie header is copied only when saveCookie returns a
                                // non-empty string; that string is used for nothing but this test.
                                String cookie = builder.saveCookie();
                                if (!TextUtils.isEmpty(cookie)) {
                                    data.setCookie(response.header("Set-Cookie"));
                                }

                                // string() reads the whole body into memory and closes it, so the
                                // body can be read only once.
                                data.setContent(response.body().string());

                                subscriber.onNext(data);
                            } else {
                                // A status outside 2xx becomes an Exception that carries the error
                                // body, so it reaches onError through the same catch as a network
                                // failure.
                                throw new Exception(response.body().string());
                            }

                        } catch (Exception e) {
                            LogUtil.logInfo("Request-Error", e.toString());
                            subscriber.onError(e);
                            // Returning here keeps onCompleted from following onError, because an
                            // Rx subscriber must get at most one terminal event.
                            return;
                        }

                        subscriber.onCompleted();

                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable.subscribe(subscriber);
    }

    /**
     * Blocks the calling thread, so it must not be called from the main thread, and the caller
     * must close the returned Response.
     */
    public Response getResponse(RequestBuilder requestBuilder) throws Exception {
        return okHttpClient.newCall(getRequest(requestBuilder)).execute();
    }

    /**
     * The setting: when the system property yicloudstore.server is set (e.g. http://127.0.0.1:8080),
     * every request goes to that server with its path and query kept, whatever host the code names.
     */
    public static String route(String url) {
        String server = System.getProperty("yicloudstore.server");
        HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        HttpUrl from = target == null ? null : HttpUrl.parse(url);
        // The url comes back unchanged when the property is empty, when it is not a valid URL, or
        // when url itself cannot be parsed.
        if (from == null) {
            return url;
        }
        // Only the scheme, host and port are replaced; the path, query and fragment of the
        // original URL stay as they are.
        return from.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    private Request getRequest(RequestBuilder requestBuilder) {
        Request.Builder builder = new Request.Builder();
        // Every request carries a Cache-Control: no-cache header.
        builder.cacheControl(new CacheControl.Builder().noCache().build());

        String key;
        HashMap<String, String> parameters = requestBuilder.getParameters();
        // The method string must be exactly "GET" or "POST", matched with case.
        switch (requestBuilder.getMethod()) {
            case "GET":
                StringBuilder sb = new StringBuilder();
                String url = requestBuilder.getUrl();
                if (parameters != null && !parameters.isEmpty()) {
                    Iterator<String> it = parameters.keySet().iterator();

                    while (it.hasNext()) {
                        key = it.next();
                        // While sb is still empty, the first pair is written with no leading "&".
                        if (!TextUtils.isEmpty(sb)) {
                            sb.append("&");
                        }
                        // Pairs are appended with their values encoded, in HashMap order, e.g.
                        // {a=1, b=x&y} gives url?a=1&b=x%26y or url?b=x%26y&a=1.
                        sb.append(key).append("=").append(Uri.encode(parameters.get(key)));
                    }
                }

                // "?" is added only when at least one pair was written, so null or empty
                // parameters leave the URL unchanged.
                url += TextUtils.isEmpty(sb) ? "" : "?" + sb;
                builder.url(route(url));
                break;
            case "POST":
                // POST parameters go into a form-encoded body instead of the URL, so route sees
                // only the bare URL.
                builder.url(route(requestBuilder.getUrl()));

                FormBody.Builder formBuilder = new FormBody.Builder();
                if (parameters != null && !parameters.isEmpty()) {
                    Iterator<String> it = parameters.keySet().iterator();
                    while (it.hasNext()) {
                        key = it.next();
                        formBuilder.add(key, parameters.get(key));
                    }
                }

                builder.post(formBuilder.build());
                break;
        }

        //请求头操作
        HashMap<String, String> headers = requestBuilder.getHeaders();
        if (headers != null && !headers.isEmpty()) {
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                key = it.next();
                // addHeader adds to any existing header with the same name and does not replace
                // it.
                builder.addHeader(key, headers.get(key));
            }
        }

        return builder.build();
    }

    //获得版本号
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails.
        return "";
    }

}
