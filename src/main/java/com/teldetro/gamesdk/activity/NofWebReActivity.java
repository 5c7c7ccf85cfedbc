package com.teldetro.gamesdk.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldetro.gamesdk.NofPlatform;
import com.teldetro.gamesdk.statistics.util.ToastUtils;

/**
 * H5 pay page. Extras: "pay_url" (the page) and "bg" ("wei" or "alipay", the title). weixin:// and
 * alipays:// links go to the pay app; the activity finishes when the user comes back from it or
 * presses back, and the caller then asks the server for the order status.
 */
public class NofWebReActivity extends Activity {

    private boolean mLeftToPayApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(NofPlatform.getInstance().getScreenOrientation());
        setTitle("wei".equals(getIntent().getStringExtra("bg")) ? "微信支付" : "支付宝支付");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        mLeftToPayApp = true;
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.toastShow(NofWebReActivity.this, "未安装支付应用");
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("pay_url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLeftToPayApp) {
            finish();
        }
    }
}
