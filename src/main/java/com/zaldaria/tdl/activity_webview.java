/*
 * Shows a web page in a WebView that is built in code and added to a container. The toolbar takes
 * its title and colour from the launching intent's "title" and "color" extras. The page in url
 * first loads in onResume through reloadPage, and a progress bar stays up until onPageFinished
 * reveals the WebView. Links to three listed hosts stay inside and update url; any other link
 * opens in an external app. onPause sets paused, which makes the back arrow also start
 * activity_top, and onDestroy tears down the WebView and ends the process.
 */
package com.zaldaria.tdl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Arrays;

public class activity_webview extends AppCompatActivity {

    private WebView webView;
    private RelativeLayout webContainer;
    private ProgressBar progressBar;
    private boolean paused = false;
    /**
     * The page reloadPage loads. It comes first from the "url" extra and is then replaced by each
     * allowed link followed.
     */
    private String url = "";

    /**
     * Hands the link to whichever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException when no app does.
     */
    public static void openExternally(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Hides the WebView and shows the progress bar until onPageFinished swaps them back. It does
     * nothing while webView is null, as happens on a recreated instance.
     */
    public void reloadPage() {

        try {
            if (webView != null) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                webView.loadUrl(url);
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity does not rebuild the page. It opens activity_top and closes, so url
        // comes from the launching intent or from a link followed here.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, activity_top.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_webview);

            Toolbar toolbar = (Toolbar) findViewById(R.id.main_menu_web);
            setSupportActionBar(toolbar);

            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removed so that a second tap cannot run finish or start activity_top twice.
                    toolbar.setNavigationOnClickListener(null);

                    // Once the activity has been paused, leaving also starts activity_top before
                    // this one finishes.
                    if (paused || url == null) {
                        Intent intent = new Intent(activity_webview.this, activity_top.class);
                        startActivity(intent);
                    }
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            Bundle data = getIntent().getExtras();

            // The intent must carry extras, and "color" must be a string Color.parseColor accepts,
            // or onCreate throws.
            url = data.getString("url");
            String title = data.getString("title");

            toolbar.setBackgroundColor(Color.parseColor(data.getString("color")));

            toolbar.setTitle(title);

            toolbar.setNavigationIcon(R.drawable.arrow_back);

            webContainer = (RelativeLayout) findViewById(R.id.full_webview_l);
            webView = new WebView(getApplicationContext());
            webContainer.addView(webView);

            progressBar = (ProgressBar) findViewById(R.id.full_progress);

            webView.setVisibility(View.INVISIBLE);

            // Needed because onDestroy pauses JavaScript timers for every WebView in the process.
            webView.resumeTimers();

            WebSettings webSettings = webView.getSettings();

            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {

                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);

                    } catch (NullPointerException ignored) {
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Replaces the error page with a blank one; onPageFinished still fires for it,
                    // which hides the progress bar.
                    view.loadUrl("about:blank");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Hosts must match one listed name exactly. For example, a different subdomain
                    // of a listed host is opened externally.
                    if (Arrays.asList("www.tokyodisneyresort.jp", "tokyodisneyresort.jp",
                            "info.tokyodisneyresort.jp").contains(Uri.parse(url).getHost())) {
                        // Allowed hosts load inside this WebView, and reloadPage reloads them
                        activity_webview.this.url = url;
                        return false;
                    }

                    activity_webview.openExternally(activity_webview.this, url);
                    return true;
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            // Pauses JavaScript timers for all WebViews in the process
            webView.pauseTimers();
            webView.destroy();
            webContainer.removeAllViews();
            webView = null;
            progressBar = null;
            // Ends the whole app process once the WebView has been cleaned up.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        // Runs on first start and on every return.
        super.onResume();
        // The first page load also happens here, since onCreate never calls loadUrl. A return
        // reloads the page last opened here.
        reloadPage();
    }

}
