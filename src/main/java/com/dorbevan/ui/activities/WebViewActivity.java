package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbevan.R;

/**
 * Shows one web page (the "url" extra) under the toolbar, titled with the EXTRA_TITLE extra.
 * Started through {@link DorbevanIntentFactory#webViewIntent}.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);

        final Intent intent = getIntent();
        setTitle(intent.getStringExtra("com.dorbevan.EXTRA_TITLE"));

        final WebView webView = (WebView) findViewById(R.id.web_view_page);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public String getPageName() {
        return "do_not_track";
    }
}
