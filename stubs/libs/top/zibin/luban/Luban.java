// Stand-in for top.zibin.luban.Luban (1.0.x API), written for this project from the app's callers
// only: downscales and re-encodes one image as JPEG into the cache dir on RxJava's io thread and
// reports the result on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Luban {

    public static final int THIRD_GEAR = 3;

    /** Longest side, in pixels, of an image compressed at the third gear. */
    private static final int MAX_SIDE = 1280;
    /** JPEG quality used at the third gear. */
    private static final int QUALITY = 60;

    private final File mCacheDir;
    private File mFile;
    private int mGear = THIRD_GEAR;
    private OnCompressListener mListener;

    private Luban(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        // Each call builds a new Luban, unlike the library, which hands back one shared instance
        // that keeps its file, gear and listener between calls.
        return new Luban(new File(context.getCacheDir(), "luban_disk_cache"));
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    /** Only the third gear is used by the app; any value compresses the same way. */
    public Luban putGear(int gear) {
        mGear = gear;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        if (mListener != null) {
            mListener.onStart();
        }
        final File source = mFile;
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compress(source);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mListener != null) {
                            mListener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(File file) {
                        if (mListener != null) {
                            mListener.onSuccess(file);
                        }
                    }
                });
    }

    /**
     * This size rule is fixed: the long side is capped at MAX_SIDE, the JPEG quality is fixed at
     * QUALITY, and the EXIF orientation is never read. The library's third gear picks its scale
     * and target size from the image's aspect ratio and rotates by the EXIF angle.
     */
    private File compress(File source) throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("No image file: " + source);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot decode image: " + source);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        // Decode at the largest power-of-two step that stays at or above MAX_SIDE, then scale exactly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + source);
        }
        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLong > MAX_SIDE) {
            float ratio = (float) MAX_SIDE / decodedLong;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        if (!mCacheDir.isDirectory() && !mCacheDir.mkdirs()) {
            throw new IOException("Cannot create " + mCacheDir);
        }
        File target = new File(mCacheDir, System.currentTimeMillis() + "_" + mGear + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new IOException("Cannot encode image: " + source);
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
