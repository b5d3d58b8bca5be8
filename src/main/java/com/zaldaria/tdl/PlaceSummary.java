package com.zaldaria.tdl;

/**
 * Plain value holder. The constructor only copies its arguments, and titleCopy is set to the same
 * string as title.
 */
class PlaceSummary {

    String title, subtitle, titleCopy, region, fastPassText,
            fastPassAlt, hours, gpsText, url, key, photo;
    int waitMinutes, sortOrder;

    PlaceSummary(String titleText, String subtitleText,
                 String fastPassText, String fastPassAlt, String hours, int waitMinutes,
                 String gpsText, String url, String key, String region, String photo,
                 int sortOrder) {

        this.key = key;

        this.title = titleText;
        this.subtitle = subtitleText;
        this.titleCopy = titleText;

        this.region = region;

        this.fastPassText = fastPassText;
        this.fastPassAlt = fastPassAlt;

        this.hours = hours;
        this.gpsText = gpsText;

        this.fastPassText = fastPassText;
        this.fastPassAlt = fastPassAlt;
        this.waitMinutes = waitMinutes;
        this.url = url;
        this.photo = photo;

        this.sortOrder = sortOrder;

    }

}
