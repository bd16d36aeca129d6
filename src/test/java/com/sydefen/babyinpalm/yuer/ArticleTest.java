/*
 * Checks the article tab of the parenting page. Its WebView first loads a fixed knowledge-site
 * address, and its progress bar follows the chrome client's progress, hiding at 100. Link clicks
 * are loaded inside the same WebView, and a load error hides the WebView. The test calls the
 * clients captured by the WebView's shadow directly instead of loading real pages, and settles the
 * shared Backend after each test.
 */
package com.sydefen.babyinpalm.yuer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.sydefen.babyinpalm.Backend;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.main.fragment.YuerPageFragment;
import com.sydefen.babyinpalm.main.fragment.yuerpage.fragment.ArticleFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * The address the tab must load first, compared as one whole string, query parameters
     * included.
     */
    private static final String PAGE = "http://jiaoyu.juesheng.com/?channel=26&identity=1,3&grade=1,2,3&province=8&track_code=zhangtongbaobao";

    @After
    public void settle() throws Exception {
        Backend.settle();
    }

    @Test
    public void theArticlePageShowsTheKnowledgeSiteAndKeepsItsLinksInside() {
        // Opens the main screen and moves the parenting page to tab index 2, where
        // ArticleFragment's view is then looked up.
        Parenting.main();
        Parenting.tab(YuerPageFragment.getInstance(), 2);
        View page = ArticleFragment.getInstance().getView();
        WebView web = (WebView) page.findViewById(R.id.article_webview);
        ProgressBar bar = (ProgressBar) page.findViewById(R.id.article_progressBar);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        String link = "http://jiaoyu.juesheng.com/article/12.html";
        // A true result means the client handled the link itself, by loading it into this same
        // view, as the next assert shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10); // the next page: the bar comes back
        assertEquals(View.VISIBLE, bar.getVisibility());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; on this error the client hides the whole WebView
        // with GONE, not just the bar.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", link);
        assertEquals(View.GONE, web.getVisibility());
    }
}
