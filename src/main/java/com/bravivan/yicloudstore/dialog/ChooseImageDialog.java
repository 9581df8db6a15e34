/*
 * Lets the user take or pick one picture and returns the path of a local cache file named
 * IMG_<millis>.jpg. Camera checks the CAMERA permission and asks for it if needed, then starts a
 * capture with a fresh target file. Gallery starts a content picker. onActivityResult turns the
 * result into a path: the file the camera wrote, a saved thumbnail, or a streamed copy of the
 * picked content. It then calls the Operator and dismisses. cameraPath links openCamera to the
 * result, and it is saved in the instance state because the fragment can be recreated while the
 * camera app is open.
 */
package com.bravivan.yicloudstore.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.tools.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A bottom sheet to take a photo or pick one from the gallery. The image is kept as a local file
 * in the cache; its path goes to the Operator, first onGetOrgPath then onGetImage, and the sheet
 * closes. The camera writes through a FileProvider with the authority
 * "&lt;package&gt;.fileprovider" when the manifest declares one, else its small result picture is
 * kept.
 */
public class ChooseImageDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String AVATAR = "avatar";
    private static final String CARD_TYPE = "cardType";
    private static final String CAMERA_PATH = "cameraPath";

    /**
     * Request codes by which onActivityResult and onRequestPermissionsResult tell the camera,
     * gallery and permission flows apart.
     */
    private static final int REQUEST_CAMERA = 0x31;
    private static final int REQUEST_GALLERY = 0x32;
    private static final int REQUEST_CAMERA_PERMISSION = 0x33;

    private Operator operator;
    /** Where the camera is asked to write the photo. */
    private String cameraPath;

    /**
     * @param avatar true to pick a head image
     */
    public static ChooseImageDialog newInstance(boolean avatar) {
        ChooseImageDialog dialog = new ChooseImageDialog();
        Bundle args = new Bundle();
        args.putBoolean(AVATAR, avatar);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * @param cardType 1 ID card front, 2 ID card back, 3 business licence
     */
    public static ChooseImageDialog newInstance(int cardType) {
        ChooseImageDialog dialog = new ChooseImageDialog();
        Bundle args = new Bundle();
        // Only the card type is stored, so AVATAR reads false and getTitle picks the title by this
        // number; an unknown number gives the generic title.
        args.putInt(CARD_TYPE, cardType);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * The context is not used; this delegates to the standard show.
     */
    public void show(Context context, FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture target after recreation; without it takeCameraResult would see null
        // and report failure even though the photo was written.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(CAMERA_PATH);
        }
        setContentView(R.layout.dialog_choose_image);
        findViews();
    }

    @Override
    protected void findViews() {
        TextView title = findView(R.id.choose_image_title);
        title.setText(getTitle());
        findView(R.id.choose_image_camera).setOnClickListener(this);
        findView(R.id.choose_image_gallery).setOnClickListener(this);
        findView(R.id.choose_image_cancel).setOnClickListener(this);
    }

    private String getTitle() {
        Bundle args = getArguments();
        // Missing arguments also count as the head-image case, and avatar is checked before the
        // card type.
        if (args == null || args.getBoolean(AVATAR, false)) {
            return "选择头像";
        }
        switch (args.getInt(CARD_TYPE, 0)) {
            case 1:
                return "上传身份证正面照片";
            case 2:
                return "上传身份证反面照片";
            case 3:
                return "上传营业执照照片";
            default:
                return "选择图片";
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // cameraPath is still null if the camera was never opened; that null is saved and restored
        // as is.
        outState.putString(CAMERA_PATH, cameraPath);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_image_camera:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    // Asked through the fragment, so the answer comes back to this fragment's
                    // onRequestPermissionsResult, which opens the camera on a grant.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
                break;
            case R.id.choose_image_gallery:
                openGallery();
                break;
            case R.id.choose_image_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ToastUtil.show("请开启相机权限");
        }
    }

    private File newImageFile() {
        File dir = new File(getContext().getCacheDir(), "choose_image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Millisecond timestamps give each photo or copy its own file name.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private void openCamera() {
        File file = newImageFile();
        // Set before the capture starts, so the result handler knows where to look even if the
        // provider step below fails.
        cameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The authority must match the manifest's provider; the grant flags let the camera app
            // write and read the private cache file through the content URI.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (RuntimeException e) {
            // No FileProvider declared (support 28 then fails with an NPE or an
            // IllegalArgumentException): the camera hands back a small picture instead.
        }
        try {
            // Without EXTRA_OUTPUT, the camera returns only a small bitmap in the result's "data"
            // extra, which takeCameraResult saves.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("没有可用的相机");
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("没有可用的相册");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancel, the method returns with the sheet still open, so the user can try again.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            path = takeCameraResult(data);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            path = copyToFile(data.getData());
        } else {
            return;
        }
        if (path == null) {
            ToastUtil.show("图片读取失败");
            return;
        }
        // Both callbacks get the same path; without an operator, the sheet still closes.
        if (operator != null) {
            operator.onGetOrgPath(path);
            operator.onGetImage(path);
        }
        // Allows state loss, so closing does not throw if the host has already saved its state.
        dismissAllowingStateLoss();
    }

    private String takeCameraResult(Intent data) {
        if (cameraPath == null) {
            return null;
        }
        File file = new File(cameraPath);
        // A non-empty file means the camera wrote the full photo through EXTRA_OUTPUT; a missing
        // or empty one falls back to the thumbnail.
        if (file.exists() && file.length() > 0) {
            return cameraPath;
        }
        Object picture = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(picture instanceof Bitmap)) {
            return null;
        }
        OutputStream out = null;
        try {
            // The thumbnail goes to the same reserved path, at JPEG quality 95 of 100, replacing
            // any empty file there.
            out = new FileOutputStream(file);
            ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 95, out);
            return cameraPath;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Copies the picked content into a new cache file, so the Operator always gets a plain file
     * path, whatever URI the picker returned.
     */
    private String copyToFile(Uri uri) {
        File file = newImageFile();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            // openInputStream can give null for some providers; this is treated as a failure.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB at a time until read returns -1 at end of stream, writing only the bytes
            // read each time.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close errors are dropped, so they cannot replace the result already returned.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Set through setOperator and not saved with the state, so after recreation it is null unless
     * set again, and a result then only closes the sheet.
     */
    public interface Operator {
        /**
         * The local file of the chosen image, for showing it.
         */
        void onGetOrgPath(String path);

        /**
         * The same file, for uploading or cropping; called right after onGetOrgPath.
         */
        void onGetImage(String path);
    }

    public interface ShowBigOperator extends Operator {
        void onShowBigImage();
    }
}
