/*
 * Reads the url argument in onCreate, loads it as a link or as raw HTML, and looks at each
 * navigation for the payment-success marker. The WebViewClient checks links both before loading
 * and when a page starts; checkPaid sets the result and finishes the host activity on a match. The
 * chrome client drives the progress bar, and the back key goes to page history through the
 * ContainerActivity listener. onDestroy stops and destroys the WebView.
 */
package com.bravivan.yicloudstore.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.OnKeyDownListener;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.RequestUtil;

/**
 * Shows a web page (argument "url") in ContainerActivity. Opened for a result (request 18), it
 * finishes with result 19 as soon as the page reports a finished H5 payment: a loaded URL that
 * contains "pay_success" or "paySuccess".
 */
public class WebViewFragment extends BaseNotifyFragment {

    /**
     * Passed to jumpForResult; the calling fragment gets its answer under request code 18.
     */
    private static final int REQUEST_CODE = 18;
    private static final int RESULT_PAID = 19;

    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Started without a result, so a finished payment here only closes the screen.
     */
    public static void openUrl(Context context, String title, String url) {
        JumpUtil.jump(context, WebViewFragment.class.getName(), title, args(url));
    }

    public static void openUrl(Fragment fragment, String title, String url) {
        JumpUtil.jumpForResult(fragment, WebViewFragment.class.getName(), title, args(url), REQUEST_CODE);
    }

    private static Bundle args(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing argument becomes an empty string, which initViews loads as empty HTML;
        // trimming lets leading spaces still match "http".
        url = bundle == null || bundle.getString("url") == null ? "" : bundle.getString("url").trim();
        // The layout must be set before findViews, and the views found before initViews and
        // registerViews use them.
        setContentView(R.layout.fragment_web_view);
        findViews();
        initViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        webView = findView(R.id.web_view);
        progressBar = findView(R.id.web_progress);
    }

    @Override
    protected void initViews() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // "https" also matches "http"; text such as "<p>Hi</p>" matches neither and is shown as a
        // page.
        if (url.startsWith("http") || url.startsWith("file:")) {
            webView.loadUrl(RequestUtil.route(url));
        } else {
            // Not a link: the text itself is the page (HTML).
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void registerViews() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // True when the screen is closing, so the WebView does not go on to load the
                // success page; otherwise the WebView loads the link itself.
                return checkPaid(link);
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                // Also checked here because shouldOverrideUrlLoading is not called for the page
                // the app loads itself with loadUrl.
                checkPaid(link);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new load starts.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            // Back goes back in the page history first.
            activity.setOnKeyDownListener(new OnKeyDownListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    // False leaves back to the activity, which closes the screen once there is no
                    // page history left.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Finishes with RESULT_PAID when link is the payment-success page; true when it did.
     */
    private boolean checkPaid(String link) {
        FragmentActivity activity = getActivity();
        // Both callbacks can see the same link; once the activity is finishing, later calls return
        // false, so the result is set and finish called once.
        if (link == null || activity == null || activity.isFinishing()) {
            return false;
        }
        if (link.contains("pay_success") || link.contains("paySuccess")) {
            activity.setResult(RESULT_PAID);
            activity.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops any load, then releases the WebView along with the fragment.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
