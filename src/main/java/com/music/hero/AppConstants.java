package com.music.hero;

/**
 * Constants specific for this module. 
 */
public final class AppConstants {
	// URL-encoded developer name for a store search
	public static String storeSearchTerm = "Sample+Studio";
	
	// The main activity for this app
	public static String mainActivityClass = "com.music.hero.MainActivity";
	
	// A list of apps to promote in the launch and exit ads
	// Images for promotion go into the drawable folder, named after the package
	// with dots replaced by underscores
	public final static String[] adPackages = new String[] {
		"com.volume.booster.music.player.equalizer",
		"com.music.hero.free.music.new",
		"com.musicplayer.mp3player.freemusic.equalizer",
		"com.music.hero.equalizer",
		"com.music.hero.volume.master.control",
        };
	
	/* Default exit apps*/
	public final static String[] exitPackages = new String[] {
	    "com.volume.booster.music.player.equalizer",
	    "com.music.hero.free.music.new",
	    "com.musicplayer.mp3player.freemusic.equalizer",
	    "com.music.hero.equalizer",
	    "com.music.hero.volume.master.control",
	        };
	
	/**
	 * Exit dialog fallback slots follow the exitPackages order. Config images come from drawables
	 * only for packages listed in adPackages.
	 */
	public final static String[] promoPackages = new String[] {
		"com.volume.booster.music.player.equalizer",
		"com.music.hero.free.music.new",
		"com.musicplayer.mp3player.freemusic.equalizer",
		"com.music.hero.equalizer",
		"com.music.hero.volume.master.control",
        };
}
