/*
 * Shows a web page from the url extra in a WebView with back, forward and reload controls.
 * updateNavButtons reads the WebView's history and progress to enable the arrows and to switch the
 * reload button between reload and stop icons. It runs after each button click and on every
 * progress change. The chrome client also drives the loading indicator and copies the page title
 * into the toolbar, and the web view client keeps http and https navigation inside this WebView.
 */
package com.sollelia.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

@SuppressLint("SetJavaScriptEnabled")
public class MyChrome extends baseActivityWithTitlebar implements View.OnClickListener{
    WebView webView;
    Button backButton, forwardButton, reloadButton;

    private void updateNavButtons() {
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
        // Progress 100 means loading is done, so the button offers reload; below that it offers
        // stop.
        if (webView.getProgress() == 100)
            reloadButton.setBackgroundResource(R.drawable.reload);
        else
            reloadButton.setBackgroundResource(R.drawable.stop);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton)
            webView.goBack();
        else if (view == forwardButton)
            webView.goForward();
        else if (view == reloadButton) {
            // The same button stops a load in progress and reloads a finished page.
            if (webView.getProgress() == 100)
                webView.reload();
            else
                webView.stopLoading();
        }
        updateNavButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychrome);
        initTitleBar();
        toolbar.setTitle(R.string.smk00015);

        backButton = (Button) findViewById(R.id.button_back);
        forwardButton = (Button) findViewById(R.id.button_forward);
        reloadButton = (Button) findViewById(R.id.button_reload);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        // The toolbarhidden extra hides the toolbar and defaults to false.
        boolean toolbarHidden = getIntent().getBooleanExtra("toolbarhidden", false);
        if (toolbarHidden)
            findViewById(com.luck.picture.lib.R.id.toolbar).setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webview_chrome);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        updateNavButtons();

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                updateNavButtons();
                // Below 100 the loading indicator shows; at 100 it is dismissed.
                if (progress < 100) {
                    showLoading();
                    reloadButton.setBackgroundResource(R.drawable.stop);
                }
                if (progress == 100) {
                    dismissProgress();
                    reloadButton.setBackgroundResource(R.drawable.reload);
                }
            }
            public void onReceivedTitle(WebView view, String title){
                toolbar.setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
        // The scheme check is case-insensitive and needs more than four characters, so both http
        // and https links load in place while any other scheme is dropped.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("DefaultLocale")
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Only http(s) links are loaded in place; everything else is ignored
                if (url.length() > 4 && url.substring(0, 4).toLowerCase().equals("http"))
                    view.loadUrl(url);
                // Returning true for every URL stops the WebView from handing the link elsewhere;
                // loading happens only through the call above.
                return true;
            }
        });
    }
}
