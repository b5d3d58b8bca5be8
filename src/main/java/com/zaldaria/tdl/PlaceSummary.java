package com.zaldaria.tdl;

/**
 * One show row's values. The constructor only copies its arguments, and nameEnCopy is set to the
 * same string as nameEn.
 */
class PlaceSummary {

    String nameEn, nameJp, nameEnCopy, stage, stageEn,
            stageJp, gps, icon, time, name, url;
    int imageId, displaySettings;

    PlaceSummary(String nameEnText, String nameJpText,
                 String stageEn, String stageJp, String gps, int imageId,
                 String icon, String time, String name, String stage, String url,
                 int displaySettings) {

        this.name = name;

        this.nameEn = nameEnText;
        this.nameJp = nameJpText;
        this.nameEnCopy = nameEnText;

        this.stage = stage;

        this.stageEn = stageEn;
        this.stageJp = stageJp;

        this.gps = gps;
        this.icon = icon;

        this.stageEn = stageEn;
        this.stageJp = stageJp;
        this.imageId = imageId;
        this.time = time;
        this.url = url;

        this.displaySettings = displaySettings;

    }

}
