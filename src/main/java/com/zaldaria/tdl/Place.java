/*
 * Holds one ride row as built by LoadPlacesTask: feed text, display choices and view visibility
 * values. Three getters turn wait, distance and FastPass into integers, with fixed fallback values
 * for missing or out-of-range input.
 */
package com.zaldaria.tdl;

class Place {

    Place(
            String name,
            String nameEng,
            String land,
            String wait,
            String opHours,
            String status,
            String fastPass,
            String updated,
            String gps,
            int photoId,
            String image,
            String fastPassInfo,
            String rain,
            String landEng,
            String landJp,
            float distance,
            String distanceText,
            int favorite,
            String url,
            int waitVisible,
            int statusVisible,
            int fastPassVisible,
            int urlVisible,
            int gpsVisible,
            int waitColor,
            int waitBackgroundColor,
            int landColor,
            String landColorColor,
            int nameSize,
            int distanceSize,
            int distanceVisibility) {
        this.name = name;
        this.nameEng = nameEng;
        // nameId is set to the English name; PlaceDiffCallback matches rows on it.
        this.nameId = nameEng;
        this.land = land;
        this.wait = wait;
        this.opHours = opHours;
        this.status = status;
        this.fastPass = fastPass;
        this.updated = updated;
        this.gps = gps;
        this.image = image;
        this.fastPassInfo = fastPassInfo;
        this.rain = rain;
        this.landEng = landEng;
        this.landJp = landJp;
        this.distance = distance;
        this.distanceText = distanceText;
        this.photoId = photoId;
        // LoadPlacesTask passes its star drawable id here, not the favorite flag. It also passes
        // waitIcon as waitColor and the compact text colour as waitBackgroundColor.
        this.favourite = favorite;
        this.url = url;
        this.waitVisible = waitVisible;
        this.statusVisible = statusVisible;
        this.fastPassVisible = fastPassVisible;
        this.urlVisible = urlVisible;
        this.gpsVisible = gpsVisible;
        this.distanceVisible = distanceVisibility;
        this.waitColor = waitColor;
        this.waitBackgroundColor = waitBackgroundColor;
        this.landColor = landColor;
        this.landColorName = landColorColor;
        this.nameSize = nameSize;
        this.distanceSize = distanceSize;
    }

    String name, nameId, nameEng, land, wait, opHours, status, fastPass, updated, gps,
            image, fastPassInfo, landEng, landJp, distanceText, url, rain, landColorName;
    //The *Visible fields hold View visibility values (0 visible, 4 invisible)
    int photoId, waitVisible, statusVisible, fastPassVisible, urlVisible, gpsVisible,
            distanceVisible, waitColor, waitBackgroundColor, landColor, favourite, nameSize, distanceSize;
    float distance;

    /**
     * Keeps only the digits of wait: "45 min" gives 45, no digits gives 0, and 1000 or more gives
     * 1000. A digit run too long for an int throws NumberFormatException.
     */
    public int getWaitMinutes() {
        int waitMinutes = 1000;
        String numberOnly = wait.replaceAll("[\\D]", "");
        numberOnly = numberOnly.isEmpty() ? "0" : Integer.parseInt(numberOnly) + "";
        waitMinutes = -1 < Integer.parseInt(numberOnly) && Integer.parseInt(numberOnly) < 1000 ? Integer.parseInt(numberOnly) : 1000;
        return waitMinutes;
    }

    /**
     * Truncates distance and keeps 1 to 19999 m, e.g. 437.8 gives 437. A value of 0, the negative
     * markers such as -1001, and 20000 or more all give 20001.
     */
    public int getDistanceMeters() {
        int distanceMeters = 20001;
        distanceMeters = 0 < (int) distance && (int) distance < 20000 ? (int) distance : 20001;
        return distanceMeters;
    }

    /**
     * Joins all digits of fastPass into one number, e.g. "10:30-11:00" gives 10301100. With no
     * digits, as for "off", or a value of 0, it gives 100000000.
     */
    public int getFastPassMinutes() {
        int fastPassMinutes = 100000000;
        String numberOnly = fastPass.replaceAll("[\\D]", "");
        numberOnly = numberOnly.isEmpty() ? "0" : Integer.parseInt(numberOnly) + "";
        fastPassMinutes = 0 < Integer.parseInt(numberOnly) ? Integer.parseInt(numberOnly) : 100000000;
        return fastPassMinutes;
    }

}
