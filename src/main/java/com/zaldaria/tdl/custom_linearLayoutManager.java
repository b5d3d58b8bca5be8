package com.zaldaria.tdl;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The rides list's layout manager, built with the host activity.
 */
public class custom_linearLayoutManager extends LinearLayoutManager {

    public custom_linearLayoutManager(Context context) {
        super(context);
    }
}
