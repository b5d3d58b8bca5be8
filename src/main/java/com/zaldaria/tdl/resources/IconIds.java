package com.zaldaria.tdl.resources;

import com.zaldaria.tdl.R;

/**
 * The colour of each land of both parks, named by the land's English name in lower case without
 * spaces. RideListFragment.getIconId looks the fields up by name; each value is an R.color id
 * whose value is an #AARRGGBB string.
 */
public class IconIds {
    public static final int worldbazaar = R.color.worldbazaar;
    public static final int adventureland = R.color.adventureland;
    public static final int westernland = R.color.westernland;
    public static final int crittercountry = R.color.crittercountry;
    public static final int fantasyland = R.color.fantasyland;
    public static final int toontown = R.color.toontown;
    public static final int tomorrowland = R.color.tomorrowland;
    public static final int mediterraneanharbor = R.color.mediterraneanharbor;
    public static final int americanwaterfront = R.color.americanwaterfront;
    public static final int portdiscovery = R.color.portdiscovery;
    public static final int lostriverdelta = R.color.lostriverdelta;
    public static final int arabiancoast = R.color.arabiancoast;
    public static final int mermaidlagoon = R.color.mermaidlagoon;
    public static final int mysteriousisland = R.color.mysteriousisland;
    public static final int fantasysprings = R.color.fantasysprings;
}
