/*
 * Shows a fixed web page in a WebView with a progress bar, as a single fragment handed out by
 * getInstance. onCreateView inflates the layout and finds both views. initData then sets up the
 * WebView with JavaScript, network images, app cache and overview mode, starts loading the
 * constant address and attaches the two clients. Links open in the same WebView, and a load error
 * hides it. The bar shows while loading and hides at 100. onDestroyView stops and destroys the
 * WebView.
 */
package com.sydefen.babyinpalm.main.fragment.yuerpage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sydefen.babyinpalm.R;

public class ArticleFragment extends Fragment {

    private WebView article_webview;
    private ProgressBar article_progressBar;
    private static ArticleFragment fragment;
    /**
     * Loaded each time a view is created; also written into the saved state under "url".
     */
    private static final String url = "http://jiaoyu.juesheng.com/?channel=26&identity=1,3&grade=1,2,3&province=8&track_code=zhangtongbaobao";

    public static ArticleFragment getInstance() {
        if (fragment == null) {
            fragment = new ArticleFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_layout, null);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        article_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported error hides the whole WebView; it stays hidden until onCreateView
                // inflates a new one.
                article_webview.setVisibility(View.GONE);
            }
        });
        article_webview.getSettings().setJavaScriptEnabled(true);
        article_webview.getSettings().setBlockNetworkImage(false);
        article_webview.getSettings().setAppCacheEnabled(true);
        article_webview.getSettings().setLoadWithOverviewMode(true);
        article_webview.loadUrl(url);
        article_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shows the bar again for a new load, for example after a link click, if an
                // earlier load had hidden it at 100.
                if (article_progressBar.getVisibility() == View.INVISIBLE)
                    article_progressBar.setVisibility(View.VISIBLE);
                // 设置进度值
                article_progressBar.setProgress(newProgress);
                // Example: progress 40 leaves the bar visible at 40; progress 100 sets it to 100
                // and then hides it.
                if (article_progressBar.getProgress() == 100 && article_progressBar.getVisibility() == View.VISIBLE)
                    article_progressBar.setVisibility(View.INVISIBLE);

            }
        });
    }

    private void initView(View view) {
        article_progressBar = (ProgressBar) view.findViewById(R.id.article_progressBar);
        article_webview = (WebView) view.findViewById(R.id.article_webview);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field outlives the view in this singleton, so after destroy it still points at the
        // destroyed WebView until the next onCreateView finds a new one.
        if (article_webview != null) {
            article_webview.stopLoading();
            article_webview.destroy();
        }
    }

}
