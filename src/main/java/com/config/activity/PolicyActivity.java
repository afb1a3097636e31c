/*
 * Shows the bundled privacy policy page in a WebView under a toolbar whose back icon finishes the
 * activity.
 */
package com.config.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;

public class PolicyActivity extends BaseActivity {

    private WebView mWebView;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("隐私政策");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        mWebView = findViewById(R.id.webview);
        // Loads policy.html from the app's packaged assets rather than from a remote server.
        mWebView.loadUrl("file:android_asset/policy.html");
    }

}
