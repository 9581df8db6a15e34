package com.bravivan.yicloudstore.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description : 图片
 */
public class ImageUtils {

    /**
     * When isLayout is false, the view is first measured against the screen size and laid out, so
     * a view not yet laid out still has a size to draw.
     */
    public static Bitmap getBitmapByView(Context context, View view, boolean isLayout) {
        view.setDrawingCacheEnabled(true);
        if (!isLayout) {
            view.measure(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
            view.layout(view.getLeft(), view.getTop(), view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 检查是否存在SDCard
     */
    public static boolean checkSDCardAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Asks the media scanner to index the file at path so that it shows up in the gallery.
     */
    public static void updateAlbum(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * 保存图片到本地
     *
     * @param context    上下文
     * @param photoBmp   要保存的图片
     * @param fileFolder 路径
     */
    public static String savePhotoToSDCard(Context context, Bitmap photoBmp, String fileFolder, String fileName) {
        // Returns null when storage is not mounted or the file could not be opened or written;
        // otherwise returns the path of fileName plus .png.
        String path = null;
        if (checkSDCardAvailable()) {
            File dir = new File(fileFolder);
            // Creates any missing parent folders.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(fileFolder, fileName + ".png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (null != photoBmp) {
                    // PNG is lossless, so the quality value 80 is ignored.
                    if (photoBmp.compress(Bitmap.CompressFormat.PNG, 80, fos)) {
                        fos.flush();
                    }
                }
            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                        // The path is set and the scan is sent only when a stream was opened and
                        // the file was not deleted after a write error.
                        if (file.exists()) {
                            path = file.getPath();
                            ImageUtils.updateAlbum(context, file.getPath());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }
}
