package com.pelvevex.myganeshalwp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen that the wallpaper picker opens. It keeps the background choice under "color" in
 * the preferences that the engine reads.
 */
public class MyGaneshaLWPSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getPreferenceManager().setSharedPreferencesName(MyGaneshaLWP.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.myganesha_settings);
    }
}
