/*
 * Shows one web page inside a swipe-to-refresh container. It loads the address from the "url"
 * intent extra and takes the action bar title from EXTRA_TITLE. BaseWebViewClient turns the
 * refresh spinner on when a page starts and off when it finishes, and a swipe reloads the WebView.
 * A scroll callback keeps the swipe enabled only near the top of the page, and the home button
 * closes the activity.
 */
package com.mellavo.eesy.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.util.Constants;
import com.mellavo.eesylib.ui.ObservableWebView;

public class WebActivity extends FirebaseActivity {
    public SwipeRefreshLayout refreshLayout;
    public ObservableWebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_webview);
        setupActionBar(true, getIntent().getStringExtra(Constants.EXTRA_TITLE));
        // INIT
        refreshLayout = findViewById(R.id.swiperefresh);
        // The spinner is turned on before any load so it shows from the start; only
        // BaseWebViewClient.onPageFinished turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A reload fires onPageStarted and onPageFinished again, so the spinner follows
                // the reload with no extra code here.
                webView.reload();
            }
        });
        webView = (ObservableWebView)findViewById(R.id.webview);
        webView.setWebViewClient(new BaseWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int x, int y) {
                // Swipe is allowed only while the vertical scroll offset is under 50. For example,
                // y=0 enables it and y=120 disables it, so pulling down inside a scrolled page
                // scrolls the page instead of refreshing it.
                if (y < 50)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });
        String url = getIntent().getStringExtra("url");
        // A null or empty extra skips loading altogether.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public void eventOutput(Event e) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's home arrow finishes the activity; every other item goes to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class BaseWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            refreshLayout.setRefreshing(true);
        }
    }
}
