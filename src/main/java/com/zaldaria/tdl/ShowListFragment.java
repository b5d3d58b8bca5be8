/*
 * Shows the day's shows for one area in a RecyclerView and rebuilds the list from a daily data
 * string on a timer. onCreate reads that string from the "fileDataDaily" argument and posts
 * refreshRunnable, which calls refreshData and re-posts itself every currentInterval milliseconds.
 * extractData picks the land or sea section, parseData turns it through LegacyPlaceParser into
 * PlaceSummary items with language-specific texts and a drawable found by icon name, and the
 * adapter receives the new list. onStop drops the adapter, so between onStop and the next onStart
 * a refresh still re-parses but skips the list update.
 */
package com.zaldaria.tdl;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShowListFragment extends android.support.v4.app.Fragment {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    ShowAdapter adapter;

    /**
     * Replaced by a new list on each parseData rather than cleared in place.
     */
    private List<PlaceSummary> items = new ArrayList<>();
    private List<PlaceSummary> cachedItems = new ArrayList<>();

    String language = "English";
    Bundle arguments = getArguments();

    /**
     * Starts as a placeholder shorter than 50 characters; onCreate overwrites it with the
     * argument, and extractData then replaces it with one region's section.
     */
    public String dailyData = "%%%%%%%%%%%%%%%%%";



    /**
     * Holds the full argument string; only strings longer than 50 characters get parsed.
     */
    public String cachedData = dailyData;

    public String area = "";

    /**
     * Counts parseData runs, including ones whose parse failed.
     */
    int loadCount = 0;

    private boolean autoRefresh = true;

    /**
     * Milliseconds, so two minutes between refreshes.
     */
    public int refreshInterval = 120000;

    public int currentInterval = refreshInterval;

    /**
     * A Glide RequestManager, created only when the activity's useRefresher is set; onStart,
     * onStop and onPause pass their lifecycle on to it.
     */
    com.bumptech.glide.RequestManager refresher;

    final Handler handler = new Handler();

    /**
     * Each call builds a new ShowAdapter over the current items and sets this fragment as host;
     * before onCreateView the RecyclerView is null and only the adapter is made.
     */
    private void rebuildAdapter() {

        adapter = new ShowAdapter(items);
        adapter.setHost(this);
        try {
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
        } catch (NullPointerException e){

        }
    }

    private void parseData(String fileData) {

        String[][] content = null;

        try {

            content = LegacyPlaceParser.parse(fileData);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        int showsCount;

        // Replaced before the null check, so a JSONException leaves an empty list.
        items = new ArrayList<>();

        loadCount++;

        if (content != null) {

            showsCount = content.length;

            // A NullPointerException, such as from a null column or no activity, stops the loop
            // and keeps the items added so far.
            try {

                for (int i = 0; i < showsCount; i++) {

                    String nameOutput, enNameOutput, jpNameOutput, stageOutput, enStageOutput, jpStageOutput, gps, icon, showTime, showUrl;

                    // Each row is read as English name, Japanese name, English stage, Japanese
                    // stage, gps, icon, time and url, so it needs at least eight columns.
                    enNameOutput = content[i][0];
                    jpNameOutput = content[i][1];
                    enStageOutput = content[i][2];
                    jpStageOutput = content[i][3];
                    gps = content[i][4];
                    icon = content[i][5];
                    showTime = content[i][6];
                    showUrl = content[i][7];

                    // Example: "…str_id_12…" becomes "…str_id:12…"; only the first occurrence
                    // changes.
                    showUrl = showUrl.replaceFirst("str_id_", "str_id:");

                    if (language.equals("English")) {

                        nameOutput = enNameOutput;
                        stageOutput = enStageOutput;

                    } else {

                        // Any language other than English removes the first "/en" from the url and
                        // uses the Japanese texts.
                        showUrl = showUrl.replaceFirst("/en","");

                        nameOutput = jpNameOutput;
                        stageOutput = jpStageOutput;
                    }

                    int imageID;

                    int onResID = 0;

                    String prefix = "";

                    if (area.equals("sea")) {
                        prefix = "tds_show_";

                    } else {
                        prefix = "tdl_show_";
                    }

                    // Example: icon " 3a " in area sea looks up drawable tds_show_3a; an empty
                    // icon falls back to the 0def drawable, and getIdentifier gives 0 when no such
                    // drawable exists.
                    icon = icon.trim();

                    if (!icon.equals("")) {
                        onResID = getMainActivity().getResources().getIdentifier(prefix + icon, "drawable", "com.zaldaria.tdl");
                    } else {
                        onResID = getMainActivity().getResources().getIdentifier(prefix + "0def", "drawable", "com.zaldaria.tdl");
                    }

                    imageID = onResID;

                    PlaceSummary show = new PlaceSummary(enNameOutput, jpNameOutput, enStageOutput, jpStageOutput, gps, imageID, icon, showTime, nameOutput, stageOutput, showUrl, getMainActivity().getDisplaySettings());

                    items.add(show);
                }

            } catch (NullPointerException ex) {
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.recyclerviewshow_activity, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.rvshow);


        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        // Parses only when there are more than 50 characters of data and an activity to resolve
        // drawables.
        if (cachedData!=null) {

            if (cachedData.length()>50) {

                if (getMainActivity() != null) {

                    extractData(cachedData);

                    parseData(dailyData);
                }
            }
        }

        rebuildAdapter();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the fileDataDaily argument; with no arguments bundle this throws.
        dailyData = getArguments().getString("fileDataDaily");

        cachedData = dailyData;

        if (getMainActivity().useRefresher) {

            refresher = Glide.with(this);

        }

        // The first refresh runs one interval after onCreate.
        handler.postDelayed(refreshRunnable, currentInterval);

    }

    Runnable refreshRunnable = new Runnable() {

        @Override

        public void run() {

            refreshData();

            if (autoRefresh) {

                // Re-posts with the current currentInterval, so a changed interval applies from
                // the next run.
                handler.postDelayed(this, currentInterval);
            }
        }
    };

    activity_main getMainActivity() {

        return (activity_main) getActivity();
    }

    public void refreshData() {

        try {
        if (cachedData!=null) {

            if (cachedData.length() > 50) {

                extractData(cachedData);

                parseData(dailyData);

                // After onStop the adapter is null, and the caught exception skips the update.
                adapter.setShows(items);

                adapter.notifyDataSetChanged();

            }
        }

        } catch (NullPointerException e){}
    }

    public void setArea(String area) {

        // Only changes which section extractData picks and the drawable prefix at the next parse;
        // the rebuilt adapter still shows the old items.
        this.area = area;
        if(adapter!=null) {
            rebuildAdapter();
        }
    }

    public void setLanguage(String language) {
        // Takes effect at the next parseData.
        this.language = language;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (refresher!=null) {
            refresher.onStart();
        }
        // Recreates the adapter that onStop dropped.
        rebuildAdapter();
    }

    void extractData(String extractedData) {

        // Example: "a%%%L%%%S" splits to ["a","L","S"]; area land takes "L", any other area "S".
        // Each &quot; then becomes *.
        String[] regions = extractedData.split("%%%");
        String regionData = area.equals("land") ? regions[1] : regions[2];
        regionData = regionData.replaceAll("&quot;", "*");
        dailyData = regionData;


    }

    @Override
    public void onStop() {

        super.onStop();
            if (refresher != null) {
                refresher.onStop();
            }
            // Unhooks the adapter from this fragment before dropping it; onStart builds a new one.
            adapter.setHost(null);
            adapter = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        layoutManager = null;
        recyclerView = null;
        // Both this and onDestroy remove the refresh. It is re-posted only in onCreate.
        handler.removeCallbacks(refreshRunnable);
    }


    @Override
    public void onPause() {
        super.onPause();

        if (refresher != null) {
            refresher.pauseRequests();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(refreshRunnable);
    }
}
