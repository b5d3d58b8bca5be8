/*
 * Forwards straight to activity_top and finishes itself, so this screen does not stay on the back
 * stack.
 */
package com.zaldaria.tdl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class activity_splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mainIntent = new Intent(this, activity_top.class);
        startActivity(mainIntent);
        finish();
    }
}
