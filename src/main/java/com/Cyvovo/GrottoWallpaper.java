/*
 * Supplies the wallpaper service's engines: each call pairs a new GrottoRenderer for this service
 * with the app's default shared preferences.
 */
package com.Cyvovo;

import android.preference.PreferenceManager;

import rajawali.wallpaper.Wallpaper;

/**
 * The live wallpaper service: each engine draws the grotto with its own renderer and the default
 * shared preferences.
 */
public class GrottoWallpaper extends Wallpaper {
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(PreferenceManager.getDefaultSharedPreferences(this), new GrottoRenderer(this));
	}
}
