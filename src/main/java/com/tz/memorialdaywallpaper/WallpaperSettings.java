/*
 * Shows the wallpaper's preference screen, built from R.xml.settings, where the user picks values
 * that the wallpaper engine reads back.
 */
package com.tz.memorialdaywallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WallpaperSettings extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saves listPref in the default shared preferences, which the engine reads on every frame.
		addPreferencesFromResource(R.xml.settings);
	}
}
