/*
 * Shows a top menu with opening hours and a live status for the land and sea parks, and routes to
 * the park screen, a language picker and external links. It starts service_main and polls that
 * class's static isRunning flag and serviceData string from two self-reposting runnables.
 * loadSchedule pulls four HH:MM times from the JSON in serviceData, and updateDisplay turns them
 * into hours text and open, closed or countdown labels. formatStatus sets secondlyUpdate, which
 * decides whether clockRunnable repeats every second or every two minutes. The language and two
 * on/off switches live in small private files read by loadLanguagePref, and onResume restarts the
 * runnable chains that onPause removes.
 */
package com.zaldaria.tdl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class activity_top extends AppCompatActivity {

    //Views
    private TextView tdlHoursView;
    private TextView tdsHoursView;
    private TextView tdlStatusView;
    private TextView tdsStatusView;
    private TextView tdlNameView;
    private TextView tdsNameView;
    private ImageView seasonTdlImage;
    private ImageView seasonTdsImage;
    private View emiterTopLeft;
    private View emiterTopRight;

    //Handlers
    static final Handler statusHandler = new Handler();
    /**
     * The three handlers are static and shared across instances, but each schedules this
     * instance's own runnable objects, so removeCallbacks in onPause and onDestroy cancels only
     * those.
     */
    static final Handler clockHandler = new Handler();
    static final Handler countdownHandler = new Handler();
    /**
     * Delay in ms between serviceWatcher runs once the service has stopped: 60000 (one minute) by
     * default, or 43,200,000 (12 h) after a launch with tdlstarted=true. Because it is static, the
     * raised value carries over to later instances in the same process.
     */
    private static int refreshInterval = 60000;

    /**
     * Seconds value last shown in a countdown; 61 means none has been shown yet, because real
     * values lie in 0–59.
     */
    private long lastMinute = 61;
    /**
     * Opening and closing times as "HH:MM" strings, filled by loadSchedule and empty until then.
     */
    String openLandTime = "";
    String closeLandTime = "";
    String openSeaTime = "";
    String closeSeaTime = "";
    /**
     * The part of serviceData before the first "%%%".
     */
    String scheduleJson = "";

    //Prefs/Switches;
    Boolean paused = false;
    Boolean dataLoaded = false;
    Boolean serviceStopped = false;
    /**
     * Set when instance state is saved and read back on restore; the park buttons use it to choose
     * between reordering an existing activity_main and starting a new one.
     */
    Boolean stopped = false;
    /**
     * setLanguage stores only "English" or "Japanese" here, but loadLanguagePref returns the
     * trimmed file text as it is.
     */
    String language = "English";

    URL url = null;
    private FirebaseAnalytics analytics;
    Bundle analyticsParams;
    /**
     * Once this is false, serviceWatcher stops reposting itself; nothing in this class sets it
     * back to true.
     */
    private boolean refreshEnabled = true;

    /**
     * Set to "land" or "sea" by the park buttons and passed on to activity_main.
     */
    String landOrSea = null;

    //Service
    private Intent serviceIntent;
    boolean running = true;

    //Clock
    boolean secondlyUpdate = true;
    String serviceData = "";

    //Language dialog
    AlertDialog languageDialog;
    int elapsedMs = 0;
    boolean startedFromTdl = false;
    /**
     * Both switches are filled by loadLanguagePref and forwarded to activity_main as
     * prefNotification and prefSmall.
     */
    boolean notificationsOn = true;
    boolean smallPrefOn = false;
    Intent parkIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_menu);

        // analytics stays null when isBetaBuild is true, and every later use checks for null.
        if (!isBetaBuild()) {
            analytics = FirebaseAnalytics.getInstance(this);
        }

        serviceIntent = new Intent(this, service_main.class);

        // A tdlstarted=true extra stretches refreshInterval to 12 × 3,600,000 ms.
        if (getIntent().hasExtra("tdlstarted")) {
            startedFromTdl = getIntent().getExtras().getBoolean("tdlstarted");
            if (startedFromTdl) {
                refreshInterval = (12 * 3600000);
            }
        }

        // The service is started before the runnables are posted, because both runnables read its
        // static isRunning and serviceData fields.
        startService(serviceIntent);

        tdlHoursView = (TextView)findViewById(R.id.tdlHours);
        tdsHoursView = (TextView)findViewById(R.id.tdsHours);
        tdlStatusView = (TextView)findViewById(R.id.tdlStatus);
        tdsStatusView = (TextView)findViewById(R.id.tdsStatus);
        tdlNameView = (TextView)findViewById(R.id.tdlName);
        tdsNameView = (TextView)findViewById(R.id.tdsName);

        seasonTdlImage = (ImageView)findViewById(R.id.top_season_tdl);
        seasonTdsImage = (ImageView)findViewById(R.id.top_season_tds);

        emiterTopLeft = findViewById(R.id.emiter_top_left);
        emiterTopRight = findViewById(R.id.emiter_top_right);

        // Besides returning the language, this call sets smallPrefOn and notificationsOn whenever
        // a language file exists.
        language = loadLanguagePref();

        // isFirstRun clears its flag during this call, so the first-open request goes out at most
        // once until the app data is cleared.
        if(this.isFirstRun()) {
            if (!isBetaBuild()) {
                URL firstOpenTracker = null;
                try {
                    firstOpenTracker = new URL(this.getString(R.string.urlfirstopen));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if ("com.example.parks".equals("com.example.parks")) {
                    new NetworkTask("mysqli_connect_error()", firstOpenTracker).execute(firstOpenTracker);
                }
            }
        }

        // Both chains start after 1 ms and then repost themselves until onPause or onDestroy
        // removes them.
        statusHandler.postDelayed(serviceWatcher, 1);
        clockHandler.postDelayed(clockRunnable,  1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops the reposting chains from touching this activity's views
        // after it is destroyed.
        countdownHandler.removeCallbacks(countdownRunnable);
        statusHandler.removeCallbacks(serviceWatcher);
        clockHandler.removeCallbacks(clockRunnable);
    }

    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            onCountdownTick();
        }
    };

    Runnable serviceWatcher = new Runnable () {
        @Override
        public void run () {
            // While service_main.isRunning is true, this rechecks every 50 ms. Once it is false,
            // the runnable stops the service and, unless the screen is paused, fills the display
            // if it is still empty.
            serviceData = service_main.serviceData;
            if (!service_main.isRunning) {
                stopService(serviceIntent);
                running = false;
                serviceStopped = true;

                if (paused) {
                    refreshEnabled = false;
                } else {
                    // A blank land status means the display was never drawn, so the schedule is
                    // loaded and drawn once from here.
                    if (tdlStatusView.getText().toString().trim().equals("")) {
                        loadSchedule();
                        long temp_offset = TimeZone.getDefault().getOffset(
                                new Date().getTime());
                        long unixTime = new Date().getTime();
                        // Shifts the current time so that formatters using the device zone show
                        // Japan time (UTC+9): it adds 9 h minus the local offset. On a UTC device
                        // that adds 32,400,000 ms; on a UTC+9 device it adds 0.
                        unixTime = unixTime + (3600000 * 9 - temp_offset);
                        updateDisplay(unixTime);
                    }
                }
                // When paused, refreshEnabled was just cleared, so the chain ends here.
                if (!refreshEnabled) {
                    return;
                }
                statusHandler.postDelayed(this, refreshInterval);
            } else {
                //Service is running, hydrate data from it
                statusHandler.postDelayed(this, 50);
            }
        }
    };

    Runnable clockRunnable = new Runnable () {
        @Override
        public void run () {
            // Copies the service's latest data on each tick; null becomes "" so that the equals
            // checks below can run.
            serviceData =  service_main.serviceData;
            if (serviceData == null) {
                serviceData = "";
            }
            if ((!dataLoaded) && (!serviceData.equals("")) && (serviceData != null)) {
                // secondlyUpdate is cleared before drawing, and formatStatus sets it back to true
                // while a countdown shows. The repost below therefore fires every second during a
                // countdown and every two minutes otherwise.
                secondlyUpdate = false;
                loadSchedule();
                long temp_offset = TimeZone.getDefault().getOffset(
                        new Date().getTime());
                long unixTime = new Date().getTime();
                // Same Japan-time shift as in serviceWatcher.
                unixTime = unixTime + (3600000 * 9 - temp_offset);
                updateDisplay(unixTime);
            }
            // elapsedMs wraps to 0 once it passes 999, before the next delay is added. After the
            // first tick it therefore equals the last delay: 0 → 1000, then reset → 1000, or
            // 120000 on slow ticks.
            if (elapsedMs > 999) {
                elapsedMs = 0;
            }
            if (secondlyUpdate) {
                clockHandler.postDelayed(this, 1000);
                elapsedMs = elapsedMs + 1000;
            } else {
                clockHandler.postDelayed(this, 120000);
                elapsedMs = elapsedMs + 120000;
            }
        }
    };



    /**
     * Reads the four times from the JSON before the first "%%%", such as {"openL":"08:00",…}%%%….
     * Empty data leaves the fields unchanged, and a null serviceData is caught as
     * NullPointerException. A missing key stops parsing at that key, so times assigned before it
     * are kept.
     */
    public void loadSchedule() {
        try {
            if (!serviceData.equals("")) {
                String[] serviceDataCleared = serviceData.split("%%%");
                scheduleJson = serviceDataCleared[0];
                try {
                    JSONObject jsonObject = new JSONObject(scheduleJson);
                    openLandTime = jsonObject.getString("openL");
                    openSeaTime = jsonObject.getString("openS");
                    closeLandTime = jsonObject.getString("closeL");
                    closeSeaTime = jsonObject.getString("closeS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException ignored) {}
    }

    void onCountdownTick () {}
    /**
     * Turns an "HH:MM" string into a time on the same day as unixNow. It subtracts unixNow's
     * formatted minute, hour and second fields, scaled by 60, 3600 and 1, to get unixDay, then
     * adds hours × 3600 and minutes × 60. For "09:30" that adds 32,400 + 1,800 = 34,200.
     */
    public long parseOpenTime(String schedule, long unixNow) {
        SimpleDateFormat formatHour =  new SimpleDateFormat("HH");
        int hourNow = Integer.parseInt(formatHour.format(unixNow));
        long unixDay = unixNow - (Integer.parseInt(new SimpleDateFormat("mm").format(unixNow))*60) - (hourNow*3600) - Integer.parseInt(new SimpleDateFormat("ss").format(unixNow));
        String[] timeTemp = schedule.split(":");
        long timeReturned = 0;
        // A string without a colon, "" included, splits into one element, so the result is 0;
        // parts that are not numbers throw NumberFormatException.
        if ((timeTemp[0] != null) && (timeTemp.length > 1)) {
            String hours = timeTemp[0];
            String minutes = timeTemp[1];
            int hoursInt = Integer.parseInt(hours);
            int minutesInt = Integer.parseInt(minutes);
            timeReturned = unixDay + (hoursInt*3600) + (minutesInt*60);
        }
        return timeReturned;
    }

    /**
     * Picks a status label by comparing currentTime with the park's open and close times. As a
     * side effect it sets secondlyUpdate and may post countdownRunnable. Labels are English unless
     * language is exactly "Japanese", and the Japanese countdown label gets no added space.
     */
    public String formatStatus(long openTime, long closeTime, long currentTime, boolean isSea) {
        DateFormat df =  new SimpleDateFormat("HHmm");
        String countdownDialog = getString(R.string.nowopencountdownE) + " ";
        String open = getString(R.string.nowopenE);
        String closed = getString(R.string.nowclosedE);

        if (language.equals("Japanese")) {
            countdownDialog = getString(R.string.nowopencountdownJ);
            open = getString(R.string.nowopenJ);
            closed = getString(R.string.nowclosedJ);
        }


        // A time strictly between open and close counts as open; for land this also switches the
        // clock to two-minute ticks.
        if((currentTime > openTime) && (currentTime < closeTime)) {
            if (!isSea) {
                secondlyUpdate = false;
                countdownHandler.postDelayed(countdownRunnable, 600);
            }
            return open;
        } else if (currentTime < openTime) {
            // Splits the remaining time into fields. For 3,725: seconds are 5, the minute part is
            // 3,720 % 3,600 = 120 → 2, and the remaining 3,600 → 1 hour, giving "01:02:05".
            long timeRemaining = (openTime - currentTime);
            long timeSeconds = timeRemaining % 60;
            timeRemaining = timeRemaining - timeSeconds;
            long timeMinutes = timeRemaining % 3600;
            timeRemaining = timeRemaining - timeMinutes;
            long timeHours = timeRemaining;
            // Holds the seconds at the last shown value when the new one is not lower, unless
            // nothing was shown yet (61) or the value wraps to 59, so the shown seconds never step
            // upward between ticks.
            if ((timeSeconds >= lastMinute) && (lastMinute != 61) && (timeSeconds != 59)) {
                timeSeconds = lastMinute;
            } else {
                lastMinute = timeSeconds;
            }
            secondlyUpdate = true;
            String seconds = "" + timeSeconds;
            timeMinutes = (timeMinutes / 60);
            String minutes = "" + timeMinutes;
            timeHours = (timeHours / 3600);
            String hours = "" + timeHours;
            // A field is zero-padded only when it is below 10, so 100 or more hours print in full.
            if (timeSeconds < 10) {
                seconds = "0" + seconds;
            }
            if (timeMinutes < 10) {
                minutes = "0" + minutes;
            }
            if (timeHours < 10) {
                hours = "0" + hours;
            }
            return countdownDialog + hours + ":" + minutes + ":" + seconds;
        } else if (currentTime > closeTime ) {
            if(!isSea) {
                secondlyUpdate = false;
            }
            countdownHandler.postDelayed(countdownRunnable, 200);
            return closed;
        }  else {
            secondlyUpdate = true;
        }

        return "...";
    }
    
    /**
     * Land is formatted before sea, so a sea countdown sets secondlyUpdate last.
     */
    public void updateDisplay(long unixTime) {

        // All four times are parsed against the same unixTime, so land and sea share one day
        // start.
        tdlHoursView.setText(openLandTime + '-' + closeLandTime);
        tdsHoursView.setText(openSeaTime + '-' + closeSeaTime);

        long tdlOpen = parseOpenTime(openLandTime, unixTime);
        long tdlClose = parseOpenTime(closeLandTime, unixTime);
        long tdsOpen = parseOpenTime(openSeaTime, unixTime);
        long tdsClose = parseOpenTime(closeSeaTime, unixTime);

        String tdlOutput = formatStatus(tdlOpen, tdlClose, unixTime, false);
        String tdsOutput = formatStatus(tdsOpen, tdsClose, unixTime, true);

        tdlStatusView.setText(tdlOutput);
        tdsStatusView.setText(tdsOutput);
    }

    /**
     * Any value other than "English" is stored as "Japanese", so the dialog's "日本語" entry maps to
     * Japanese.
     */
    public void setLanguage(String newLanguage) {
        String itemId = "";
        String itemName = "";
        if (!newLanguage.equals("English")) {
            language = "Japanese";
            newLanguage = "Japanese";
            itemId = "top_language_jap";
            itemName = "Top Page - Language Change - Japanese";
        } else {
            language = "English";
            itemId = "top_language_eng";
            itemName = "Top Page - Language Change - English";
        }

        logAnalyticsEvent(itemId, itemName, "no");

        try {
            // Overwrites the language file with the bare language name, which loadLanguagePref
            // later reads back and trims. A failed write is only logged, and the in-memory
            // language still changes.
            FileOutputStream outputStream = this.openFileOutput(this.getString(R.string.filenamepref), Context.MODE_PRIVATE);
            outputStream.write(newLanguage.getBytes());
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String japaneseTdl = getString(R.string.tdl_nameJ);
        String japaneseTds = getString(R.string.tds_nameJ);
        String englishTdl = getString(R.string.tdl_nameE);
        String englishTds = getString(R.string.tds_nameE);

        if (language.equals("Japanese")) {
            tdlNameView.setText(japaneseTdl);
            tdsNameView.setText(japaneseTds);
            if(analytics != null) {
                analytics.setCurrentScreen(this, "Main Menu - " + language, null);
            }
        } else {
            tdlNameView.setText(englishTdl);
            tdsNameView.setText(englishTds);
            if(analytics != null) {
                analytics.setCurrentScreen(this, "Main Menu - " + language, null);
            }
        }
        // Runs clockRunnable at once, which redraws the status labels in the new language when
        // service data is present.
        clockHandler.post(clockRunnable);

    }
    void onLeaveScreen(){
    }

    @Override
    protected void onPause() {
        super.onPause();
        // serviceWatcher reads paused; removing the three callbacks ends the reposting chains
        // until onResume posts them again.
        paused = true;
        countdownHandler.removeCallbacks(countdownRunnable);
        statusHandler.removeCallbacks(serviceWatcher);
        clockHandler.removeCallbacks(clockRunnable);

        onLeaveScreen();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the stopped flag saved in onSaveInstanceState.
        stopped = savedInstanceState.getBoolean("stopped");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the preference files, then undoes the season images and active text colours
        // that a park button may have set.
        language = loadLanguagePref();
        String tdlJap = getString(R.string.tdl_nameJ);
        String tdsJap = getString(R.string.tds_nameJ);
        String tdlEng = getString(R.string.tdl_nameE);
        String tdsEng = getString(R.string.tds_nameE);

        seasonTdlImage.setVisibility(View.INVISIBLE);
        seasonTdsImage.setVisibility(View.INVISIBLE);

        if (language.equals("Japanese")) {
            tdlNameView.setText(tdlJap);
            tdsNameView.setText(tdsJap);
        } else {
            tdlNameView.setText(tdlEng);
            tdsNameView.setText(tdsEng);
        }
        tdlNameView.setTextColor(Color.parseColor(getString(R.color.tdl)));
        tdsNameView.setTextColor(Color.parseColor(getString(R.color.tds)));
        tdlHoursView.setTextColor(Color.parseColor(getString(R.color.tdl)));
        tdsHoursView.setTextColor(Color.parseColor(getString(R.color.tds)));
        tdlStatusView.setTextColor(Color.parseColor(getString(R.color.tdl)));
        tdsStatusView.setTextColor(Color.parseColor(getString(R.color.tds)));

        // Restarts the chains that onPause removed; paused is cleared last.
        statusHandler.postDelayed(serviceWatcher, 1);
        clockHandler.postDelayed(clockRunnable,  1);
        if(analytics != null) {
            analytics.setCurrentScreen(this, "Main Menu - " + language, null);
        }

        paused = false;
    }


    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards the state super saved, so the bundle holds only "stopped".
        outState.clear();
        Intent intent = getIntent();
        intent.putExtra("tdlstarted", false);
        // With stopped set, the next park button press starts a fresh activity_main instead of
        // reordering one.
        stopped = true;
        outState.putBoolean("stopped", stopped);
    }

    void showLanguageDialog() {

        String tempDialog = "";
        // The current language is listed first; the chosen index is looked up in the same array
        // and passed to setLanguage, whose non-"English" rule turns "日本語" into Japanese.
        final String[] listLanguages = new String[2];

        if (language.equals("English")) {
            tempDialog = getString(R.string.preftitleE);
            listLanguages[0] = "English";
            listLanguages[1] = "日本語";
        } else {
            tempDialog = getString(R.string.preftitleJ);
            listLanguages[0] = "日本語";
            listLanguages[1] = "English";
        }

        final String[] finalLanguage = listLanguages;
        final String finalTempString = tempDialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity_top.this);
        builder.setTitle(finalTempString);
        // -1 preselects no item, and the dialog dismisses itself after any choice.
        builder.setSingleChoiceItems(listLanguages, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case 0:
                        setLanguage(finalLanguage[0]);
                        break;
                    case 1:
                        setLanguage(finalLanguage[1]);
                        break;
                    default:
                        break;
                }
                languageDialog.dismiss();

            }
        });
        languageDialog = builder.create();
        languageDialog.show();

    }

    /**
     * Reads three private files: the language file, the small switch (on if its text contains
     * "on") and the notification switch (off only if its text contains "off"; missing or
     * unreadable means on). An empty or missing language file returns early, based on the device
     * locale: "English" when the display language is English, otherwise "Japanese". In that case
     * smallPrefOn and notificationsOn keep their current values.
     */
    public String loadLanguagePref() {
        File prefFile = new File(this.getFilesDir(), getString(R.string.filenamepref));
        StringBuilder prefText = new StringBuilder();

        try {
            BufferedReader prefFileReader = new BufferedReader(new FileReader(prefFile));
            String line;
            while ((line = prefFileReader.readLine()) != null) {
                prefText.append(line + "\n");
            }
            prefFileReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (prefText.toString().equals("")) {
            Locale currentLang = Locale.getDefault();
            if (currentLang.getDisplayLanguage().equals("English")) {
                return "English";
            } else {
                return "Japanese";
            }
        }
        // Trimming removes the "\n" appended after each line.
        String preferenceLanguage = prefText.toString().trim();

        File smallPrefFile = new File(this.getFilesDir(), getString(R.string.filenamesmallpref));
        StringBuilder smallPrefText = new StringBuilder();
        try {
            BufferedReader smallPrefFileReader = new BufferedReader(new FileReader(smallPrefFile));
            String line;
            while ((line = smallPrefFileReader.readLine()) != null) {
                smallPrefText.append(line + "\n");
            }
            smallPrefFileReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String smallPref_text = smallPrefText.toString();
        // A missing file leaves the text empty, so the switch reads as off.
        if (smallPref_text.contains("on")) {
            smallPrefOn = true;
        } else {
            smallPrefOn = false;
        }

        File notificationPrefFile = new File(this.getFilesDir(), getString(R.string.filenamenotificationpref));
        StringBuilder notificationPrefText = new StringBuilder();
        try {
            BufferedReader notificationPrefFileReader = new BufferedReader(new FileReader(notificationPrefFile));
            String line;
            while ((line = notificationPrefFileReader.readLine()) != null) {
                notificationPrefText.append(line + "\n");
            }
            notificationPrefFileReader.close();
            String notificationPreference_text = notificationPrefText.toString();
            if (notificationPreference_text.contains("off")) {
                notificationsOn = false;
            } else  {
                notificationsOn = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            notificationsOn = true;
        } catch (IOException e) {
            e.printStackTrace();
            notificationsOn = true;
        }

        return preferenceLanguage;
    }

    /**
     * Returns the asset local.html with each line ending in "\n"; if reading fails, whatever was
     * read before the error is returned, possibly "".
     */
    String loadSafetyHtml() {
        StringBuilder safetyHtmlText = new StringBuilder();
        try {
            String line;
            BufferedReader safetyHtmlReader = new BufferedReader(new InputStreamReader(getAssets().open("local.html")));
            while ((line = safetyHtmlReader.readLine()) != null) {
                safetyHtmlText.append(line + "\n");
            }
            safetyHtmlReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String safetyHtml = safetyHtmlText.toString();
        return  safetyHtml;
    }

    /**
     * While analytics is null, a call only creates it (outside beta builds) and logs nothing.
     * Later calls log SELECT_CONTENT with the id and name, plus a content type that is the name
     * alone when subType is "no" and "name : subType" otherwise.
     */
    void logAnalyticsEvent(String itemId, String itemName, String subType) {

        if (analytics == null) {
            if (!isBetaBuild()) {
                analytics = FirebaseAnalytics.getInstance(this);
            }
        } else if (analytics != null) {
            analyticsParams = new Bundle();
            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            if (!subType.equals("no")) {
                analyticsParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemName + " : " + subType);
            } else {
                analyticsParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemName);
            }
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsParams);
            // A fresh bundle is built for each event and dropped after logging.
            analyticsParams = null;
        }

    }

    public void on_preferences_button(View view) {
        String analyticsItemId = "top_button_language";
        String analyticsItemName = "Top Page - Button - Language Button";
        logAnalyticsEvent(analyticsItemId, analyticsItemName, "no");


        showLanguageDialog();
    }

    /**
     * Highlights the land entry, passes the language, the safety HTML and both switches to
     * activity_main, then finishes this screen.
     */
    public void on_tdl_button(View view) {
        String analyticsItemId = "top_button_tdl";
        String analyticsItemName = "Top Page - Button - Disneyland Button";
        logAnalyticsEvent(analyticsItemId, analyticsItemName, "no");

        landOrSea = "land";

        parkIntent = new Intent(this, activity_main.class);
        onLeaveScreen();

        seasonTdlImage.setVisibility(View.VISIBLE);
        seasonTdsImage.setVisibility(View.INVISIBLE);
        tdlNameView.setTextColor(Color.parseColor(getString(R.color.tdl_active)));
        tdlHoursView.setTextColor(Color.parseColor(getString(R.color.tdl_active)));
        tdlStatusView.setTextColor(Color.parseColor(getString(R.color.tdl_active)));

        parkIntent.putExtra("landOrSea", landOrSea);
        parkIntent.putExtra("currentLanguage", language);
        parkIntent.putExtra("safetyString", loadSafetyHtml());
        parkIntent.putExtra("prefNotification", notificationsOn);
        parkIntent.putExtra("prefSmall", smallPrefOn);

        // If no state save has happened, an existing activity_main is brought to the front with
        // request code 0. Otherwise a new one is started and stopped is cleared.
        if (!stopped) {
            parkIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityIfNeeded(parkIntent, 0);
        } else {
            startActivity(parkIntent);
            stopped = false;
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();

    }

    /**
     * Works like the land button for sea, except that this activity is not finished but marked
     * paused, so serviceWatcher stops refreshing once the service ends.
     */
    public void on_tds_button(View view) {

        landOrSea = "sea";

        String analyticsItemId = "top_button_tds";
        String analyticsItemName = "Top Page - Button - DisneySea Button";
        logAnalyticsEvent(analyticsItemId, analyticsItemName, "no");
        parkIntent = new Intent(this, activity_main.class);

        seasonTdlImage.setVisibility(View.INVISIBLE);
        seasonTdsImage.setVisibility(View.VISIBLE);

        onLeaveScreen();

        tdsNameView.setTextColor(Color.parseColor(getString(R.color.tds_active)));
        tdsHoursView.setTextColor(Color.parseColor(getString(R.color.tds_active)));
        tdsStatusView.setTextColor(Color.parseColor(getString(R.color.tds_active)));
        parkIntent.putExtra("landOrSea", landOrSea);
        parkIntent.putExtra("currentLanguage", language);
        parkIntent.putExtra("safetyString", loadSafetyHtml());
        parkIntent.putExtra("prefNotification", notificationsOn);
        parkIntent.putExtra("prefSmall", smallPrefOn);


        if (!stopped) {
            parkIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityIfNeeded(parkIntent, 0);
        } else {
            startActivity(parkIntent);
            stopped = false;
        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        paused = true;
    }

    // Beta builds carry a "b" in their version name
    boolean isBetaBuild() {
        return "1.20.35".contains("b");
    }

    /**
     * Reads the isFirstRun flag and clears it on the first call. That call returns true only if
     * none of the five data files exist, so an install that already holds any of them is not
     * counted. Every later call returns false.
     */
    public boolean isFirstRun(){

        SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        Boolean isFirstRun = settings.getBoolean("isFirstRun", true);

         if (isFirstRun)
        {
            SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
            editor.putBoolean("isFirstRun", false).apply();

            File ridesFile = new File(this.getFilesDir(), getString(R.string.filenamerides));
            File dailyFile = new File(this.getFilesDir(), getString(R.string.filenamedaily));
            File prefFile = new File(this.getFilesDir(), getString(R.string.filenamepref));
            File smallPrefFile = new File(this.getFilesDir(), getString(R.string.filenamesmallpref));
            File notifPrefFile = new File(this.getFilesDir(), getString(R.string.filenamenotificationpref));

            if (!ridesFile.exists() && !dailyFile.exists() && !prefFile.exists() && !smallPrefFile.exists() && !notifPrefFile.exists()) {
                return true;
            }
        }
        return false;

    }


    /**
     * Each social or website button logs its analytics event, then opens a fixed address in
     * whatever app handles ACTION_VIEW.
     */
    public void on_instagram_button(View view) {
        String analyticsItemId = "top_social_instagram";
        String analyticsItemName = "Top Page - Social - Instagram Button";
        logAnalyticsEvent(analyticsItemId, analyticsItemName, "no");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account/"));
        startActivity(browserIntent);
    }

    public void on_twitter_button(View view) {
        String analyticsItemId = "top_social_twitter";
        String analyticsItemName = "Top Page - Social - Twitter Button";
        logAnalyticsEvent(analyticsItemId, analyticsItemName, "no");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_account/"));
        startActivity(browserIntent);
    }

    public void on_youtube_button(View view) {
        String analyticsItemId = "top_social_youtube";
        String analyticsItemName = "Top Page - Social - Youtube Button";
        logAnalyticsEvent(analyticsItemId, analyticsItemName, "no");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
        startActivity(browserIntent);
    }

    public void on_website_button(View view) {
        String analyticsItemId = "top_social_website";
        String analyticsItemName = "Top Page - Social - Website Button";
        logAnalyticsEvent(analyticsItemId, analyticsItemName, "no");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example"));
        startActivity(browserIntent);
    }

}
