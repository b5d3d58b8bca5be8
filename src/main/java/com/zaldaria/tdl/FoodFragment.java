package com.zaldaria.tdl;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Arrays;

/**
 * Fragment containing a {@link WebView}, used for Dining links.
 */
public class FoodFragment extends Fragment
{
    /** The {@link WebView}. */
    private WebView webView;
    /** The progress bar shown while a page loads. */
    private ProgressBar progressBar;
    /** The land english url for this Fragment. */
    private String foodLandUrlEn = "";
    /** The sea english url for this Fragment. */
    private String foodSeaUrlEn = "";
    /** The land japanese url for this Fragment. */
    private String foodLandUrlJp = "";
    /** The sea japanese url for this Fragment. */
    private String foodSeaUrlJp = "";
    /** The url that is currently loaded in the {@link WebView}. */
    private String currentUrl = foodLandUrlEn;

    /** Creates the Fragment view. Reads the urls from the resources. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        foodLandUrlEn = getString(R.string.urlfoodLE);
        foodLandUrlJp = getString(R.string.urlfoodLJ);
        foodSeaUrlEn = getString(R.string.urlfoodSE);
        foodSeaUrlJp = getString(R.string.urlfoodSJ);
        // The field initializer copied foodLandUrlEn while it was still the empty string, so
        // currentUrl is set again only after the resource urls have been read.
        currentUrl = foodLandUrlEn;
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        webView = (WebView) rootView.findViewById(R.id.tabwebview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // The page stays hidden behind the progress bar until onPageFinished.
        webView.setVisibility(View.INVISIBLE);
        // resumeTimers acts on every WebView in the process, not only this one.
        webView.resumeTimers();
        WebSettings webSetting = webView.getSettings();
        webSetting.setBuiltInZoomControls(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // progressBar is null after onDestroyView, and the exception is ignored.
                try
                {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                catch (NullPointerException ignored) {}
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Loading about:blank ends in onPageFinished, which hides the progress bar and
                // shows the blank page instead of leaving the view invisible.
                view.loadUrl("about:blank");
            }

            /** Pages of the resort's own hosts stay here, all others open through the main activity. */
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Hosts are compared with equals against these exact strings, so other subdomains
                // leave this view. A url without a host yields null, which is not in the list, so
                // it goes to the main activity.
                if (Arrays.asList(new String[]{"www.tokyodisneyresort.jp", "tokyodisneyresort.jp",
                        "info.tokyodisneyresort.jp"}).contains(Uri.parse(url).getHost()))
                    return false;
                getMainActivity().openWebView(url, "");
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /** Goes back in the {@link WebView}. */
    public void goBack()
    {
        if (webView != null)
            webView.goBack();
    }

    activity_main getMainActivity()
    {
        // Returns null while the fragment is detached. The host activity must be activity_main.
        return (activity_main) getActivity();
    }

    /** Picks the url for the current language and park and loads it if this page is shown. */
    public void loadCurrentUrl()
    {
        // The catch covers a null main activity.
        try
        {
            if (getMainActivity() != null)
            {
                String lang = getMainActivity().language;
                String place = getMainActivity().landOrSea;
                // Any language other than "English" gets the Japanese url, and any place other
                // than "sea" gets the land url.
                if (lang.equals("English"))
                    currentUrl = place.equals("sea") ? foodSeaUrlEn : foodLandUrlEn;
                else
                    currentUrl = place.equals("sea") ? foodSeaUrlJp : foodLandUrlJp;
                if (webView != null)
                {
                    // The url is loaded only while currentTab is 4. Otherwise currentUrl is just
                    // stored and is loaded on a later call, such as from onResume.
                    if (getMainActivity().currentTab == 4)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        webView.loadUrl(currentUrl);
                    }
                }
            }
        }
        catch (NullPointerException ignored) {}
    }

    /** Blanks, clears and destroys the {@link WebView} and releases it and the {@link ProgressBar}. */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        webView.loadUrl("about:blank");
        webView.clearHistory();
        // clearCache(true) also deletes disk files, and that cache is shared by all WebViews of
        // the app.
        webView.clearCache(true);
        webView.destroy();
        webView = null;
        progressBar = null;
    }

    /** Loads the current url to make sure that the right language is displayed. */
    @Override
    public void onResume()
    {
        super.onResume();
        loadCurrentUrl();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
