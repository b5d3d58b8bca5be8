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
 * Fragment containing a {@link WebView}, used for Instagram posts.
 */
public class InstagramFragment extends Fragment
{
    /** The {@link WebView} for this Fragment. */
    private WebView webView;
    /** The progress bar shown while a page loads. */
    private ProgressBar progressBar;
    /** The english and japanese urls for this Fragment. */
    private String instagramUrlEn = "";
    private String instagramUrlJp = "";
    /**
     * This is replaced by loadCurrentUrl with the url for the current language.
     */
    private String currentUrl = "";

    /** Creates the Fragment view. Reads the urls from the resources. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        instagramUrlEn = getString(R.string.urlinstaE);
        instagramUrlJp = getString(R.string.urlinstaJ);
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        webView = (WebView) rootView.findViewById(R.id.tabwebview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageFinished(WebView view, String url)
            {
                try
                {
                    // The page is shown only while currentTab is 0. A load that finishes on
                    // another page leaves the view hidden under the progress bar.
                    if (getMainActivity().currentTab == 0)
                    {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                catch (NullPointerException ignored) {}
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Loading about:blank ends in onPageFinished, so an error does not leave the
                // progress bar showing while this page is displayed.
                view.loadUrl("about:blank");
            }

            /** Instagram pages stay here, all others open through the main activity. */
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Only exact host matches stay here. Other subdomains and urls with no host go to
                // the main activity.
                if (Arrays.asList(new String[]{"www.instagram.com", "instagram.com"}).contains(Uri.parse(url).getHost()))
                    return false;
                getMainActivity().openWebView(url, "");
                return true;
            }
        });
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setAllowFileAccess(false);
        // currentUrl is a fragment field and survives view recreation. loadCurrentUrl, called from
        // onResume, sets it for the current language.
        if (getMainActivity().currentTab == 0)
            webView.loadUrl(currentUrl);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    activity_main getMainActivity()
    {
        return (activity_main) getActivity();
    }

    /** Goes back in the {@link WebView}. */
    public void goBack()
    {
        if (webView != null)
            webView.goBack();
    }

    /** Picks the url for the current language and loads it if this page is shown. */
    public void loadCurrentUrl()
    {
        // The catch covers a null main activity.
        try
        {
            String lang = getMainActivity().language;
            // Any language other than "English" gets the Japanese url.
            currentUrl = lang.equals("English") ? instagramUrlEn : instagramUrlJp;
            if (webView != null && getMainActivity().currentTab == 0)
            {
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                webView.loadUrl(currentUrl);
            }
        }
        catch (NullPointerException ignored) {}
    }

    /** Destroys the {@link WebView} and releases it and the {@link ProgressBar} in preparation for garbage collection. */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Once these are released, goBack and loadCurrentUrl do nothing until the view is created
        // again.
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
