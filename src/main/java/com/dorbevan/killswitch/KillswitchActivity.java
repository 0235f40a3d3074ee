package com.dorbevan.killswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbevan.R;

/**
 * Shown instead of the app when the remote settings carry a kill-switch url: it only displays
 * that page ("url" extra, titled with EXTRA_TITLE). LauncherActivity has finished, so leaving this
 * screen leaves the app.
 */
public class KillswitchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.killswitch_activity);

        final Intent intent = getIntent();
        setTitle(intent.getStringExtra("com.dorbevan.EXTRA_TITLE"));

        final WebView webView = (WebView) findViewById(R.id.killswitch_web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
