package com.teldetro.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.teldetro.gamesdk.widget.view.NofInnerCustomserviceView;

/**
 * Customer-service page opened from the float menu's message button: hosts NofInnerCustomserviceView,
 * which loads the server's customer-service URL; the page's back buttons finish this activity.
 */
public class NofServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new NofInnerCustomserviceView(this));
    }
}
