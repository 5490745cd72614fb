/*
 * Holds one promoted app's package, icon, dialog title and text, and button labels. The
 * constructor takes the message before the title, matching config fields a3 and a1.
 */
package com.music.hero;

import android.graphics.Bitmap;

/**
 * Store information for each ad
 */
public class AdEntry {
	private static final String TAG = AdEntry.class.getName();

	public Bitmap icon = null;
	public String packageName;
	public String title;
	public String message;
	public String positiveText;
	public String negativeText;
	
	public AdEntry(String message, String title, String packageName, Bitmap icon, String positiveText, String negativeText) {
		this.title = title;
		this.message = message;
		this.packageName = packageName;
		this.icon = icon;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}
}
