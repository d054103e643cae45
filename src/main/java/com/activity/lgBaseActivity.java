package com.activity;

import androidx.fragment.app.FragmentActivity;

/** Base class of the app's activities. */
public class lgBaseActivity extends FragmentActivity {
    private static final String TAG = "lgBaseActivity";
}
