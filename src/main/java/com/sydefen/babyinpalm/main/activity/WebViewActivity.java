/*
 * Opens the page named by the "url" extra in a WebView with JavaScript on. The page sits under a
 * header that shows the "title" extra, and the header's back view closes the screen.
 */
package com.sydefen.babyinpalm.main.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;

/**
 * Shows a web page (an article or a notice) under a title; extras "title" and "url".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        UsualHeaderLayout header = (UsualHeaderLayout) findViewById(R.id.header);
        header.setTitle(getIntent().getStringExtra("title"));
        // The header's second action view is hidden, since this screen offers no action besides
        // going back.
        header.getEdit2View().setVisibility(View.GONE);
        header.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link taps inside this WebView; without a client, links would
        // be handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
