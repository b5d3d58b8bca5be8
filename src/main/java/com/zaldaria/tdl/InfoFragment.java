/*
 * Shows a page of buttons that open general park information, or a loading layout when the main
 * activity's currentTab is not 0. A button click builds a url from the activity's landOrSea and
 * language fields, logs the choice through logSelectContent, and passes the url and the button's
 * label to openWebView. The feedback button instead starts activity_feedback with the language and
 * park as extras. The loading path posts refreshRunnable on the shared activity_top.statusHandler,
 * which later asks the activity to reselect its current tab, and onPause removes that pending
 * post. onResume sets the label texts in English or Japanese, and onDestroyView detaches the
 * listeners and clears the view fields.
 */
package com.zaldaria.tdl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Fragment with buttons linking to general information about the parks.
 */
public class InfoFragment extends Fragment implements View.OnClickListener
{
    /**
     * Each button is paired with the TextView whose current text becomes the title passed to
     * openWebView in onClick.
     */
    private ImageButton characterButton, accessButton, calendarButton, shopButton, infoButton, ticketButton,
            feedbackButton;
    private TextView feedbackText, ticketText, accessText, infoText, characterText, shopText, calendarText, copyrightText;
    private String tdlRestaurantUrlEn = "http://www.tokyodisneyresort.jp/en/restaurant/lists/park:tdl";
    private String tdsRestaurantUrlEn = "http://www.tokyodisneyresort.jp/en/restaurant/lists/park:tds";
    private String tdlRestaurantUrlJp = "http://www.tokyodisneyresort.jp/sp/restaurant/lists/park:tdl";
    private String tdsRestaurantUrlJp = "http://www.tokyodisneyresort.jp/sp/restaurant/lists/park:tds";
    private String currentRestaurantUrl = tdlRestaurantUrlEn;
    /**
     * Delay in milliseconds used by scheduleRefresh; it is package-visible, so other classes in
     * the package can change it before a refresh is scheduled.
     */
    int delayMillis = 500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView;
        // Only currentTab 0 inflates the information layout and sets the button and text fields. Any
        // other value shows the loading layout and retries later, leaving all those fields null.
        if (getMainActivity().currentTab == 0)
        {
            rootView = inflater.inflate(R.layout.tab_info, container, false);
            shopButton = (ImageButton) rootView.findViewById(R.id.info_shop);
            characterButton = (ImageButton) rootView.findViewById(R.id.info_char);
            calendarButton = (ImageButton) rootView.findViewById(R.id.info_calender);
            accessButton = (ImageButton) rootView.findViewById(R.id.info_access);
            ticketButton = (ImageButton) rootView.findViewById(R.id.info_ticket);
            infoButton = (ImageButton) rootView.findViewById(R.id.info_info);
            feedbackButton = (ImageButton) rootView.findViewById(R.id.info_feedback);
            feedbackText = (TextView) rootView.findViewById(R.id.info_feedbacktext);
            ticketText = (TextView) rootView.findViewById(R.id.info_ticket_text);
            accessText = (TextView) rootView.findViewById(R.id.info_access_text);
            infoText = (TextView) rootView.findViewById(R.id.info_info_text);
            characterText = (TextView) rootView.findViewById(R.id.info_char_text);
            shopText = (TextView) rootView.findViewById(R.id.info_shop_text);
            calendarText = (TextView) rootView.findViewById(R.id.info_calender_text);
            // All seven buttons share this fragment as their listener, and onClick tells them
            // apart by view id.
            shopButton.setOnClickListener(this);
            characterButton.setOnClickListener(this);
            calendarButton.setOnClickListener(this);
            accessButton.setOnClickListener(this);
            ticketButton.setOnClickListener(this);
            infoButton.setOnClickListener(this);
            feedbackButton.setOnClickListener(this);

            copyrightText = (TextView) rootView.findViewById(R.id.info_text);
            copyrightText.setText(getString(R.string.copyrightE));
        }
        else
        {
            rootView = inflater.inflate(R.layout.tab_loading, container, false);
            scheduleRefresh();
        }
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

    public void scheduleRefresh()
    {
        // This posts on the shared static handler. After delayMillis (500 ms) the runnable calls
        // selectPage with the currentTab current at that time.
        activity_top.statusHandler.postDelayed(refreshRunnable, delayMillis);
    }

    /** Reselects the current tab once the delay has passed. */
    Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Removing itself also drops any other queued posts of this runnable, so several
            // scheduleRefresh calls made before it ran end in a single selectPage call.
            activity_top.statusHandler.removeCallbacks(this);
            try
            {
                // Once the fragment is detached, getActivity returns null and the resulting
                // NullPointerException is caught, so the refresh is simply dropped.
                getMainActivity().selectPage(getMainActivity().currentTab);
            }
            catch (NullPointerException ignored) {}
        }
    };

    /**
     * Callers must use this only while the information layout is shown, because feedbackText is
     * null under the loading layout.
     */
    void setFeedbackText(String text)
    {
        feedbackText.setText(text);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removing the pending post keeps refreshRunnable from calling selectPage after this
        // fragment has left the foreground.
        activity_top.statusHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Under the loading layout the first button is null, so the first call throws and the
        // catch skips the remaining lines; those fields were never assigned in that case.
        try
        {
            characterButton.setOnClickListener(null);
            characterButton = null;
            accessButton.setOnClickListener(null);
            accessButton = null;
            calendarButton.setOnClickListener(null);
            calendarButton = null;
            shopButton.setOnClickListener(null);
            shopButton = null;
            infoButton.setOnClickListener(null);
            infoButton = null;
            ticketButton.setOnClickListener(null);
            ticketButton = null;
            feedbackButton.setOnClickListener(null);
            feedbackButton = null;
            feedbackText = null;
            ticketText = null;
            infoText = null;
            accessText = null;
            characterText = null;
            shopText = null;
            calendarText = null;
            copyrightText = null;
        }
        catch (NullPointerException ignored) {}
    }

    @Override
    public void onClick(View view)
    {
        String shopUrl;
        String charUrl;
        String ticketUrl;
        String accessUrl;
        String infoUrl;
        String calendarUrl;
        // Park and language are read on every click, so a change in the activity takes effect
        // without recreating this fragment. Any landOrSea value other than "land" selects the sea
        // urls, and any language other than "English" selects the Japanese ones.
        String land = getMainActivity().landOrSea;
        String lang = getMainActivity().language;
        if (land.equals("land"))
        {
            if (lang.equals("English"))
            {
                charUrl = "http://www.tokyodisneyresort.jp/en/greeting/lists/park:tdl";
                shopUrl = "http://www.tokyodisneyresort.jp/en/shop/lists/park:tdl";
            }
            else
            {
                charUrl = "http://www.tokyodisneyresort.jp/tdl/greeting.html";
                shopUrl = "http://www.tokyodisneyresort.jp/tdl/shop.html";
            }
        }
        else
        {
            if (lang.equals("English"))
            {
                charUrl = "http://www.tokyodisneyresort.jp/en/greeting/lists/park:tds";
                shopUrl = "http://www.tokyodisneyresort.jp/en/shop/lists/park:tds";
            }
            else
            {
                charUrl = "http://www.tokyodisneyresort.jp/tds/greeting.html";
                shopUrl = "http://www.tokyodisneyresort.jp/tds/shop.html";
            }
        }
        // Ticket, access, guide and calendar urls depend only on the language, not on the park.
        if (lang.equals("English"))
        {
            ticketUrl = "http://www.tokyodisneyresort.jp/en/ticket/";
            accessUrl = "http://www.tokyodisneyresort.jp/en/access/";
            infoUrl = "http://www.tokyodisneyresort.jp/en/guide/";
            calendarUrl = "http://info.tokyodisneyresort.jp/en/calendar/";
        }
        else
        {
            ticketUrl = "http://www.tokyodisneyresort.jp/ticket/";
            accessUrl = "http://www.tokyodisneyresort.jp/access/";
            infoUrl = "http://www.tokyodisneyresort.jp/guide/";
            calendarUrl = "http://info.tokyodisneyresort.jp/calendar/";
        }
        // Buttons are matched by id, and each branch returns after opening its page, so at most
        // one branch runs. For example, a shop click with "land" and "English" opens the park:tdl
        // shop list titled with shopText's label.
        if (view.getId() == shopButton.getId())
        {
            getMainActivity().logSelectContent("tdl_info_action_shop","TDL Page View - Information Page - Shops Button","no");
            // Concatenating with an empty string turns the label's CharSequence into a String for
            // openWebView.
            getMainActivity().openWebView(shopUrl, shopText.getText() + "");
            return;
        }
        if (view.getId() == characterButton.getId())
        {
            getMainActivity().logSelectContent("tdl_info_action_character","TDL Page View - Information Page - Character Button","no");
            getMainActivity().openWebView(charUrl, characterText.getText() + "");
            return;
        }
        if (view.getId() == calendarButton.getId())
        {
            getMainActivity().logSelectContent("tdl_info_action_calender","TDL Page View - Information Page - Calender Button","no");
            getMainActivity().openWebView(calendarUrl, calendarText.getText() + "");
            return;
        }
        if (view.getId() == accessButton.getId())
        {
            getMainActivity().logSelectContent("tdl_info_action_access","TDL Page View - Information Page - Access Button","no");
            getMainActivity().openWebView(accessUrl, accessText.getText() + "");
            return;
        }
        if (view.getId() == ticketButton.getId())
        {
            getMainActivity().logSelectContent("tdl_info_action_ticket","TDL Page View - Information Page - Ticket Button","no");
            getMainActivity().openWebView(ticketUrl, ticketText.getText() + "");
            return;
        }
        if (view.getId() == infoButton.getId())
        {
            // Unlike the other branches, this one opens the page before logging; both calls still
            // happen for the click.
            getMainActivity().openWebView(infoUrl, infoText.getText() + "");
            getMainActivity().logSelectContent("tdl_info_action_info","TDL Page View - Information Page - Info Button","no");
            return;
        }
        if (view.getId() == feedbackButton.getId())
        {
            // The feedback screen receives the same language and park values read above, under the
            // keys currentLanguage and landOrSea.
            Intent i = new Intent(getMainActivity(), activity_feedback.class);
            i.putExtra("currentLanguage", lang);
            i.putExtra("landOrSea", land);
            startActivity(i);
            getMainActivity().logSelectContent("tdl_info_action_feedback","TDL Page View - Information Page - Feedback Button","no");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Labels are set only for the information layout, using the same currentTab check as
        // onCreateView.
        if (getMainActivity().currentTab == 0)
        {
            // Labels are reapplied on every resume, so a language change made while this fragment
            // was paused shows on return; any value other than "English" gives the Japanese
            // strings.
            if (getMainActivity().language.equals("English"))
            {
                feedbackText.setText(getString(R.string.feedbackTitleE));
                ticketText.setText(R.string.info_ticket_text_e);
                accessText.setText(R.string.info_access_text_e);
                infoText.setText(R.string.info_info_text_e);
                characterText.setText(R.string.info_char_text_e);
                shopText.setText(R.string.info_shop_text_e);
                calendarText.setText(R.string.info_calender_text_e);
            }
            else
            {
                feedbackText.setText(getString(R.string.feedbackTitleJ));
                ticketText.setText(R.string.info_ticket_text_j);
                accessText.setText(R.string.info_access_text_j);
                infoText.setText(R.string.info_info_text_j);
                characterText.setText(R.string.info_char_text_j);
                shopText.setText(R.string.info_shop_text_j);
                calendarText.setText(R.string.info_calender_text_j);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

}
