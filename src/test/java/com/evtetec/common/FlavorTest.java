/*
 * A concrete subclass passes its activity class and expected manifest values. launch builds that
 * activity under Robolectric before each test, and pause undoes a still-resumed state after it.
 * Tests reach the activity's methods by name through call and its own fields through field, as the
 * native game does, and they mostly check results through the log lines that the stub libraries
 * write. Timed behavior is driven by advancing the main looper with idle, so delayed work runs
 * only when a test moves the clock.
 */
package com.evtetec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of one store flavor's WMWActivity, driven through its public calls by name, as the
 * native game calls them. Each flavor runs these against its own manifest.
 */
public abstract class FlavorTest
{
    private final Class<? extends BaseActivity> activityClass;
    private final String appInfo, buildInfo, upsellLink, perryLink, rateLink;

    /**
     * Kept so tests can drive later lifecycle steps on the same activity.
     */
    protected ActivityController<? extends BaseActivity> controller;
    protected BaseActivity activity;

    protected FlavorTest(Class<? extends BaseActivity> activityClass, String appInfo, String buildInfo,
            String upsellLink, String perryLink, String rateLink)
    {
        this.activityClass = activityClass;
        this.appInfo = appInfo;
        this.buildInfo = buildInfo;
        this.upsellLink = upsellLink;
        this.perryLink = perryLink;
        this.rateLink = rateLink;
    }

    @Before
    public void launch()
    {
        // setup runs create, start, postCreate, resume and visible. The focus event that follows
        // is what lets the game be found running.
        controller = Robolectric.buildActivity(activityClass).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void pause()
    {
        // The share handler is static: pausing drops it, as the next activity expects.
        if (activity.isResumed())
            controller.pause();
    }

    // Calls the activity's public method of that name and number of arguments.
    protected Object call(String name, Object... args) throws Exception
    {
        // getMethods includes inherited public methods. The first match on name and parameter
        // count is invoked, whatever the parameter types, and invoke unboxes arguments such as
        // 50f.
        for (Method method : activity.getClass().getMethods())
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
                return method.invoke(activity, args);
        throw new NoSuchMethodException(name);
    }

    protected Object field(String name) throws Exception
    {
        // getDeclaredField sees only fields declared on the runtime class, not on BaseActivity, so
        // the field must be declared in the flavor's activity.
        Field field = activity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    protected static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    protected static String lastLog(String tag)
    {
        List<String> messages = logs(tag);
        // Gives null when nothing was logged under the tag.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    protected static void idle(long ms)
    {
        // Runs every main-looper task that comes due within ms, so idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected WMWRenderer game()
    {
        return activity._view.getRenderer();
    }

    protected BurstlyView banner()
    {
        // Relies on the layout that the launch test checks, with the banner at index 1 beside the
        // game view.
        RelativeLayout layout = (RelativeLayout) activity._view.getParent();
        return (BurstlyView) layout.getChildAt(1);
    }

    private static File screenshot()
    {
        return new File(Environment.getExternalStorageDirectory(), "screenshot.png");
    }

    @Test
    public void launchShowsTheGameWithAHiddenBannerAndReadsTheManifest() throws Exception
    {
        // The banner starts gone, with a top margin equal to the display height, which places it
        // just below the screen.
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
        assertSame(activity._view, layout.getChildAt(0));
        BurstlyView banner = (BurstlyView) layout.getChildAt(1);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(call("getDisplayHeight"), ((RelativeLayout.LayoutParams) banner.getLayoutParams()).topMargin);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(field("mInterstitial") instanceof BurstlyView);

        String id = (String) call("getInstallationId");
        // The round trip through UUID only matches an id in canonical lowercase form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(appInfo, call("getAppInfo"));
        assertEquals("1.0.0", call("getAppVersion"));
        assertEquals(buildInfo, call("getAppBuildInfo"));
        assertEquals(List.of("init"), logs("BurstlySdk"));
        assertTrue(lastLog("Crittercism").startsWith("init "));

        // A second activity, only created, must report the same id, so the id outlives the
        // instance that made it.
        BaseActivity second = Robolectric.buildActivity(activityClass).create().get();
        assertEquals(id, second.getClass().getMethod("getInstallationId").invoke(second));
    }

    @Test
    public void lifecyclePausesAndResumesTheGameAndAudio() throws Exception
    {
        assertTrue(game().running);
        assertEquals("start", lastLog("FMODAudioDevice"));
        controller.windowFocusChanged(false);
        assertFalse(game().running);
        controller.windowFocusChanged(true);
        assertTrue(game().running);

        controller.pause();
        assertFalse(game().running);
        assertEquals("stop", lastLog("FMODAudioDevice"));
        controller.resume();
        assertEquals("resume", lastLog("WMWGame"));
        assertEquals("start", lastLog("FMODAudioDevice"));

        BurstlyView interstitial = (BurstlyView) field("mInterstitial");
        controller.pause();
        // Clearing the log after pause isolates what stop alone logs: one audio stop.
        ShadowLog.clear();
        controller.stop();
        assertEquals(List.of("stop"), logs("FMODAudioDevice"));
        controller.destroy();
        // After destroy, the @After hook skips pausing because the activity is no longer resumed.
        assertTrue(banner().destroyed && interstitial.destroyed);
        assertEquals(List.of("shutdown"), logs("BurstlySdk"));
    }

    @Test
    public void bootResultRebuildsTheGameOrFinishes() throws Exception
    {
        WMWView oldView = activity._view;
        BurstlyView oldBanner = banner();
        // Boot success replaces the view and the banner with new, attached and running ones, and
        // boot failure finishes the activity.
        call("onDisneyBootSucceeded");
        assertNotSame(oldView, activity._view);
        assertNotSame(oldBanner, banner());
        assertTrue(activity._view.isAttachedToWindow());
        assertTrue(game().running);
        assertEquals("start", lastLog("FMODAudioDevice"));

        call("onDisneyBootFailed");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerSlidesInForAZoneAndOutWhenHidden() throws Exception
    {
        BurstlyView banner = banner();
        call("showAdsWithScreenName", "menu");
        assertEquals("menu", banner.zoneId);
        // The zone is set at once, but the slide needs time, so each check waits 600 ms.
        idle(600);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isClickable() && banner.isEnabled() && !banner.paused);

        call("hideAds");
        idle(600);
        assertFalse(banner.isClickable() || banner.isEnabled());
        assertTrue(banner.paused);
        assertEquals(call("getDisplayHeight"), ((RelativeLayout.LayoutParams) banner.getLayoutParams()).topMargin);

        call("showAdsWithScreenName", "menu");
        idle(600);
        assertTrue(banner.isClickable() && banner.isEnabled());
        // Showing the same zone again reuses the loaded ad, so the stub's request count stays at
        // 1.
        assertEquals(1, banner.requests);

        // A load that lands after hideAds leaves the banner hidden.
        call("hideAds");
        idle(600);
        // A new zone sends a second request, and hiding before its posted didLoad runs must still
        // leave the banner unclickable.
        call("showAdsWithScreenName", "level");
        call("hideAds");
        idle(600);
        assertEquals(2, banner.requests);
        assertFalse(banner.isClickable());

        call("setBurstlyAppId", "abc");
        assertEquals("abc", banner.publisherId);
        assertEquals("abc", ((BurstlyView) field("mInterstitial")).publisherId);
    }

    @Test
    public void interstitialShowsOnlyWhenPrecached() throws Exception
    {
        BurstlyView interstitial = (BurstlyView) field("mInterstitial");
        call("precacheIntersitial", "level");
        assertEquals("level", interstitial.zoneId);
        // The stub answers precacheAd later on the main looper, so the show cannot request yet.
        // idle(0) delivers didPrecacheAd, and the held show then requests once.
        int precaches = interstitial.precaches;
        call("showInterstitial", "level");
        assertEquals(0, interstitial.requests);

        idle(0);
        assertEquals(1, interstitial.requests);

        // The same zone name in another string keeps the precached ad.
        call("precacheIntersitial", new String("level"));
        // new String makes a distinct object, so this holds only if zones are compared by content.
        assertEquals(precaches, interstitial.precaches);
        call("showInterstitial", "level");
        assertEquals(2, interstitial.requests);

        ((IBurstlyAdListener) activity).failedToDisplayAds();
        call("showInterstitial", "level");
        assertEquals(2, interstitial.requests);

        ((IBurstlyAdListener) activity).requestThrottled(1000);
        // The retry comes due exactly 1000 ms after requestThrottled. The last 1 ms sends the
        // precache, and its posted answer brings the pending show's request, for 3.
        idle(999);
        assertEquals(precaches, interstitial.precaches);
        idle(1);
        assertEquals(precaches + 1, interstitial.precaches);
        assertEquals(3, interstitial.requests);

        // A retry that comes due after the activity is gone does nothing.
        ((IBurstlyAdListener) activity).requestThrottled(1000);
        controller.pause().stop().destroy();
        idle(1000);
    }

    @Test
    public void storeLinksOpenTheManifestLinks() throws Exception
    {
        String[][] cases = { { "buyFullVersion", upsellLink }, { "rateApp", rateLink },
                { "requestOpenPerryUpsellLink", perryLink } };
        for (String[] linkCase : cases)
        {
            call(linkCase[0]);
            // Started intents are taken in order, so each loop step reads the intent that its own
            // call started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(linkCase[1], intent.getDataString());
        }
        call("openURL", "http://example.com/a");
        assertEquals("http://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void factsDescribeTheDeviceAndApp() throws Exception
    {
        // The hdpi qualifier means density 1.5, so 360x640 dp is 540x960 px.
        assertEquals(540, call("getDisplayWidth"));
        assertEquals(960, call("getDisplayHeight"));
        float xdpi = activity.getResources().getDisplayMetrics().xdpi;
        // Pixels divided by dots per inch times 25.4 mm per inch. For example, 540 px at 240 dpi
        // would be 57.15 mm.
        assertEquals(540 / xdpi * 25.4f, (float) call("getDisplayWidthInMM"), 0.01f);
        float ydpi = activity.getResources().getDisplayMetrics().ydpi;
        assertEquals(960 / ydpi * 25.4f, (float) call("getDisplayHeightInMM"), 0.01f);
        // 15 dp times 1.5 is 22.5, expected as 23. 25 px divided by 1.5 is about 16.67 dp.
        assertEquals(23, call("dipToPixel", 15f));
        assertEquals(25 / 1.5f, (float) call("pixelToDip", 25), 0.0001f);

        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("fr", "CA"));
        try
        {
            assertEquals("fr", call("getLanguageCode"));
            assertEquals("CA", call("getCountryCode"));
        }
        finally
        {
            // Restored in finally so that later tests keep their locale.
            Locale.setDefault(saved);
        }

        assertEquals(activityClass.getPackage().getName(), call("getPackageName"));
        assertEquals(true, call("isConnectedToNetwork"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(false, call("isConnectedToNetwork"));
    }

    @Test
    public void analyticsEventsReachTheEngineOnTheUiThread() throws Exception
    {
        // logEvent is called off the main thread. The single logged event must carry the main
        // thread's name, so the activity hands events over to the UI thread.
        Thread caller = new Thread(() -> {
            try
            {
                call("logEvent", "level_start", "menu");
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        caller.start();
        caller.join();
        idle(0);
        assertEquals(List.of("level_start (menu) on " + Looper.getMainLooper().getThread().getName()),
                logs("DMOAnalyticsEngine"));
    }

    @Test
    public void displayPercentScalesTheGameSurface() throws Exception
    {
        int width = activity._view.getWidth();
        int height = activity._view.getHeight();
        call("setDisplayPercent", 50f);
        // For an odd width such as 1081, 1081 / 2f rounds to 541, the same as WMWView's 1081 * 50
        // / 100.
        assertEquals("surface " + Math.round(width / 2f) + "x" + Math.round(height / 2f), lastLog("WMWView"));
        call("setDisplayPercent", 100f);
        assertEquals("surface " + width + "x" + height, lastLog("WMWView"));
    }

    @Test
    public void tweetSharesANewScreenshotOnceTheRendererWroteIt() throws Exception
    {
        // The empty old file has length 0, so a longer file later proves that a new screenshot was
        // written. The 5000 ms idle waits out the time after resume in which shares are dropped.
        screenshot().createNewFile();
        long oldLength = screenshot().length();
        idle(5000);
        call("sendTweet", "Level done", "My game", false);
        // The old screenshot is deleted at once, so a stale image cannot be posted.
        assertFalse(screenshot().exists());
        call("sendTweet", "Other", "Other", false);
        idle(2000);
        assertTrue(screenshot().length() > oldLength);
        assertEquals("TWITTER posted: My game: Level done " + upsellLink + " with " + screenshot(),
                lastLog("SocialConnection"));
        // A second tweet made while the first one waits is dropped, not queued.
        assertFalse(String.join("\n", logs("SocialConnection")).contains("Other"));
    }

    @Test
    public void tweetGivesUpAfterTheSixthMissingScreenshot() throws Exception
    {
        idle(5000);
        call("sendTweet", "Level done", "My game", false);
        idle(0);
        // The screenshot written by idle(0) is deleted. A Facebook post 9000 ms later is still
        // dropped, and after another 1000 ms the tweet has given up and posts go through.
        screenshot().delete();
        idle(9000);
        call("postToFacebook", "Level done", "My game", false);
        idle(0);
        assertEquals(List.of(), logs("SocialConnection"));
        idle(1000);
        call("postToFacebook", "Level done", "My game", false);
        idle(0);
        assertEquals("FACEBOOK posted: My game: Level done " + upsellLink, lastLog("SocialConnection"));
    }

    @Test
    public void facebookPostWaitsForResumeAndBlocksFurtherShares() throws Exception
    {
        controller.pause().resume();
        idle(4999);
        // Counting from this resume, a post at 4999 ms is dropped, not delayed.
        call("postToFacebook", "Too", "Early", true);
        idle(1);
        assertEquals(List.of(), logs("SocialConnection"));

        call("postToFacebook", "Level done", "My game", true);
        idle(0);
        assertEquals(List.of("FACEBOOK signed in", "FACEBOOK posted: My game: Level done " + perryLink),
                logs("SocialConnection"));
        idle(2999);
        // A post 2999 ms after the last one is dropped too.
        call("postToFacebook", "Again", "My game", true);
        idle(1);
        assertEquals(2, logs("SocialConnection").size());
    }

    @Test
    public void signInStateIsToldToTheGame() throws Exception
    {
        call("isFacebookLoggedIn");
        // Sign-in state reaches the game asynchronously, so each query is followed by an idle.
        idle(10);
        assertFalse(game().facebookLoggedIn);
        call("isFacebookLoggedInOrLogin");
        idle(10);
        assertTrue(game().facebookLoggedIn);
        // Clearing the flag by hand proves that the next query reports again instead of leaving
        // the old value.
        game().facebookLoggedIn = false;
        call("isFacebookLoggedIn");
        idle(10);
        assertTrue(game().facebookLoggedIn);
        call("logoutFacebook");
        call("isFacebookLoggedIn");
        idle(10);
        assertFalse(game().facebookLoggedIn);

        idle(5000);
        // The tweet signs in to Twitter, so the next query reports true.
        call("sendTweet", "Level done", "My game", false);
        idle(2000);
        call("isTwitterLoggedIn");
        idle(10);
        assertTrue(game().twitterLoggedIn);
        call("logoutTwitter");
        call("isTwitterLoggedIn");
        idle(10);
        assertFalse(game().twitterLoggedIn);
    }
}
