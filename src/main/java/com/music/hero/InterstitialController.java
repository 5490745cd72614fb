/*
 * Runs the ad flow for one activity, driven by messages on its handler. The constructor builds two
 * interstitials, loads previously promoted packages from preferences, and starts both the online
 * config update and an early launch-ad load, after which AdConfigStore posts 13, 12 and 14 back
 * here. Messages 13 and 12 lead to checkConfigAndShow, which on first launch may show an
 * interstitial or the launch-app dialog, and 14 loads exit ads on a worker thread. Callers ask to
 * leave by sending 1, with arg1 set to 1 for the home screen; this leads through the full-screen
 * ad to the exit dialog.
 */
package com.music.hero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The main controller for showing ads.
 */
public class InterstitialController {
	private static final String TAG = InterstitialController.class.getName();

	// Prefix of the interstitial ad unit id
	public static String adUnitPrefix = "";
	
	public static String adPlacementId = ""; 
	
	public static String adSourceTag = "";
	
	/**
	 * Preference key set true once online config data has arrived; checkConfigAndShow requires it.
	 */
	private final String flagKey = "uupted";

	String configKey = "hassendumeng";

	// The activity
	Activity activity;
	
	// When set, exiting skips the ads and the exit prompt
	boolean paused = false;

	// Handle various message types
	Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			// Every message is dropped once the activity is finishing, so no dialog is built for a
			// dead window.
			if (activity.isFinishing()) {
				return;
			}
			
			switch (msg.what) {
			case 6: {				
				final boolean goHome = msg.arg1 == 1;
				// The replacement listener reloads the ad on close, so the next exit still has
				// one, and then opens the exit dialog. If no ad is ready, the dialog opens at
				// once.
				if (fullScreenAd != null) {
					// Set exit listener
					fullScreenAd.setAdListener(new AdListener() {
						@Override
						public final void onAdClosed() {
							super.onAdClosed();
							// Prepare a new ad for the next time
							final AdRequest adRequest = new AdRequest.Builder().build();
							fullScreenAd.loadAd(adRequest);
							// Show exit prompt
							showExitDialog(goHome);
						}
					});
					// Show exit ad
					if (fullScreenAd != null && fullScreenAd.isLoaded()) {
						fullScreenAd.show();
					} else {
						showExitDialog(goHome);
					}
				} else {
					// No ad. Show exit prompt
					showExitDialog(goHome);
				}

				break;
			}
			// Check if we should show App Launch Ad
			case 11: {
				// Picks the first launch ad with a non-empty package that is neither in
				// shownAppPackages nor installed.
				AdEntry selected = null;
				for (int i = 0; AdConfigStore.launchAds != null && i < AdConfigStore.launchAds.size(); i++) {
					AdEntry entry = AdConfigStore.launchAds.get(i);
					if (entry == null) {
						continue;
					}
					if (entry.packageName == null || entry.packageName.equals("")) {
						continue;
					}
					if (!shownAppPackages.containsKey(entry.packageName)) {
						if (!PreferenceUtils.isPackageInstalled(activity, entry.packageName)) {
							selected = entry;
							break;
						}
					}
				}

				// No app launch ad. Show interstitial
				if (selected == null) {
					// With no candidate, an interstitial is shown only if the launch flag "a" was
					// 1.
					if (AdConfigStore.showOnLaunch) {
						showInterstitial();
					}
				} else {
					// Show app launch ad prompt
					final AdEntry selectedAd = selected;
					
					// Remember this "already shown" packages
					String alreadyShown = PreferenceUtils.getStringPref(activity, "AlreadyShowedApp_Begin", "");
					// The stored value grows by ";package", for example "" becomes
					// ";com.music.hero.equalizer". The in-memory map is not updated, so the change
					// takes effect at the next construction.
					PreferenceUtils.putStringPref(activity, "AlreadyShowedApp_Begin", alreadyShown + ";" + selected.packageName);
					
					MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
					builder.title(selected.title);
					builder.titleGravity(GravityEnum.START);
					builder.icon(new BitmapDrawable(activity.getResources(), selected.icon));
					builder.cancelable(true);
					builder.content(selected.message);
					
					PreferenceUtils.reportEvent(activity, "enterad", "show_" + selected.packageName);
					
					builder.positiveText(selected.positiveText);
					builder.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public final void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.cancel();
							PreferenceUtils.reportEvent(activity, "enterad", "open_" + selectedAd.packageName);
							PreferenceUtils.openMarket(activity, selectedAd.packageName);
							// Both buttons close the dialog and then show an interstitial if the
							// close flag "b" was 1; only the positive button opens the store page.
							if (AdConfigStore.showOnClose) {
								showInterstitial();
							}
						}
					});
					builder.negativeText(selected.negativeText);
					builder.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public final void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.cancel();
							PreferenceUtils.reportEvent(activity, "enterad", "close_" + selectedAd.packageName);
							if (AdConfigStore.showOnClose) {
								showInterstitial();
							}
						}
					});
					
					builder.negativeColor(Color.GRAY);
					
					builder.btnSelector(PreferenceUtils.getDrawableId(activity, "hero_md_btn_selector_custom"), DialogAction.POSITIVE);
					
					builder.positiveColor(Color.WHITE);
					
					MaterialDialog dialog = builder.build();
					// The show is guarded because the activity may finish while the dialog is
					// built; any failure is swallowed.
					try {
						if (!activity.isFinishing()) {
							dialog.show();
						}
					} catch (Exception e) {
					}
				}

				break;
			}
			case 1: {
				// Show exit ad
				final boolean goHome = msg.arg1 == 1;
				// While paused, offline or with ad config off, leaving happens at once with no ad
				// or prompt.
				if (paused || !PreferenceUtils.isNetworkAvailable(activity) || !PreferenceUtils.isAdConfigEnabled(activity)) {
					// Just exit or go to home
					exitOrGoHome(goHome);
					return;
				}

				// Check if we should use Exit Ad
				if (AdConfigStore.exitPromptEnabled) {
					// Message 6 carries goHome in arg1 so the full-screen ad listener can pass it
					// on.
					if (goHome) {
						handler.sendMessage(handler.obtainMessage(6, 1, 0));
					} else {
						handler.sendMessage(handler.obtainMessage(6, 0, 0));
					}
				} else {
					// Show exit prompt
					showExitDialog(goHome);
				}

				break;
			}

			case 2: {
				PreferenceUtils.handleActivity(activity);
				break;
			}

			case 12: {
				// Both 12 and 13 re-run the launch check through message 0. The check acts only
				// while firstLaunch holds, so once it has shown its ads, later repeats do nothing.
				handler.sendEmptyMessage(0);
				if (callback != null) {
					InterstitialController.Callback listener = callback;
				}
				break;
			}
			case 13: {
				handler.sendEmptyMessage(0);
				break;
			}

			// Load exit ads once the launch ads are loaded
			case 14: {
				// The parameter read and the image downloads run off the main thread. The shared
				// list is then replaced on the main thread, where the exit dialog reads it.
				new Thread(new Runnable() {
					@Override
					public final void run() {
						// An empty "bb" parameter or no network leaves exitAds and configLoaded
						// unchanged. A lone semicolon still replaces exitAds with an empty list.
						String exitAdsConfig = OnlineConfigAgent.getInstance().getConfigParams(activity, "bb");
						if (exitAdsConfig == null || exitAdsConfig.equals("")) {
							return;
						}
						AdConfigStore.getInstance();
						if (PreferenceUtils.isNetworkAvailable(activity)) {
							final ArrayList<AdEntry> loaded = new ArrayList<AdEntry>();
							if (!exitAdsConfig.equals(";") && !exitAdsConfig.equals("\uff1b")) {
								AdConfigStore.loadExitAdsFromConfig(activity, exitAdsConfig, loaded);
							}
							handler.post(new Runnable() {
								@Override
								public final void run() {
									AdConfigStore.exitAds.clear();
									AdConfigStore.exitAds.addAll(loaded);
									AdConfigStore.configLoaded = true;
								}
							});
						}
					}
				}).start();
				break;
			}

			case 0: {
				// Check if config is loaded
				checkConfigAndShow();
				break;
			}
			
			// Show an interstitial immediately
			case 5: {
				// Sent when config data arrives empty on a first launch on a device that has never
				// received config.
				if (PreferenceUtils.isAdConfigEnabled(activity)) {
					showInterstitial();
				}
				break;
			}
			}
		}
	};
	
	// The interstitial ad
	private InterstitialAd interstitialAd;
	
	// The full screen ad
	InterstitialAd fullScreenAd;
	
	// Remember callback
	private Callback callback;
	
	// Remember the activity
	public InterstitialController(Activity activity) {
		// The handler field is initialised before this body runs, so messages sent during setup
		// already reach it. adPlacementId and adSourceTag are read here, so they must be set
		// before construction.
		this.activity = activity;
		firstLaunch = true;
		callback = null;
		interstitialAd = AdLoader.createInterstitial(activity, adPlacementId);
		fullScreenAd = AdLoader.createInterstitial(activity, adSourceTag);
		// Shown packages are loaded before the config setup starts a launch-ad load that filters
		// on them.
		loadShownApps();
		
		setupOnlineConfig();
	}
	
	static {
		// Runs once at class load and replaces the empty initial value; AdLoader joins it with the
		// unit as prefix/unit.
		adUnitPrefix = PreferenceUtils.adPubPrefix + PreferenceUtils.adPubPartA + PreferenceUtils.adPubPartB + PreferenceUtils.adPubPartC;
	}
	
	// The app already shown
	static final HashMap<String, String> shownAppPackages = new HashMap<String, String>();
	
	// Flag for pending show interstitial
	public boolean pendingShow = false;
	
	// Determine if this is the first launch.
	public boolean firstLaunch = true;
	
	/**
	 * Only the first listener callback per controller is acted upon.
	 */
	private boolean configReceived = false;
	
	// Load apps already shown at the start of this app
	private void loadShownApps() {
		// The value is stored as ";a;b", which splits to "", "a" and "b". The empty key has no
		// effect because launch ads with empty packages are skipped. The map is static and is only
		// ever added to here.
		String[] apps = PreferenceUtils.getStringPref(activity, "AlreadyShowedApp_Begin", "").split(";");
		for (String s : apps) {
			shownAppPackages.put(s, s);
		}
	}

	AlertDialog exitDialog = null;

	// Whether the online "sd" parameter is "true"
	public static boolean isEnabledByConfig(Context context) {
		// Only the exact string "true" enables; null, empty or anything else returns false.
		String config = OnlineConfigAgent.getInstance().getConfigParams(context, "sd");
		if (config == null || config.equals("")) {
			return false;
		} else if (config.equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Registers the listener before requesting the update, then starts a load from the locally
	 * held "ef" value without waiting. A later callback reloads launchAds, which each load clears
	 * first.
	 */
	private void setupOnlineConfig() {
		OnlineConfigAgent.getInstance().setDebugMode(false);		
		
		OnlineConfigAgent.getInstance().setOnlineConfigListener(new UmengOnlineConfigureListener() {
			// Triggered by config updates
			@Override
			public final void onDataReceived(JSONObject data) {
				if (!configReceived) {
					configReceived = true;
					if (data != null) {
						// Non-null data marks config as received and stores the "vn" parameter.
						PreferenceUtils.putBooleanPref(activity, flagKey, true);
						PreferenceUtils.putStringPref(activity, "vn", OnlineConfigAgent.getInstance().getConfigParams(activity, "vn"));
					} else {
						// Null data on a device that has never received config shows an
						// interstitial right away, instead of waiting for the launch check, which
						// needs the flag.
						if (!PreferenceUtils.getBooleanPref(activity, flagKey, false)) {
							if (firstLaunch) {
								firstLaunch = false;
								handler.sendEmptyMessage(5);
							}
						}
					}
					
					// Check if we should download ads
					PreferenceUtils.updateAdConfig(activity);
					// The fresh "ef" value reloads launch ads here, and this call downloads images
					// on whatever thread delivers the callback.
					final String configParams = OnlineConfigAgent.getInstance().getConfigParams(activity, "ef");
					if (PreferenceUtils.isAdConfigEnabled(activity) && configParams != null && !configParams.equals("")) {
						AdConfigStore.getInstance();
						AdConfigStore.loadAdsFromConfig(activity, configParams, handler);
					}
				}
			}
		});

		// Get online config
		OnlineConfigAgent.getInstance().updateOnlineConfig(activity);

		// Start downloading ads as soon as we can.
		if (firstLaunch) {
			// Check if we should download ads
			PreferenceUtils.updateAdConfig(activity);
			final String configParams = OnlineConfigAgent.getInstance().getConfigParams(activity, "ef");
			if (PreferenceUtils.isAdConfigEnabled(activity) && configParams != null && !configParams.equals("")) {
				// loadAdsFromConfig downloads images, so this first load runs on its own thread.
				final Thread adLoader = new Thread(new Runnable() {
					public final void run() {
						AdConfigStore.getInstance();
						AdConfigStore.loadAdsFromConfig(activity, configParams, handler);
					}
				});
				adLoader.setPriority(Thread.MAX_PRIORITY);
				adLoader.start();
			}
		}
	}

	// Placeholder
	public static void clearState() {
	}

	static AlertDialog currentDialog = null;

	public static void resetAdState() {
		AdConfigStore.reset();
	}

	// Show Interstitial
	final void showInterstitial() {
		// If the ad is not loaded yet, only pendingShow records the request.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			pendingShow = false;
		} else {
			pendingShow = true;
		}
	}

	/**
	 * Shows launch ads at most once per controller. It needs loadedFlag and the stored flagKey,
	 * and it clears firstLaunch before acting.
	 */
	private synchronized void checkConfigAndShow() {

		// Determine ad config
		final String ad = OnlineConfigAgent.getInstance().getConfigParams(activity, "ad");
		
		@SuppressWarnings("unused")
		final boolean flag = AdConfigStore.loadedFlag;
		PreferenceUtils.getBooleanPref(activity, flagKey, false);
		
		if (AdConfigStore.loadedFlag && PreferenceUtils.getBooleanPref(activity, flagKey, false)) {
			if (firstLaunch) {
				firstLaunch = false;
				if (PreferenceUtils.isNetworkAvailable(activity)) {
					String realConfig = "";
					// A lone ASCII or full-width semicolon disables both checks. The checks are
					// substring tests: "aa,gg" shows the interstitial and sends 11 for the launch
					// dialog, while "gg" alone only sends 11.
					if (ad == null || ad.equals("")
							|| ad.equals(";")
							|| ad.equals("；")) {
						realConfig = "";
					} else {
						realConfig = ad;
					}
					
					// Test what types of ads to show
					if (realConfig.contains("aa")) {
						if (PreferenceUtils.isAdConfigEnabled(activity)) {
							showInterstitial();
						}
					}
					if (realConfig.contains("gg")) {
						if (PreferenceUtils.isAdConfigEnabled(activity)) {
							handler.sendEmptyMessage(11);
						}
					}
				}
			}
		}
	}

	// Define a callback
	public interface Callback {
	}

	// Exit or go home
	private void exitOrGoHome(final boolean goHome) {
		// Going home only starts the launcher and leaves this activity running; otherwise the
		// activity finishes.
		if (goHome) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			activity.startActivity(intent);
		} else {
			activity.finish();
		}
	}
	
	// Actually show the exit dialog
	public final void showExitDialog(boolean goHome) {
		// With ad config off, the choice is carried out directly without any prompt.
		if (!PreferenceUtils.isAdConfigEnabled(activity)) {
			exitOrGoHome(goHome);
			return;
		} else {
			final boolean exitToHome = goHome;
			MaterialDialog dialog = new MaterialDialog.Builder(activity)
			.customView(PreferenceUtils.getLayoutId(activity, "h_exit"), false)
			.positiveText(PreferenceUtils.getStringId(activity, "exitexit"))
			.negativeText(android.R.string.cancel)
			.titleGravity(GravityEnum.START)
			.negativeColor(0xFF03A9F4)
			.positiveColor(0xFF03A9F4)
			.onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public final void onClick(MaterialDialog dialog, DialogAction which) {
					// Cancel only closes the dialog and stays in the app.
					PreferenceUtils.reportEvent(activity, "exit", "click_cancel");
					dialog.cancel();
				}
			})
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public final void onClick(MaterialDialog dialog, DialogAction which) {
					PreferenceUtils.reportEvent(activity, "exit", "click_exit");
					exitOrGoHome(exitToHome);
					dialog.cancel();
				}
			})
			.build();

			// fill exit ad
			final Animation scale = AnimationUtils.loadAnimation(activity, PreferenceUtils.getDrawableId(activity, "hero_anim_scale"));

			// Fills up to nine slots, the views adexit0..8 and adexit_content0..8 in layout
			// h_exit.
			ArrayList<AdEntry> adList = AdConfigStore.exitAds;
			HashMap<String, String> showed = new HashMap<String, String>();
			int byteIter = 0;
			for (int i = 0; i < 9; i++) {
				Bitmap bitmap = null;
				String packageName = "";
				
				final ImageView iconView = (ImageView)dialog.getCustomView().findViewById(PreferenceUtils.getViewId(activity, "adexit" + i));
				final LinearLayout clickView = (LinearLayout)dialog.getCustomView().findViewById(PreferenceUtils.getViewId(activity, "adexit_content" + i));
				
				// Slot i uses exitAds[i] when it exists, is not installed and was not shown in an
				// earlier slot; otherwise it falls back to the bundled list.
				if (i < adList.size() && adList.get(i) != null && !PreferenceUtils.isPackageInstalled(activity, adList.get(i).packageName) && !showed.containsKey(adList.get(i).packageName)) {
					bitmap = adList.get(i).icon;
					packageName = adList.get(i).packageName;
					PreferenceUtils.reportEvent(activity, "exitapps", "show_" + packageName);
				} else {
					// byteIter is shared by all slots, so the scan resumes where the last fallback
					// stopped. Only packages with a drawable named after them, with dots as
					// underscores, qualify.
					for (; byteIter < AppConstants.exitPackages.length; byteIter++) {
						String app = AppConstants.exitPackages[byteIter];
						if (!PreferenceUtils.isPackageInstalled(activity, app)) {
							if (!showed.containsKey(app)) {
								// Look for the package's corresponding image in the drawable folder
								String withUnderline = app.replace(".", "_");			
								int rid = activity.getResources().getIdentifier(withUnderline, "drawable", activity.getPackageName());
								if (rid != 0) {
									bitmap = BitmapFactory.decodeResource(activity.getResources(), rid);
									packageName = app;
									PreferenceUtils.reportEvent(activity, "exitapps", "show_" + packageName);
									break;
								}
							}
						}
					}
				}
				
				// A slot with no image keeps the layout's own state. Filled slots are recorded in
				// showed, so no package appears twice.
				if (bitmap != null && !packageName.equals("")) {
					showed.put(packageName, packageName);
					final String finale = packageName;
					iconView.setImageBitmap(bitmap);
					clickView.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							PreferenceUtils.openMarket(activity, finale);
							PreferenceUtils.reportEvent(activity, "exit", "click_" + finale);
						}
					});
					clickView.setVisibility(View.VISIBLE);
					clickView.setAnimation(scale);
				}
			}
			
			try {
				if (!activity.isFinishing()) {
					dialog.show();
				}
			} catch (Exception e) {
			}
		}
	}
}
