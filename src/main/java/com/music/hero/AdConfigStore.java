/*
 * Turns the JSON launch and exit ad parameters into lists of AdEntry objects and display flags,
 * all held in static fields. loadAdsFromConfig fills launchAds and reports progress by sending
 * messages 13, 12 and 14 to the caller's handler. loadExitAdsFromConfig fills a list the caller
 * supplies and sets the exit flags. Both take each icon from a bundled drawable, then ImageCache,
 * then a download, and both skip apps that are already installed.
 */
package com.music.hero;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store for related ad information
 */
public class AdConfigStore {
	private static final String TAG = AdConfigStore.class.getName();
	
	/**
	 * Set by loadExitAdsFromConfig from the keys "eddad", "edawd" and "bexit". The exit prompt
	 * stays enabled unless "bexit" is present and not 1.
	 */
	public static boolean interstitialEnabled = false;
	public static boolean bannerEnabled = false;
	public static boolean exitPromptEnabled = true;
	
	/**
	 * Set by loadAdsFromConfig from keys "b" and "a". They are read when the launch dialog closes
	 * and when no launch ad is chosen.
	 */
	public static boolean showOnClose = false;
	public static boolean showOnLaunch = false;
	
	/**
	 * Becomes true once the first launch ad not yet shown is added, and always at the end of an
	 * online load. After that, a missing icon no longer falls back to the default drawable.
	 */
	public static boolean loadedFlag = false;
	
	public static ArrayList<AdEntry> exitAds = new ArrayList<AdEntry>();
	public static ArrayList<AdEntry> launchAds = new ArrayList<AdEntry>();

	/**
	 * Set on the main thread once exitAds has been replaced by the exit-ad load.
	 */
	public static boolean configLoaded = false;
	
	/**
	 * Clears the load flags, both lists and the instance; the display flags keep their last
	 * values.
	 */
	public static void reset() {
		loadedFlag = false;
		configLoaded = false;
		launchAds.clear();
		exitAds.clear();
		instance = null;
	}

	private static AdConfigStore instance;
	
	public static AdConfigStore getInstance() {
		if (instance == null) {
			instance = new AdConfigStore();
		}
		return instance;
	}

	/**
	 * Downloads icons inline, so it can block. When offline it does nothing at all, not even send
	 * messages.
	 */
	public static void loadAdsFromConfig(Activity activity, String json, Handler handler) {
		if (PreferenceUtils.isNetworkAvailable(activity)) {
			launchAds.clear();
			if (json != null && !json.equals("")) {
				// A lone ASCII or full-width semicolon counts as an empty parameter and leaves
				// launchAds empty.
				if (json.equals(";") || json.equals("；")) {
					;
				} else {
					final ArrayList<AdEntry> ads = launchAds;
					final ImageCache cache = ImageCache.getInstance(activity);
					try {
						JSONObject config = new JSONObject(json);
						if (config.has("b") && config.getInt("b") == 1) {
							showOnClose = true;
						} else {
							showOnClose = false;
						}
						if (config.has("a") && config.getInt("a") == 1) {
							showOnLaunch = true;
						} else {
							showOnLaunch = false;
						}
						// Only keys ad0 to ad9 are read. A JSONException or a non-string field
						// aborts the rest but keeps the entries added so far, and the end messages
						// are still sent.
						for (int i = 0; i < 10; i++) {
							if (config.has("ad" + i)) {
								JSONObject obj = (JSONObject) config.get("ad" + i);
								String app = (String)obj.get("a1");
								String text = (String)obj.get("a3");
								String packageName = (String)obj.get("a2");
								String url = (String)obj.get("img");
								String positiveText = (String)obj.get("a4");
								String negativeText = (String)obj.get("a5");
								if (!PreferenceUtils.isPackageInstalled(activity, packageName)) {
									Bitmap bitmap = null;
									// A bundled image wins: for package com.music.hero.equalizer
									// the drawable com_music_hero_equalizer is looked up.
									for (String app_ : AppConstants.adPackages) {
										if (app_.equals(packageName)) {
											// Search drawable for the image
											String withUnderline = app_.replace(".", "_");						
											int rid = activity.getResources().getIdentifier(withUnderline, "drawable", activity.getPackageName());
											if (rid != 0) {
												bitmap = BitmapFactory.decodeResource(activity.getResources(), rid);
											}
										}
									}
									if (bitmap == null) {
										if (cache.contains(packageName)) {
											bitmap = cache.getBitmap(packageName);
										} else {
											// Raw bytes are cached under the package name only
											// when they decode, so a bad image is fetched again
											// next time.
											byte[] result = UrlDownloader.downloadBytes(url);
											if (result != null && result.length != 0) {
												bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
												if (bitmap != null) {
													cache.put(packageName, result);
												}
											}
										}
									}
									// The default image is used only until loadedFlag turns true.
									if (bitmap == null) {
										if (!loadedFlag) {
											bitmap = BitmapFactory.decodeResource(activity.getResources(), PreferenceUtils.getDrawableId(activity, "hero_default"));
										}
									}

									if (bitmap != null) {
										// Skips a package already in the list. An existing entry
										// with a null or empty package also stops the add.
										boolean hasSimilar = false;
										for (int m = 0; ads != null && m < ads.size(); m++) {
											if ((ads.get(m) != null) && (ads.get(m).packageName != null) && (!ads.get(m).packageName.equals(""))) {
												if (ads.get(m).packageName.equals(packageName)) {
													hasSimilar = true;
													break;
												}
											} else {
												hasSimilar = true;
												break;
											}
										}
										if (!hasSimilar) {
											AdEntry ad = new AdEntry(text, app, packageName, bitmap, positiveText, negativeText);
											// The first addition not in shownAppPackages sets
											// loadedFlag and sends 13, so the launch check can run
											// before the other ads finish downloading.
											if (!loadedFlag && !InterstitialController.shownAppPackages.containsKey(packageName)) {
												ads.add(ad);
												loadedFlag = true;
												handler.sendEmptyMessage(13);
											} else {
												ads.add(ad);
											}
										}
									}
								}
							}
						}
					} catch (JSONException | ClassCastException e) {
					}
				}
			}
			// Message 12 re-runs the launch check and 14 starts the exit-ad load.
			loadedFlag = true;
			handler.sendEmptyMessage(12);
            handler.sendEmptyMessage(14);
		}
	}

	/**
	 * Unlike the launch load, this has no default-image fallback and no network check, and its
	 * entries carry empty texts. Results are appended to ads, which the caller owns.
	 */
	static void loadExitAdsFromConfig(Context context, String json, ArrayList<AdEntry> ads) {
		final ArrayList<AdEntry> tempList = new ArrayList<AdEntry>();
		final ImageCache cache = ImageCache.getInstance(context);
		try {
			JSONObject config = new JSONObject(json);
			if (config.has("eddad") && config.getInt("eddad") == 1) {
				interstitialEnabled = true;
			} else {
				interstitialEnabled = false;
			}
			if (config.has("edawd") && config.getInt("edawd") == 1) {
				bannerEnabled = true;
			} else {
				bannerEnabled = false;
			}
			if (config.has("bexit") && config.getInt("bexit") != 1) {
				exitPromptEnabled = false;
			} else {
				exitPromptEnabled = true;
			}
			for (int i = 0; i < 10; i++) {
				if (config.has("ad" + i)) {
					JSONObject obj = (JSONObject) config.get("ad" + i);
					String packageName = (String)obj.get("a2");
					String url = (String)obj.get("img");
					if (!PreferenceUtils.isPackageInstalled(context, packageName)) {
						Bitmap bitmap = null;
						for (String app : AppConstants.adPackages) {
							if (app.equals(packageName)) {
								// Find the drawable image
								String withUnderline = app.replace(".", "_");							
								int rid = context.getResources().getIdentifier(withUnderline, "drawable", context.getPackageName());
								if (rid != 0) {
									bitmap = BitmapFactory.decodeResource(context.getResources(), rid);
								}
							}
						}						
						if (bitmap == null) {
							if (cache.contains(packageName)) {
								bitmap = cache.getBitmap(packageName);
							} else {
								byte[] result = UrlDownloader.downloadBytes(url);
								if (result != null && result.length != 0) {
									bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
									if (bitmap != null) {
										cache.put(packageName, result);
									}
								}
							}
						}
						if (bitmap != null) {
							boolean hasSimilar = false;
							for (int m = 0; tempList != null && m < tempList.size(); m++) {
								if ((tempList.get(m) != null) && (tempList.get(m).packageName != null) && (!tempList.get(m).packageName.equals(""))) {
									if (tempList.get(m).packageName.equals(packageName)) {
										hasSimilar = true;
										break;
									}
								} else {
									hasSimilar = true;
									break;
								}
							}
							if (!hasSimilar) {
								tempList.add(new AdEntry("", "", packageName, bitmap, "", ""));
							}
						}
					}
				}
			}
		} catch (final JSONException | ClassCastException e) {
		}
		// Runs after the catch, so entries parsed before an error are still appended.
		ads.addAll(tempList);
	}
}
