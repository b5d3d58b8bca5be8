/*
 * Turns a semicolon-separated run of JSON objects into one row of eight strings per object. The
 * columns follow the order of the getString calls, and every empty JSON string is widened to a
 * single space before parsing.
 */
package com.zaldaria.tdl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegacyPlaceParser {

    public static String[][] parse(String jSon) throws JSONException {

        // Replacing each "" with " " means an empty value such as "image":"" reads back as " ".
        // Records are split on ';', so no value may contain a semicolon.
        String[] fullList = jSon.replace('"' + "" + '"', '"' + " " + '"').split(";");

        JSONArray jsonArray = new JSONArray();

        for (String place : fullList) {
            JSONObject jsonObject = new JSONObject(place);
            jsonArray.put(jsonObject);
        }


        // names only fixes the row width of 8; the keys actually read are the literals in the
        // getString calls.
        String names[] = {"nameE", "nameJ", "landE", "landJ", "GPS", "image", "time", "URL"};

        String[][] attractions = new String[jsonArray.length()][names.length];

        for (int a = 0; a < jsonArray.length(); a++) {
            JSONObject attr = jsonArray.getJSONObject(a);
            attractions[a][0] = attr.getString("nameE");
            attractions[a][1] = attr.getString("nameJ");
            attractions[a][2] = attr.getString("landE");
            attractions[a][3] = attr.getString("landJ");
            attractions[a][4] = attr.getString("GPS");
            attractions[a][5] = attr.getString("image");
            attractions[a][6] = attr.getString("time");
            attractions[a][7] = attr.getString("URL");
        }

        return attractions;
    }

}
