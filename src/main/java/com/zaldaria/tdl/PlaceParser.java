/*
 * Splits feed text on ';' into JSON objects and copies fifteen string fields from each into a row,
 * in the column order LoadPlacesTask reads by index. A segment that is not a JSON object, or a
 * missing key, makes the whole parse throw JSONException, so one bad record fails the run.
 */
package com.zaldaria.tdl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceParser {

    public static String[][] parse(String jSon) throws JSONException {

        // No record may contain ';', even inside a string value. An empty segment between two
        // semicolons fails to parse, while trailing empty ones are dropped by split.
        String[] fullList = jSon.split(";");

        JSONArray jsonArray = new JSONArray();

        for (String place : fullList) {
            JSONObject jsonObject = new JSONObject(place);
            jsonArray.put(jsonObject);
        }

        // names only fixes the row width of 15; the keys actually read are the getString literals,
        // such as "ophours" for column 4.
        String names[] = {"name", "nameEng", "land", "wait", "op",
                "status", "fp", "updated", "gps", "image", "fpinfo", "rain", "landE", "landJ", "URL"};

        String[][] attractions = new String[jsonArray.length()][names.length];

        for (int a = 0; a < jsonArray.length(); a++) {
            JSONObject attr = jsonArray.getJSONObject(a);
            attractions[a][0] = attr.getString("name");
            attractions[a][1] = attr.getString("nameEng");
            attractions[a][2] = attr.getString("land");
            attractions[a][3] = attr.getString("wait");
            attractions[a][4] = attr.getString("ophours");
            attractions[a][5] = attr.getString("status");
            attractions[a][6] = attr.getString("fp");
            attractions[a][7] = attr.getString("updated");
            attractions[a][8] = attr.getString("gps");
            attractions[a][9] = attr.getString("image");
            attractions[a][10] = attr.getString("fpinfo");
            attractions[a][11] = attr.getString("rain");
            attractions[a][12] = attr.getString("landE");
            attractions[a][13] = attr.getString("landJ");
            attractions[a][14] = attr.getString("URL");
        }

        return attractions;
    }

}
