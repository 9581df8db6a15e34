/*
 * Sends an image file as a multipart form POST with OkHttp and turns the JSON answer into
 * Response. Both entry points call upload, which wraps the blocking call in an Rx Observable. When
 * a ProgressListener is found, the body is wrapped in CountingRequestBody, which posts
 * ProgressInfo to a main-thread Handler as bytes go out. A failure reaches the listener's onError
 * as well as the subscriber. Each upload takes a fresh id from UPLOAD_ID, so a listener can tell
 * uploads apart.
 */
package com.bravivan.yicloudstore.tools;

import android.os.Handler;
import android.os.Looper;

import com.bravivan.yicloudstore.API;
import com.bravivan.yicloudstore.request.progressmanager.ProgressListener;
import com.bravivan.yicloudstore.request.progressmanager.ProgressManager;
import com.bravivan.yicloudstore.request.progressmanager.body.ProgressInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uploads one image file as a multipart POST (form field "file") and answers the stored URL:
 * {"success":true,"saveurl":"..."}. The work runs on the io thread, results come on the main thread.
 */
public class UploadImageUtil {

    /**
     * Shared by all uploads. incrementAndGet hands out 1, 2, 3 and so on without duplicates, even
     * across threads.
     */
    private static final AtomicLong UPLOAD_ID = new AtomicLong();
    /**
     * Built lazily by client() and then reused by every upload.
     */
    private static OkHttpClient client;

    public static Subscription uploadImage(String filePath, Subscriber<Response> subscriber) {
        return upload(API.setting.upload_image, filePath, null, subscriber);
    }

    /**
     * Posts to progressUrlKey (a key from ProgressManager) and reports the sent bytes to its
     * listener.
     */
    public static Subscription uploadProsImage(String filePath, String progressUrlKey, Subscriber<Response> subscriber) {
        // If the key is null or has no listener (for example, it was already removed), the upload
        // still runs, just without progress or error reports to a listener.
        return upload(progressUrlKey, filePath, ProgressManager.getInstance().getListener(progressUrlKey), subscriber);
    }

    /**
     * synchronized so two first uploads on different io threads do not each build a client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static Subscription upload(final String url, final String filePath, final ProgressListener listener,
                                       Subscriber<Response> subscriber) {
        // The id is taken when upload is called, not when the Observable runs.
        final long id = UPLOAD_ID.incrementAndGet();
        // Listener callbacks are posted here, so they run on the UI thread even though the body is
        // written on an io thread.
        final Handler main = new Handler(Looper.getMainLooper());
        return Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> s) {
                try {
                    File file = new File(filePath);
                    // A missing or unreadable file fails only when the body is written during
                    // execute, and that error lands in the catch below.
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                    RequestBody body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", file.getName(), fileBody)
                            .build();
                    if (listener != null) {
                        body = new CountingRequestBody(body, id, listener, main);
                    }
                    // Both a plain API url and a progress key go through RequestUtil.route. A
                    // key's "progressKey=N" query part is sent to the server along with the
                    // request.
                    Request request = new Request.Builder().url(RequestUtil.route(url)).post(body).build();
                    okhttp3.Response response = client().newCall(request).execute();
                    // The body is read in full before the status check, so the error message can
                    // carry the server's text.
                    String text = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it takes the same error path
                        // as a network failure.
                        throw new IOException("upload failed: HTTP " + response.code() + " " + text);
                    }
                    // Gson returns null for empty text, such as a 200 answer with no body. An
                    // empty Response, with success false and saveurl null, is emitted instead.
                    // Malformed JSON throws and goes to the catch.
                    Response result = JsonUtil.newGson().fromJson(text, Response.class);
                    s.onNext(result == null ? new Response() : result);
                    s.onCompleted();
                } catch (final Exception e) {
                    LogUtil.logInfo("Upload-Error", e.toString());
                    if (listener != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(id, e);
                            }
                        });
                    }
                    // The listener's onError is posted before this call. Both then run on the main
                    // thread, the listener's in posting order.
                    s.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Passes the body through and reports each whole percent written to the listener.
     */
    private static class CountingRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final long id;
        private final ProgressListener listener;
        private final Handler main;

        CountingRequestBody(RequestBody delegate, long id, ProgressListener listener, Handler main) {
            this.delegate = delegate;
            this.id = id;
            this.listener = listener;
            this.main = main;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are counted only after the underlying write returns, so a failed write
                    // is never reported as progress.
                    super.write(source, byteCount);
                    written += byteCount;
                    // ProgressInfo is immutable and built per write, so the posted Runnable
                    // reports the values of this moment even if more writes follow before it runs.
                    final ProgressInfo info = new ProgressInfo(id, written, total);
                    // Reports only when the whole percent changes. A 2,000,000-byte body written
                    // in 8192-byte chunks takes about 245 writes but posts at most 101 updates,
                    // from 0 to 100.
                    if (info.getPercent() != lastPercent) {
                        lastPercent = info.getPercent();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(info);
                            }
                        });
                    }
                }
            };
            // The multipart writer writes through a buffer into the counting sink. The flush
            // pushes the last buffered bytes through, so the final percent is reported before
            // writeTo returns.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }

    public static class Response {
        /**
         * Filled by Gson from the answer's "success" and "saveurl" fields. Both keep their
         * defaults when a field is absent.
         */
        private boolean success;
        private String saveurl;

        public boolean isSuccess() {
            return success;
        }

        public String getSaveurl() {
            return saveurl;
        }
    }
}
