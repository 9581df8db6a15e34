/*
 * About and contact screen: it shows the installed app version and offers four rows, for calling
 * support, the service agreement, an upgrade check and device installation help. A single onClick
 * switch handles every row. The agreement and the install help open in WebViewFragment, and
 * Beta.checkUpgrade handles the upgrade check. The install-help row is hidden for agent stores.
 */
package com.bravivan.yicloudstore.user.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.web.WebViewFragment;

public class ContactUsFragment extends BaseNotifyFragment implements View.OnClickListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact_us);
        findViews();
    }

    @Override
    protected void findViews() {
        TextView versionNameTextView = findViewById(R.id.version_name);
        // The version is prefixed with "V". If the package lookup fails, getVersionName returns
        // "", so the label reads just "V".
        String versionName = "V" + getVersionName();
        versionNameTextView.setText(versionName);

        LinearLayout distLayout = findView(R.id.device_install_dist);

        findViewById(R.id.contact_phone_layout).setOnClickListener(this);
        findViewById(R.id.service_agreement_layout).setOnClickListener(this);
        findViewById(R.id.version_upgrade_layout).setOnClickListener(this);
        distLayout.setOnClickListener(this);

        // Visibility depends on the current store, so AppUser.getUser().getStore() must already be
        // set when this screen opens.
        distLayout.setVisibility(AppUser.getUser().getStore().isAgent()?View.GONE:View.VISIBLE);
    }

    /**
     * 获取版本号名称
     *
     * @return 当前应用的版本号
     */
    private String getVersionName() {
        PackageManager packageManager = getContext().getPackageManager();
        String versionName = "";
        try {
            // Looks up this app's own package with flags 0, which is enough to read versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_phone_layout:
                final String phone = "4000000000";
                // The dialog shows the number as its text, with cancel and call labels. Dialing
                // happens in clickNegativeButton, and clickPositiveButton does nothing. phone is
                // final so the anonymous callback can read it.
                TwoButtonDialog dialog = TwoButtonDialog.newInstance(phone, "取消", "呼叫",
                        0);
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {

                    }

                    @Override
                    public void clickNegativeButton() {
                        Utils.call(getContext(), phone);
                    }
                });
                // Shown with a null tag, so the dialog cannot be found by tag later.
                dialog.show(getFragmentManager(), null);
                break;
            case R.id.service_agreement_layout:
                WebViewFragment.openUrl(getContext(), "示例商城服务协议", "http://docs-site.example/desc/yun-serviceAgreement.html ");
                break;
            case R.id.version_upgrade_layout:
                Beta.checkUpgrade();
                break;
            case R.id.device_install_dist:
                WebViewFragment.openUrl(getContext(), "设备安装说明", "http://help-pages" +
                        ".example/component/app/installInstructions.html");
                break;
        }
    }
}
