/*
 * Shows a QR code for the store's share link and lets the user save the screen as an image.
 * onCreate binds and sizes the ImageView before createCode encodes a link carrying the current
 * time, a resType of 2 and the store id, with 500 as the size argument. The toolbar button checks
 * both storage permissions and then either saves or requests them. Saving captures the whole
 * window, not only the code.
 */
package com.bravivan.yicloudstore.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.WriterException;
import com.bravivan.common.util.ScreenUtil;
import com.bravivan.common.zxing.encoding.EncodingHandler;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.PermissionUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;

import java.io.File;
import java.io.FileOutputStream;

import pub.devrel.easypermissions.EasyPermissions;

public class CommissionCodeFragment extends BaseNotifyFragment {
    private ImageView codeImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_code);
        // findViews must run first, because createCode writes into codeImage.
        findViews();
        createCode();
    }
    private void createCode(){
        try {
            Bitmap codeBitmap= EncodingHandler.createQRCode(String.format("http://share.example/share.html?timeStamp=%s&resType=%s&storeId=%s",
                    DateUtils.getTimeMills(), 2, AppUser.getUser().getStoreId()),500);
            codeImage.setImageBitmap(codeBitmap);

        } catch (WriterException e) {
            // An encoding failure only logs the stack trace and leaves the image empty.
            e.printStackTrace();
        }

    }
    @Override
    protected void findViews() {
        codeImage=findViewById(R.id.code_image);
        // Both sides use a third of the screen height, so the view stays square and centered; a
        // 1920-pixel height gives 640 by 640.
        int w = ScreenUtil.getScreenHeight()/3 ;
        int h = ScreenUtil.getScreenHeight()/3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        codeImage.setLayoutParams(params);
        addTextButton("保存图片", getResources().getColor(R.color.color_333333), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both permissions must already be granted for this tap to save. Otherwise this
                // tap only requests them.
                if(EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && EasyPermissions.hasPermissions(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    screenShot();
                }else {
                    PermissionUtils.requestPermission(CommissionCodeFragment.this,"手机存储",getResources().getString(R.string.permission_phone), Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                }

            }
        });
    }
    private void screenShot(){
        ContainerActivity containerActivity=getContainerActivity();
        if(containerActivity!=null) {
            // Reads the window's decor view through its drawing cache, so everything visible on
            // screen goes into the file.
            View dView = containerActivity.getWindow().getDecorView();
            dView.setDrawingCacheEnabled(true);
            dView.buildDrawingCache();
            Bitmap bmp = dView.getDrawingCache();
            if (bmp != null) {
                try {
                    // 获取内置SD卡路径
                    String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                    // 图片文件路径
                    String filePath = sdCardPath + File.separator + "二维码邀请.png";
                    // The name is fixed, so each save overwrites the previous file.
                    File file = new File(filePath);
                    FileOutputStream os = new FileOutputStream(file);
                    try {
                        bmp.compress(Bitmap.CompressFormat.PNG, 90, os);
                        os.flush();
                    } finally {
                        // Closing in finally releases the stream even when compress or flush
                        // throws; the outer catch then shows the failure toast.
                        os.close();
                    }
                    // The media scanner broadcast lets gallery apps index the new file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    containerActivity.sendBroadcast(intent);
                    ToastUtil.show("保存成功!");
                } catch (Exception e) {
                    ToastUtil.show("保存失败!");
                    e.printStackTrace();
                }
            }
        }else {
            ToastUtil.show("保存失败!");
        }
    }
}
