/*
 * Hosts the game view and its FMOD audio device in a full-screen activity, and lays a sliding
 * Burstly banner and a precached interstitial over it, along with the share, login, link and
 * display helpers that the game calls. The lifecycle and focus callbacks keep isRunning, hasFocus
 * and gamePaused in step, so the game's pause and resume hooks fire once per change. Banner
 * requests go through showAds; the listener callback didLoad then slides the banner in, unless
 * hideAds was called since. animateBanner and quickCloseAds move the banner between the screen and
 * a spot below its bottom edge. Sharing runs through a static handler that onResume creates and
 * onPause drops, so tweet and post requests do nothing while that handler is null or still has
 * messages queued.
 */
package com.talmedor.WheresMyHoliday_GOO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.burstly.lib.BurstlySdk;
import com.burstly.lib.ui.AdSize;
import com.burstly.lib.ui.BurstlyView;
import com.burstly.lib.ui.IBurstlyAdListener;
import com.crittercism.app.Crittercism;
import com.evtetec.DMO.DMOAnalyticsEngine;
import com.evtetec.common.BaseActivity;
import com.evtetec.common.Constants;
import com.evtetec.common.WMWView;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import org.fmod.FMODAudioDevice;

/**
 * Both BurstlyView instances register this activity as their listener, so any of the ad callbacks
 * below may come from either the banner or the interstitial.
 */
public class WMWActivity extends BaseActivity implements IBurstlyAdListener
{
	private static final String BURSTLY_PUBLISHER_ID	= "YOUR_BURSTLY_PUBLISHER_ID";
    /**
     * Preference key that keeps the generated installation id across launches.
     */
    private static final String PREFS_INSTALLATION_ID = "installationId";
    private static final String MAIN_MENU_INTER_ZONE_ID = "YOUR_BURSTLY_INTERSTITIAL_ZONE_ID";
    
    
	public static boolean register = true;
    
    private static class FinishActivityArgs
    {
        public FinishActivityArgs()
        {
        }
    }
    
    /**
     * Zone last passed to precacheIntersitial, and reused by didPrecacheAd when a show request was
     * waiting; it starts empty, so a first call with an empty name changes nothing.
     */
    protected String mInterZoneId = "";
    
    /**
     * Static, so it outlives any one instance; sendTweet and postToFacebook set it, and it is
     * passed to both share calls.
     */
    private static boolean mPerryActive = false;
    // Banner Ads Stuff
    private int bannerHeight;
    
    /**
     * Installation id of user
     */
    private String installationId;
    
    /**
     * isRunning is true between onResume and onPause, and hasFocus mirrors the window focus;
     * gamePaused starts true, so the first resume that has focus fires the resume hook.
     */
    private boolean isRunning = false;
    private boolean hasFocus = false;
    private boolean gamePaused = true;
    
    /*
     * Message Handler for finish activity
     */
    private class MessageHandler extends Handler {
        /**
         * Only a message whose obj is a FinishActivityArgs closes the activity; any other message
         * is ignored.
         */
        public void handleMessage(Message message) {
            if (message.obj instanceof FinishActivityArgs)
                finish();
        }
    }

    /**
     * private variable to hold the handler for this activity
     */
    private Handler _handler = new MessageHandler();

    static {
        // Runs when the class is loaded, before the field initializers below create the
        // FMODAudioDevice that needs the native library.
        System.loadLibrary("fmodex");
    }

    /**
     * thread variable to hold the UI thread
     */
    private Thread _uiThread = Thread.currentThread();

    /**
     * variable to hold the AudioDevice for FMOD
     */
    private FMODAudioDevice _audioDevice = new FMODAudioDevice();

    /**
     * Volatile, so a write on one thread is seen by a read on another; didPrecacheAd sets it, and
     * each new precache and failedToDisplayAds clear it.
     */
    protected volatile boolean mInterAdPrecached;
	
	protected BurstlyView mInterstitial;
    
    /**
     * Remembers a show request made before any ad was ready; didPrecacheAd acts on it.
     */
    protected volatile boolean showInterOnLoad = false;
    
    private BurstlyView mBanner;
    
    /**
     * Set once switchToGameView has built the banner; until then showAds does nothing.
     */
    private boolean didInitAdView = false;
    private boolean willPrecacheAds = false;
    /**
     * mZoneId is the zone of the ad now on the banner, and mPreZoneId the zone of the request in
     * flight; didLoad copies the second into the first.
     */
    private String mZoneId = "";
    private String mPreZoneId = "";
    private Context mContext = this;
    
    private final Handler handler = new Handler();
    /**
     * Set by hideAds and cleared by showAdsWithScreenName; didLoad reads it, so an ad that arrives
     * after a hide does not slide the banner in.
     */
    private boolean shouldHideAds = false;
    private Runnable runHideAdsAnimation = new Runnable() {
        @Override
        public void run()
        {
            onBannerAnimationEnd();
        }
    };
    
    /**
     * Returned by the getPackageName override, given to WMWView and used for the version lookup,
     * so each of these sees this fixed string.
     */
    private String _activityPackageName = "com.talmedor.WheresMyHoliday_GOO";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// The SDK is set up before switchToGameView creates any BurstlyView, and onDestroy shuts
    	// it down after those views are destroyed.
    	BurstlySdk.init(this);
        
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        installationId = prefs.getString(PREFS_INSTALLATION_ID, "");
        bannerHeight = 100;
        
        // An empty stored value means no id exists yet; a random UUID is made once and committed,
        // so later launches read the same id.
        if (installationId.length() == 0) {
            installationId = UUID.randomUUID().toString();
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putString(PREFS_INSTALLATION_ID, installationId);
            prefEdit.commit();
        }
        
        // Disable Title Bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen app
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Fills the link and version fields before the game view exists, so the getters return
        // them from the start.
        setDataFromManifest();
        Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID"); 
        
        // Runs last because the window feature requested above must come before setContentView.
        switchToGameView();
    }
    
    
    private void switchToGameView()
    {
        // Each call makes a new game view and layout; onDisneyBootSucceeded calls this again and
        // replaces both.
        _view = new WMWView(this, _activityPackageName);

        RelativeLayout.LayoutParams paramsf = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT
                );
        _view.setLayoutParams(paramsf);
        
        RelativeLayout rl = new RelativeLayout(this);
        rl.addView(_view);
        
        // Releases any banner from an earlier call before the field points to a new one.
        if (mBanner != null)
            mBanner.destroy();
        mBanner = new BurstlyView(this);
        mBanner.setBurstlyViewId("banner");
        mBanner.setBurstlyAdListener(this);
        mBanner.setPublisherId(BURSTLY_PUBLISHER_ID);
        
        didInitAdView = true;
        
        // Banner starts just below the bottom edge of the screen, hidden
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A top margin equal to the display height puts the banner's top edge at the bottom of the
        // screen; on a 1280 px tall display the margin is 1280, so nothing of the banner shows.
        params.setMargins(0, getDisplayHeight(), 0, 0);
        rl.addView(mBanner, params);
        
        mBanner.setVisibility(View.GONE);
        // Clickability serves as the "banner is on screen" flag: showAds and hideAds test it, and
        // animateBanner and quickCloseAds set it.
        mBanner.setClickable(false);
        mBanner.setDefaultSessionLife(15);

        // Creates the interstitial only if none exists, so a second switchToGameView keeps the
        // same one and its precache state.
        createIntersitialObj();
        setContentView(rl, new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.MATCH_PARENT));
    }
    
    public void createIntersitialObj()
    {
        if (mInterstitial == null)
        {
            mInterstitial = new BurstlyView(this);
            mInterstitial.setPublisherId(BURSTLY_PUBLISHER_ID);
            mInterstitial.setZoneId(MAIN_MENU_INTER_ZONE_ID);
            mInterstitial.setBurstlyViewId("interstitial");
            mInterstitial.setBurstlyAdListener(this);
        }
	}
    
    public void destroyIntersitialObj()
    {
        // Set to null after destroy, so createIntersitialObj can build a fresh one and the delayed
        // retry in requestThrottled skips it.
        if (mInterstitial != null)
        {
            mInterstitial.destroy();
            mInterstitial = null;
        }
	}
    
    /**
     * Rebuilds the views and starts audio; unlike onResume, it does not test gamePaused, so
     * onGameResume runs whenever the activity is running and focused.
     */
    public void onDisneyBootSucceeded()
    {
        switchToGameView();

        onStartBody();

    if (hasFocus && isRunning)
    {
      gamePaused = false;
      onGameResume();
    }
    }
    
    public void onDisneyBootFailed()
    {
    finish();
    }
    
    /**
     * Audio starts only once a game view exists.
     */
    private void onStartBody()
    {
    	if (_view != null)
            _audioDevice.start();
    }

    // the activity calls this function when it gains or loses focus
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Stored even when there is no view yet, so a later onResume can act on it.
        this.hasFocus = hasFocus;

        if (_view != null)
        {
            // Each branch flips gamePaused before calling its hook, so repeated focus events with
            // the same value fire the hook at most once.
            if (hasFocus && isRunning && gamePaused) 
            {
                gamePaused = false;
                onRegainedFocus();
            }
            if (!hasFocus && isRunning && !gamePaused)
            {
                gamePaused = true;
                onLostFocus();
            }


        }
    }

    // the activity calls this function when it is started up
    protected void onStart()
    {
        super.onStart();
        
        onStartBody();

        
    }
    
    // the activity calls this function when it is restored
    protected void onResume()
    {
        super.onResume();

        // Set before the focus test below, which needs it to be true.
        isRunning = true;

        if (_view != null)
        {
            _view.onResume();
            _audioDevice.start();

            if (hasFocus && isRunning && gamePaused) 
            {
                gamePaused = false;
                onGameResume();
            }
        }
        

        // Creates the share handler again (onPause set it to null), so sharing works only between
        // onResume and onPause; the WAIT message queued for 5000 ms makes sendTweet and
        // postToFacebook return early for the first five seconds after each resume.
        shareHandler = getShareHandler();
        Message wait = new Message();
        wait.what = WAIT;
        shareHandler.sendMessageDelayed(wait, 5000);
        if(mInterstitial != null)
        {
                // Precache InterstitialAd when load
                mInterstitial.onShowActivity();
                // The flag is cleared before the new precache, so showInterstitial waits until
                // didPrecacheAd marks the new ad ready.
                mInterAdPrecached = false;
                mInterstitial.precacheAd();
        }
        
    }
    
    // the activity calls this function when it is paused
    protected void onPause()
    {
        super.onPause();

        // Cleared first, so focus changes while paused leave the game hooks alone.
        isRunning = false;

        if (_view != null)
        {
            _view.onPause();
            _audioDevice.stop();

            // Pauses the game only if it was running, so onGamePause does not fire twice in a row.
            if (!gamePaused)
            {
                gamePaused = true;
                onGamePause();
            }


        }
        if(mInterstitial != null)
        {
            mInterstitial.onHideActivity();
        }
        
        // Drops every pending message, including any queued share or screenshot retry, before the
        // handler is released; the next onResume builds a new one.
        shareHandler.removeCallbacksAndMessages(null);
        if (shareHandler.hasMessages(SHARE_TO_FACEBOOK))
        {
            shareHandler.removeMessages(SHARE_TO_FACEBOOK);
        }
        if (shareHandler.hasMessages(SHARE_TO_TWITTER))
        {
            shareHandler.removeMessages(SHARE_TO_TWITTER);
        }
        if (shareHandler.hasMessages(WAIT))
        {
            shareHandler.removeMessages(WAIT);
        }
        
        shareHandler = null;
    }
    
    // the activity calls this function when it is stopped
    protected void onStop()
    {
        super.onStop();

        if (_view != null)
        {
            _audioDevice.stop();
        }
    }
    
    protected void onDestroy()
    {     
        // The ad views are destroyed before BurstlySdk.shutdown, in the reverse order from
        // onCreate.
        if(mBanner != null)
        	mBanner.destroy();
        destroyIntersitialObj();
        BurstlySdk.shutdown(this);
        super.onDestroy();
    }
    
    /**
     * Asking again for the current zone only slides the banner in if it is hidden; a new zone
     * sends a request and records that zone in mPreZoneId. For example, with mZoneId "menu",
     * showAds("level") requests a "level" ad, and didLoad then sets mZoneId to "level".
     */
    private void showAds(String zoneId)
    {
        if(didInitAdView)
        {
            // The comparison ignores case, so "Menu" and "menu" count as the same zone.
            if(mZoneId.equalsIgnoreCase(zoneId))
            {
                if(mBanner != null)
                {
                    if(!mBanner.isClickable())
                        animateBanner(true);
                }
            }
            else
            {
                mPreZoneId = zoneId;
                willPrecacheAds = false;
                if(mBanner != null)
                {
                    if(mBanner.isClickable())
                        willPrecacheAds = true;
                    mBanner.setZoneId(zoneId);
                    mBanner.sendRequestForAd();
                }
            }
        }
    }
    
    /**
     * Both views must already exist, that is, switchToGameView must have run.
     */
    public void setBurstlyAppId(String id)
    {
    	mBanner.setPublisherId(id);
    	mInterstitial.setPublisherId(id);
    }
    
    public void showAdsWithScreenName(final String screenName)
    {
        // The flag is cleared on the calling thread before the request is posted, so any didLoad
        // from this point on may show the banner.
        shouldHideAds = false;
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                WMWActivity.this.showAds(screenName);
            }
        });  
    }
    
    public void hideAds()
    {
        shouldHideAds = true;
        // Posts the slide-out only when the banner is marked on screen, or when it is null and
        // animateBanner returns at once; otherwise only the flag stops a pending didLoad.
        if(mBanner == null || mBanner.isClickable())
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    WMWActivity.this.animateBanner(false);
                }
            });
        }
    }
    
    public void didPrecacheAd(String network)
    {
        // Called when the interstitial ad is ready to be shown.
    	mInterAdPrecached = true;
        // Completes a show request made while no ad was ready, using the zone saved by
        // precacheIntersitial.
        if(showInterOnLoad)
        {
            showInterstitial(mInterZoneId);
        }
    }
       
    /**
     * When an ad is ready, the zone is set and the request sent on the UI thread; otherwise the
     * request is kept for didPrecacheAd.
     */
    public void showInterstitial(String screenName)
    {
        // If no ad is precached, the request is kept and didPrecacheAd shows it.
        if(mInterAdPrecached)
        {
        	runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mInterstitial.setZoneId(screenName);
                    mInterstitial.sendRequestForAd();
                }
            });
        }
        else
        {
            showInterOnLoad = true;
        }
    }
    
    public void precacheIntersitial(String screenName)
    {
        // The same zone as last time does nothing, so repeated calls don't restart the precache;
        // for example, going from "" to "pause" sets the zone and starts a precache.
        if(!TextUtils.equals(mInterZoneId, screenName))
        {
            mInterZoneId = screenName;
            mInterstitial.setZoneId(mInterZoneId);
            
            // Both flags are reset, so a ready state or pending show left from the previous zone
            // is not carried over.
            showInterOnLoad = false;
            mInterAdPrecached = false;
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mInterstitial.precacheAd();
                }
            });
        }
    }
    
    public void buyFullVersion()
    {
        openURL(UPSELL_LINK);
    }

  public final String getInstallationId()
  {
    return installationId;
  }
    
    @Override
    public String getPackageName()
    {
      return _activityPackageName;
    }
    
    public boolean isConnectedToNetwork() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // True while connecting as well as when connected, and false when there is no active
        // network.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
    
    /**
     * Reads the app's manifest meta-data. A missing bundle or SKUMarket key throws inside the try,
     * and the catch leaves every field not yet assigned at its old value.
     */
    public void setDataFromManifest()
    {
        try
        {
            PackageManager manager = getPackageManager();
                  Log.d("WMWJava", "Test!");
                  ApplicationInfo ai = manager.getApplicationInfo(getComponentName().getPackageName(), PackageManager.GET_META_DATA);

                  Bundle bundle = ai.metaData;

                  UPSELL_LINK = bundle.getString("UpsellLink");   
                  PERRY_UPSELL_LINK = bundle.getString("PerryUpsellLink");

                  RATE_LINK = bundle.getString("RateLink");

                  APP_INFO = "Android " + bundle.getString("SKUType") + " - " + bundle.getString("SKUMarket").toUpperCase();

          // Looks up the version by the fixed package string, not by the component's package.
          PackageInfo info = manager.getPackageInfo(_activityPackageName, 0);
          APP_VERSION = info.versionName;

          BUILD_INFO = bundle.getString("BundleInfo");
        }
        catch (Exception err)
        {
            Log.wtf("WMWJava", "Package manager get FAILED!");
        }

    }
    public void requestOpenPerryUpsellLink()
    {
        openURL(PERRY_UPSELL_LINK);
    }

    public String getAppVersion()
    {
        return APP_VERSION;
    }

    public String getAppInfo()
    {
        return APP_INFO;
    }

    public String getAppBuildInfo()
    {
        return BUILD_INFO;
    }

    public int getDisplayWidth()
    {
        DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.widthPixels;
    }

    public int getDisplayHeight()
    {
        DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.heightPixels;
    }

    public float getDisplayWidthInMM()
    {
        DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Pixels divided by dots per inch gives inches, and times 25.4 gives millimetres; for example,
    // 1080 px at 480 xdpi is 2.25 in, or 57.15 mm.
    float widthInInches = metrics.widthPixels / metrics.xdpi;
    return widthInInches * 25.4f;
    }
    
    public float getDisplayHeightInMM()
    {
        DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    float heightInInches = metrics.heightPixels / metrics.ydpi;
    return heightInInches * 25.4f;
    }
    
    public int dipToPixel(float dip)
    {
        Log.e("", "getResources().getDisplayMetrics().density: "+getResources().getDisplayMetrics().density);
        // Rounds to the nearest pixel; at density 1.5, 33 dip is 49.5, which becomes 50 px.
        return Math.round(getResources().getDisplayMetrics().density*dip);
    }
    
    public float pixelToDip(int pixels)
    {
        // No rounding: 96 px at density 1.5 is 64.0 dip.
        return pixels / getResources().getDisplayMetrics().density;
    }

    public String getLanguageCode()
    {
        // Codes come from the default locale, for example "en" and "US"; the country may be empty.
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }
    
    public String getCountryCode()
    {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

	public void rateApp()
    {
    	openURL(RATE_LINK);
	}

    public void openURL(String url)
    {
    	Log.i("WMWJava", "Launching url: " + url);
    	// Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
    	// ActivityNotFoundException if no app does.
    	Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
    	startActivity(intent);
    }
    
    public void logEvent(final String name, final String context)
    {
        // Posted to the UI thread, so the analytics call runs there whatever thread the game calls
        // from.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                DMOAnalyticsEngine.logEvent(name, context);
            }
        });
    }
    
    public void setDisplayPercent(final float percent)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Runs on the UI thread, like logEvent, because it changes the view.
                _view.setSizeAsPercentOfOriginal(percent);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
		super.onActivityResult(requestCode, resultCode, data);
    }
    
    private boolean wasScreenCaptured()
    {
            // A capture counts as done once screenshot.png exists at the root of external storage.
            String path = Environment.getExternalStorageDirectory().getPath() ;
            File file = new File(path + "/screenshot.png");
            return file.exists();
    }
    
    public void captureScreen()
    {
        try{
                // Deletes any old file first, so wasScreenCaptured can't mistake an earlier
                // capture for this one; errors while deleting are ignored.
                String path = Environment.getExternalStorageDirectory().getPath() ;
                File file = new File(path + "/screenshot.png");
                if(file.exists())
                        file.delete();
        }
        catch(Exception e){

        }

        _view.getRenderer().screenCaptured();
    }
    
    /**
     * While the file is missing, it queues another check in 2000 ms and a WAIT in 3000 ms; once
     * the file exists, it tweets if isScreenCaptureReady is set, and otherwise only sets it.
     * sendTweet sets the flag first, so the first check that finds the file sends the tweet.
     */
    public void didScreenCaptured()
    {
        if(shareHandler != null)
        {
            //Check For ScreenShot
            if(!wasScreenCaptured())
            {
                Message msg = new Message();
                msg.what = SHARE_TO_TWITTER;
                Message wait = new Message();
                wait.what = WAIT;
                shareHandler.sendMessageDelayed(wait, 3000);
                shareHandler.sendMessageDelayed(msg, 2000);
                noOfTry ++;
                // The sixth miss in a row pushes noOfTry to 6, and clearing the queue then ends
                // the polling without a tweet.
                if(noOfTry > 5)
                {
                    shareHandler.removeCallbacksAndMessages(null);
                    shareHandler.removeMessages(SHARE_TO_TWITTER);
                }
            }
            else
            {
                if(isScreenCaptureReady)
                {
                    sendTweetWithoutScreenCapture(mTitle, mMessage);
                }
                else
                {
                    isScreenCaptureReady = true;
                }
            }
        }
    }
    
    private static boolean isScreenCaptureReady = false;
    
    final private static int SHARE_TO_FACEBOOK = 0;
    final private static int SHARE_TO_TWITTER = 1;
    final private static int WAIT = 2;
    int noOfTry;
    private static String mMessage, mTitle;
    /**
     * Static, so it is shared by every instance; onPause sets it to null and getShareHandler
     * creates it lazily.
     */
    static private Handler shareHandler = null;
    private Handler getShareHandler()
    {
        // Handler() binds to the looper of the calling thread, which is the main thread when
        // onResume calls this.
        if(shareHandler == null)
            shareHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case SHARE_TO_FACEBOOK:
                    	share(mContext, Constants.shareTarget.FACEBOOK, mTitle, mMessage, mPerryActive);
                        break;
                    case SHARE_TO_TWITTER:
                        // retry until the screenshot file exists
                        didScreenCaptured();
                        break;
                    case WAIT:
                        //Do Nothing
                        break;

                    default:
                        break;
                    }
                }

            };
        return shareHandler;
    }
    
    public void sendTweetWithoutScreenCapture(String message, String title)
    {
    	share(mContext, Constants.shareTarget.TWITTER, mTitle, mMessage, mPerryActive);
    }
    
    public void sendTweet(String message, String title, boolean perryActive)
    {
        // The retry count resets even when the call returns early below.
        noOfTry = 0;
        // Does nothing while the handler is absent or any share or WAIT message is pending, so a
        // tweet asked for during an earlier share's wait window is dropped.
        if(shareHandler == null || shareHandler.hasMessages(SHARE_TO_FACEBOOK)
        		|| shareHandler.hasMessages(SHARE_TO_TWITTER) || shareHandler.hasMessages(WAIT))
        	return;
        mTitle = title;
        mMessage = message;
        mPerryActive = perryActive;
        isScreenCaptureReady = true;
        captureScreen();
        didScreenCaptured();
    }
    
    public void postToFacebook(String message, String title, boolean perryActive)
    {
    	if(shareHandler == null || shareHandler.hasMessages(SHARE_TO_FACEBOOK)
        		|| shareHandler.hasMessages(SHARE_TO_TWITTER) || shareHandler.hasMessages(WAIT))
        	return;
        mTitle = title;
        mMessage = message;
        mPerryActive = perryActive;
        Message msg = new Message();
        msg.what = SHARE_TO_FACEBOOK;
        Message wait = new Message();
        wait.what = WAIT;
        // The share is posted at once, and the WAIT blocks any other share request for the next
        // 3000 ms.
        shareHandler.sendMessageDelayed(wait, 3000);
        shareHandler.sendMessageDelayed(msg, 0);
    }
 
    public void isFacebookLoggedIn()
    {
        final Activity activity = this;
        Handler handler = new Handler(getMainLooper());
        // The result comes back later through notifyFacebookLoggedIn, posted on the main looper
        // after 10 ms.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                notifyFacebookLoggedIn(facebookIsLoggedIn(activity));
            }
        }, 10);
    	
    }
    
    public void isFacebookLoggedInOrLogin()
    {
        final Activity activity = this;
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Starts a login only when not logged in; otherwise it reports true at once.
                if(!facebookIsLoggedIn(activity))
                    facebookLoginOnly(activity);
                else
                    notifyFacebookLoggedIn(true);
            }
        }, 10);
    }
    
    public void isTwitterLoggedIn()
    {
        final Activity activity = this;
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Like the Facebook check, the answer comes back through a callback rather than a
                // return value.
                notifyTwitterLoggedIn(twitterIsLoggedIn(activity));
            }
        }, 10);
    }
    
    public void logoutFacebook()
    {
        final Context context = this;
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Posted to the main looper, like the other connection calls.
                logoutConnection(context, Constants.shareTarget.FACEBOOK);
            }
        }, 10);
    }

    public void logoutTwitter()
    {
        final Context context = this;
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                logoutConnection(context, Constants.shareTarget.TWITTER);
            }
        }, 10);
    }
    
    public void notifyDoneGraphicContextRestore()
    {
    }
    
    public void animateBanner(final boolean show)
    {
        if (mBanner == null)
            return;
        
        int fromYDelta = 0;
        int toYDelta = 0;

        // Clickability changes at the start, so showAds and hideAds see the new state before the
        // slide finishes.
        if (show)
        {
            this.mBanner.setVisibility(View.VISIBLE);
            this.mBanner.onShowActivity();

            this.mBanner.setClickable(true);
        }
        else
        {
            this.mBanner.setClickable(false);
        }

        // Offsets are relative to the layout position: with bannerHeight 100, showing slides from
        // 100 px down up to 0, and hiding slides from 0 down to 100.
        if (!show)
        {
            fromYDelta = 0;
            toYDelta = fromYDelta + bannerHeight;
        }
        else
        {
            fromYDelta = fromYDelta + bannerHeight;
            toYDelta = 0;
        }

        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts the banner bannerHeight above the bottom, centred, in place of the below-screen
        // margin set at creation and by quickCloseAds.
        params.setMargins(0, getDisplayHeight() - bannerHeight, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBanner.setLayoutParams(params);
        
        TranslateAnimation slide = new TranslateAnimation(0, 0, fromYDelta,
                toYDelta);
        slide.setDuration(500);
        // fillAfter keeps the banner drawn at its final offset until quickCloseAds moves it below
        // the screen.
        slide.setFillAfter(true);
        mBanner.startAnimation(slide);
        
        slide.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // A finished hide hands off to quickCloseAds; a finished show unpauses and enables
                // the banner.
                if (!show)
                {
                    quickCloseAds();
                }
                else 
                {
                    mBanner.setClickable(true);
                    mBanner.setPaused(false);
                    mBanner.setEnabled(true);
                }
            }
        });
    }

    /**
     * Pauses and disables the banner, then restores the below-screen margin used at creation; a
     * clickable value of false marks it hidden.
     */
    private void quickCloseAds()
    {
        if (mBanner == null)
            return;
        mBanner.setClickable(false);
        mBanner.setPaused(true);
        mBanner.setEnabled(false);
        mBanner.onHideActivity();
        
        // Move the banner back below the bottom edge of the screen
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getDisplayHeight(), 0, 0);
        mBanner.setLayoutParams(params);
    }
    
    
    public void onBannerAnimationEnd()
    {
        // Always hides, whichever animation ended.
        animateBanner(false);
    }
    
    public void adNetworkDismissFullScreen(String network)
    {
    }

    public void adNetworkPresentFullScreen(String network)
    {
    }
    public void adNetworkWasClicked(String network)
    {
    }
   
    public void attemptingToLoad(String network)
    {
    }
    
    public void didLoad(String network, boolean didPlay)
    {
        Log.e("WMW", "***burstly didLoad!");
        // Ignores ads that load after hideAds. It slides the banner in when the zone is unchanged,
        // when there is no banner, or when the banner is hidden; a different zone that arrives
        // while the banner is showing replaces the ad in place without a new slide.
        if (!shouldHideAds)
        {
            if(mZoneId.equalsIgnoreCase(mPreZoneId) || mBanner == null || !mBanner.isClickable())
                animateBanner(true);
            // Copied even when no slide happened, so the next showAds for this zone counts as the
            // current zone.
            mZoneId = mPreZoneId;
        }
    }
    
    public void failedToLoad(String network)
    {
    }
    public void failedToDisplayAds()
    {
        Log.e("WMW", "***burstly ads failedToDisplayAds!");

    	// Until the next didPrecacheAd, showInterstitial only waits for it.
    	mInterAdPrecached = false;

    }
    
    /**
     * Tries the interstitial precache again after the wait the ad library reports, posted on the
     * main looper.
     */
    public void requestThrottled(int timeToWaitMS)
    {
        Log.e("WMW", "***burstly ads requestThrottled! Time To Wait: " + timeToWaitMS);
        
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (mInterstitial != null) // destroyed while waiting
                    mInterstitial.precacheAd();
            }
        }, timeToWaitMS);
    }
    
    public void startRequestToServer()
    {
        
    }
    
    public void finishRequestToServer()
    {
        
    }

    /**
     * The remaining listener callbacks have no effect in this activity.
     */
    public void viewDidChangeSize(AdSize oldSize, AdSize newSize){}

    public void onExpand(boolean isOverlay) {}

    public void onCollapse() {}

    public void onShow() {}

    public void onHide() {}
    
    
}
