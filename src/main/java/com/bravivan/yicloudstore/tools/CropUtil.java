/*
 * Opens the Crop library's crop screen for an image file from a Fragment and writes the result to
 * a new file in the app cache's "crop" folder. The short form fixes a 1:1 aspect, and the library
 * returns the result to that Fragment.
 */
package com.bravivan.yicloudstore.tools;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

import java.io.File;

public class CropUtil {

    public static void crop(Context context, String path, Fragment fragment) {
        crop(context, path, fragment, 1, 1);
    }

    /**
     * x and y are the aspect ratio of the crop frame; for example, 16 and 9 give a wide frame.
     */
    public static void crop(Context context, String path, Fragment fragment, int x, int y) {
        File sourceFile = new File(path);
        Crop.of(Uri.fromFile(sourceFile), Uri.fromFile(getToFile(context)))
                .withAspect(x, y)
                .start(context, fragment);
    }

    private static File getToFile(Context context) {
        File cacheDir = context.getCacheDir();

        //保证文件夹存在
        File mediaStorageDir = new File(cacheDir, "crop");
        // Only the "crop" folder itself is created here, because its parent is the cache directory
        // that getCacheDir returns.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        //根据时间戳生成名字
        return new File(mediaStorageDir, "" + System.currentTimeMillis());

    }
}
