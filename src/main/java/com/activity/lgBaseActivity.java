package com.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.uuzuche.lib_zxing.activity.zxingLocal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * Base class of the app's activities. Each takes the language kept by zxingLocal for its resources;
 * when ActivityLanguage posts "EVENT_REFRESH_LANGUAGE" the open ones are made again in it.
 */
public class lgBaseActivity extends FragmentActivity {
    private static final String TAG = "lgBaseActivity";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration config = new Configuration();
        config.setLocale(new Locale(zxingLocal.getLanguage(base)));
        applyOverrideConfiguration(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens add their fragments in onCreate themselves; restored ones would stand beside them.
        super.onCreate(null);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("EVENT_REFRESH_LANGUAGE".equals(event)) recreate();
    }
}
