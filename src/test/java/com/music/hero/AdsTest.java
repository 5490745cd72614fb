/*
 * Robolectric tests for the ad flows: the launch prompt, the exit prompt on back press, and the
 * parsing of ad configs. Each test writes online parameters to a temp file named by a system
 * property and serves ad images from a local HttpServer that counts hits per path. It then starts
 * the app or calls the config loaders directly. settle and waitFor pump the main looper between
 * short sleeps, so work on other threads can finish and post back. setUp resets the shared static
 * ad state, and tearDown drains pending work before stopping the server and clearing the property.
 */
package com.music.hero;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.musicplayer.mp3player.freemusic.equalizer.R;
import com.sun.net.httpserver.HttpServer;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Made-up package names; only INSTALLED is ever installed, and the expectations treat BUNDLED
     * as one of the apps with a bundled drawable.
     */
    static final String NEW = "com.example.newapp", SHOWN = "com.example.shown", INSTALLED = "com.example.installed";
    static final String CACHED = "com.example.cached", BUNDLED = "com.music.hero.equalizer";
    // ImageCache keeps one folder for the whole run, so each test downloads for packages of its own
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    final Context app = RuntimeEnvironment.getApplication();
    byte[] png;
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The ad state lives in statics shared by all tests in the run, so it is reset first;
        // exitPromptEnabled is then set true so every test starts with the exit prompt allowed.
        AdConfigStore.reset();
        AdConfigStore.exitPromptEnabled = true;
        InterstitialController.shownAppPackages.clear();
        MainStart.host(null);
        // Served images are the bytes of a real drawable, so they decode as a valid PNG.
        png = Files.readAllBytes(Paths.get("src/main/res/drawable/hero_default.png"));
        // Images: a name ending in .png is served, anything else is missing
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            boolean found = path.endsWith(".png");
            // A length of -1 sends the 404 with no body; for a 200 the exact length is announced
            // before the bytes are written.
            ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                ex.getResponseBody().write(png);
            }
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Draining first lets background downloads still running finish before the server they
        // talk to stops.
        settle();
        server.stop(0);
        // Without this, a later test that never calls params() would still read this test's
        // parameters file.
        System.clearProperty(OnlineConfigAgent.FILE_PROPERTY);
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    // An ad config: the flags, then ad0, ad1... from package/image pairs
    static String ads(String flags, String... packagesAndImages) throws Exception {
        // Example: ads("{}", "p", "u") yields ad0 with a1 "Title p", a2 "p", a3 "About p", a4
        // "Get", a5 "Later" and img "u"; i / 2 turns pair starts 0, 2, 4 into ad0, ad1, ad2.
        JSONObject config = new JSONObject(flags);
        for (int i = 0; i < packagesAndImages.length; i += 2) {
            String p = packagesAndImages[i];
            config.put("ad" + i / 2, new JSONObject().put("a1", "Title " + p).put("a2", p).put("a3", "About " + p)
                    .put("a4", "Get").put("a5", "Later").put("img", packagesAndImages[i + 1]));
        }
        return config.toString();
    }

    // Names the online parameters file: sd is "true" unless given
    static void params(String... keysAndValues) throws Exception {
        // Keys passed in are put afterwards, so they override the default, as the "TRUE" case
        // below does.
        JSONObject params = new JSONObject().put("sd", "true");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh temp file on each call lets a test change parameters between two starts.
        File file = File.createTempFile("params", ".json");
        Files.write(file.toPath(), params.toString().getBytes("UTF-8"));
        System.setProperty(OnlineConfigAgent.FILE_PROPERTY, file.getPath());
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // The app's start: the launcher, then the main screen, which makes the controller
    static MainActivity start() throws Exception {
        return MainStart.launch();
    }

    static void settle() {
        // 40 rounds of idle plus a 25 ms sleep give background threads about one second to post
        // their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idle();
            sleep();
        }
    }

    static void waitFor(BooleanSupplier done) {
        // At most 400 rounds, about ten seconds; it stops early once done holds, and the final
        // assert fails the test if it never does.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            sleep();
        }
        assertTrue(done.getAsBoolean());
    }

    static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static List<String> packages(List<AdEntry> entries) {
        List<String> names = new ArrayList<>();
        for (AdEntry entry : entries) {
            names.add(entry.packageName);
        }
        return names;
    }

    static int adsShown() {
        // Interstitials are counted as log lines under this tag; ShadowLog.clear resets the count.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    static boolean leftForHome(MainActivity main) {
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each check sees only activities started
        // since the previous check.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent != null && intent.hasCategory(Intent.CATEGORY_HOME);
    }

    static String market(MainActivity main) {
        // Takes the next started intent and returns its data URI, the market link the tests
        // compare.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void backPressLeavesAtOnceOrShowsTheExitPrompt() throws Exception {
        // No parameters file exists yet here, so ads are expected off.
        MainActivity main = start();
        settle();
        main.onBackPressed();
        assertTrue("ads off: home at once", leftForHome(main));

        install(INSTALLED);
        // ef gets an empty config and bb two entries: an uninstalled app, and INSTALLED, which the
        // prompt must leave out.
        params("ef", "{}", "bb", ads("{}", "com.example.exitapp", url("exit.png"), INSTALLED, url("i.png")));
        main = start();
        waitFor(() -> AdConfigStore.configLoaded);
        ShadowLog.clear();
        main.onBackPressed();
        // Runs the posted work so that the interstitial and the dialog exist before the asserts.
        shadowOf(getMainLooper()).idle();
        assertEquals("the exit ad first", 1, adsShown());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> promoted = new ArrayList<>();
        // Up to nine slots, adexit_content0 to adexit_content8, are looked up by name; each
        // visible one is clicked, and its market link is recorded in slot order.
        for (int i = 0; i < 9; i++) {
            View slot = dialog.getCustomView().findViewById(PreferenceUtils.getViewId(main, "adexit_content" + i));
            if (slot.getVisibility() == View.VISIBLE) {
                slot.performClick();
                promoted.add(market(main).replace("market://details?id=", ""));
            }
        }
        // The config's apps, then the bundled ones with a drawable; installed ones (this app too) are left out
        assertEquals(asList("com.example.exitapp", "com.volume.booster.music.player.equalizer", "com.music.hero.free.music.new", BUNDLED,
                "com.music.hero.volume.master.control"), promoted);
        assertEquals("Cancel", ((TextView) dialog.getActionButton(DialogAction.NEGATIVE)).getText().toString());
        // The negative button is labelled Cancel, and the positive one leaves for home.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue("Exit", leftForHome(main));

        // With no active network, back press is expected to go home without a prompt, and the
        // count of 1 shows that no new interstitial ran.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.onBackPressed();
        assertTrue("offline: home at once", leftForHome(main));
        assertEquals(1, adsShown());
    }

    @Test
    public void launchPromptsFirstNewAppOnceAndAsksForInterstitials() throws Exception {
        install(INSTALLED);
        // SHOWN is already in the ;-separated list of prompted apps, so the launch prompt must
        // skip it as well as INSTALLED.
        PreferenceUtils.putStringPref(app, "AlreadyShowedApp_Begin", ";" + SHOWN);
        // Entries in order INSTALLED, SHOWN, NEW: only NEW qualifies, so it is the only one whose
        // image is fetched.
        params("ef", ads("{\"a\":0,\"b\":1}", INSTALLED, url("i.png"), SHOWN, url("s.png"), NEW, url("new.png")),
                "ad", "aagg", "bb", ";", "vn", "7");
        MainActivity main = start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title " + NEW, ((TextView) dialog.findViewById(R.id.md_title)).getText().toString());
        // NEW is appended with the same separator, so a later start skips it too.
        assertEquals(";" + SHOWN + ";" + NEW, PreferenceUtils.getStringPref(main, "AlreadyShowedApp_Begin", ""));
        assertEquals("7", PreferenceUtils.getStringPref(main, "vn", null));
        assertEquals(1, (int) hits.get("/new.png"));
        assertNull(hits.get("/i.png"));
        assertTrue(ImageCache.getInstance(main).contains(NEW));
        assertEquals("aa: an interstitial", 1, adsShown());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=" + NEW, market(main));
        assertEquals("b=1: one more on close", 2, adsShown());
    }

    @Test
    public void exitConfigKeepsFlagsAndEachNewPackageOnce() throws Exception {
        install(INSTALLED);
        // Seeding the cache lets CACHED qualify without a download.
        ImageCache.getInstance(app).put(CACHED, png);
        ArrayList<AdEntry> list = new ArrayList<>();
        // BUNDLED and com.example.parsed appear twice; the expected list keeps each once, in
        // first-seen order, and drops INSTALLED.
        AdConfigStore.loadExitAdsFromConfig(app, ads("{\"eddad\":1,\"edawd\":0}", BUNDLED, url("b"), INSTALLED, url("i.png"),
                CACHED, url("c"), "com.example.parsed", url("parsed.png"), BUNDLED, url("b"), "com.example.parsed", url("parsed.png")), list);
        assertEquals(asList(BUNDLED, CACHED, "com.example.parsed"), packages(list));
        // The eddad and edawd flags set interstitialEnabled and bannerEnabled, while
        // exitPromptEnabled keeps the true value from setUp.
        assertTrue(AdConfigStore.interstitialEnabled);
        assertFalse(AdConfigStore.bannerEnabled);
        assertTrue(AdConfigStore.exitPromptEnabled);
        assertEquals(1, (int) hits.get("/parsed.png"));
        // /parsed.png is the only path requested, fetched once even though it is listed twice.
        assertEquals("bundled, installed and cached: no download", 1, hits.size());
    }

    // The controller used to set up the online config three times: four loads on a later start
    @Test
    public void eachStartLoadsTheLaunchAdsOncePerParameterSource() throws Exception {
        // The name has no .png, so the server answers 404, nothing is cached, and every load
        // requests it again; that makes hits a count of loads.
        params("ef", ads("{}", "com.example.gone", url("gone")));
        start();
        settle();
        assertEquals("first start: the delivered parameters", 1, (int) hits.get("/gone"));
        start();
        settle();
        // 3 is the 1 from the first start plus 2 on the second.
        assertEquals("next start: the kept ones at once, then the delivered ones", 3, (int) hits.get("/gone"));
    }

    @Test
    public void adsNeedSdTrueAndTheExitAdNeedsBexitOne() throws Exception {
        // Upper-case "TRUE" is expected to leave ads off.
        params("sd", "TRUE", "ef", "{}", "bb", "{}");
        MainActivity main = start();
        settle();
        main.onBackPressed();
        assertTrue("sd not \"true\": home at once", leftForHome(main));

        // bexit 0 keeps the exit prompt dialog but shows no exit ad.
        params("ef", "{}", "bb", "{\"bexit\":0}");
        main = start();
        waitFor(() -> AdConfigStore.configLoaded);
        ShadowLog.clear();
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("no exit ad", 0, adsShown());
    }

    @Test
    public void launchConfigDefaultImageOnlyFirstAndBrokenEntryEndsList() throws Exception {
        JSONObject config = new JSONObject(ads("{\"a\":1,\"b\":2}", "com.example.a", url("a"), "com.example.b", url("b"),
                "com.example.c", url("c.png"), "com.example.bad", url("bad.png"), "com.example.late", url("late.png")));
        // Removing a1 breaks the fourth entry; the list is expected to end there, so late.png is
        // never fetched.
        config.getJSONObject("ad3").remove("a1");
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).get();
        Handler handler = new Handler(getMainLooper());
        AdConfigStore.loadAdsFromConfig(activity, config.toString(), handler);
        // a and b get 404 images; per the test name, only the first entry keeps the default image,
        // so b is dropped.
        assertEquals(asList("com.example.a", "com.example.c"), packages(AdConfigStore.launchAds));
        assertNull(hits.get("/late.png"));
        assertTrue(AdConfigStore.showOnLaunch);
        assertFalse(AdConfigStore.showOnClose);
        // a field of another type ends the list the same way
        AdConfigStore.reset();
        config.getJSONObject("ad3").put("a1", 5);
        AdConfigStore.loadAdsFromConfig(activity, config.toString(), handler);
        assertEquals(asList("com.example.a", "com.example.c"), packages(AdConfigStore.launchAds));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, loading an empty config leaves the list from the previous load in place.
        AdConfigStore.loadAdsFromConfig(activity, "{}", handler);
        assertEquals("offline: kept", 2, AdConfigStore.launchAds.size());
    }
}
