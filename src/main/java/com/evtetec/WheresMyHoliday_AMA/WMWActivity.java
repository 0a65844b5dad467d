/*
 * Hosts the game's full-screen view and FMOD audio, and connects it to Burstly banner and
 * interstitial ads, crash reporting, analytics, URL launching and Facebook/Twitter sharing. The
 * lifecycle and focus callbacks keep isRunning, hasFocus and gamePaused in step, so the inherited
 * pause and resume hooks fire once per change. Most public ad calls post their work to the UI
 * thread. The Burstly listener methods finish each ad flow: didLoad slides the banner in and
 * commits the zone, and didPrecacheAd releases a waiting interstitial. Sharing runs through one
 * static Handler that exists only between onResume and onPause, and its queued messages also act
 * as a busy flag that blocks a second share.
 */
package com.evtetec.WheresMyHoliday_AMA;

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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class WMWActivity extends BaseActivity implements IBurstlyAdListener{
	private static final String BURSTLY_PUBLISHER_ID = "YOUR_BURSTLY_PUBLISHER_ID";

	private static final String MAIN_MENU_INTER_ZONE_ID = "YOUR_BURSTLY_ZONE_ID";
	
	/**
	 * Counts failed screenshot checks since the last sendTweet; once it passes 5,
	 * didScreenCaptured drops the retry chain.
	 */
	int noOfTry;
	private SharedPreferences prefs;
	/**
	 * Key under which the per-install UUID is kept in this activity's preferences.
	 */
	private static final String PREFS_INSTALLATION_ID = "installationId";
	
	/**
	 * Message codes for shareHandler. WAIT is never handled; it only sits in the queue as a timed
	 * marker, and sendTweet and postToFacebook refuse to start while it is there.
	 */
	private static final int SHARE_TO_FACEBOOK = 0;
	private static final int SHARE_TO_TWITTER = 1;
	private static final int WAIT = 2;
	
	public static boolean register = true;
	/**
	 * Share text is kept in static fields so the handler's delayed messages can read it after the
	 * calling method has returned.
	 */
	private static String mTitle, mMessage;
	private static boolean mPerryActive = false;
	
	private Context mContext = this;
	/**
	 * Created in onResume and set to null in onPause, so every sharing call does nothing while the
	 * activity is paused.
	 */
	private static Handler shareHandler = null;
	/**
	 * Set by sendTweet before the first screenshot check; didScreenCaptured posts the tweet only
	 * when this is already true.
	 */
	private static boolean isScreenCaptureReady = false;
	
	private String installationId;
	/**
	 * Fixed package name returned by getPackageName and passed to the game view and the version
	 * lookup.
	 */
	private String _activityPackageName = "com.evtetec.WheresMyHoliday_AMA";
	
	private boolean isRunning = false;
	private boolean hasFocus = false;
	/**
	 * Starts true, so the first time the activity is both running and focused, the inherited
	 * resume hook fires.
	 */
	private boolean gamePaused = true;
	
	/**
	 * Finishes the activity when it receives a message whose obj is a FinishActivityArgs.
	 */
	private Handler _handler = new MessageHandler();
	private Thread _uiThread = Thread.currentThread();
	private FMODAudioDevice _audioDevice = new FMODAudioDevice();

	protected BurstlyView	mInterstitial;
	protected String mInterZoneId = "";
	/**
	 * Written by listener callbacks and by public calls; volatile makes a write on one thread
	 * visible to the others.
	 */
	protected volatile boolean mInterAdPrecached;
	/**
	 * Set when showInterstitial runs before precaching has finished, so that didPrecacheAd shows
	 * the ad as soon as it is cached.
	 */
	protected volatile boolean showInterOnLoad = false;
	
	private BurstlyView mBanner;
	/**
	 * Pixel distance the banner slides, and the height reserved for it above the bottom of the
	 * screen.
	 */
	private int bannerHeight;
	
	private boolean didInitAdView = false;
	private boolean willPrecacheAds = false;
	/**
	 * mZoneId is the zone whose banner has loaded; mPreZoneId is the zone requested and waiting
	 * for didLoad.
	 */
	private String mZoneId = "";
	private String mPreZoneId = "";

	static {
		// Loads the native fmodex library when the class is initialised, before the
		// FMODAudioDevice field is built.
		System.loadLibrary("fmodex");
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Init burstly
        BurstlySdk.init(WMWActivity.this);
        
        // getPreferences is scoped to this activity class, so the ID is stored in the activity's
        // own preferences file.
        prefs = getPreferences(MODE_PRIVATE);
        installationId = prefs.getString(PREFS_INSTALLATION_ID, "");
        
        this.bannerHeight = 100;
        
        // The empty default means no ID has been saved yet. A random UUID is created once and
        // committed synchronously, so later launches read the same value.
        if (installationId.length() == 0) {
            installationId = UUID.randomUUID().toString();
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putString(PREFS_INSTALLATION_ID, installationId);
            prefEdit.commit();
        }
        
        // requestWindowFeature must run before any content is set, which happens later in
        // switchToGameView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Fills the inherited link and info fields from the manifest metadata before any view or
        // share call can need them.
        this.setDataFromManifest();
        
        Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");    
        switchToGameView();        
    }
    
	private void switchToGameView()
	{
		_view = new WMWView(this, _activityPackageName);
		
		RelativeLayout.LayoutParams paramsf = 
							new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					        

		_view.setLayoutParams(paramsf);
		
		RelativeLayout layout = new RelativeLayout (this);
		layout.addView(_view);
	
		// switchToGameView also runs from the boot-success callback, so an existing banner is
		// destroyed before it is replaced.
		if( mBanner != null )
			mBanner.destroy();
		mBanner = new BurstlyView(this);
		mBanner.setBurstlyViewId("banner");
		mBanner.setBurstlyAdListener(this);
		mBanner.setPublisherId(BURSTLY_PUBLISHER_ID);
		didInitAdView = true;
			
		// Banner starts just below the visible screen
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A top margin equal to the display height puts the banner's top edge at the bottom of the
		// screen, so it stays out of sight until animateBanner moves it.
		params.setMargins(0, getDisplayHeight(), 0, 0);
		layout.addView(mBanner, params);
		mBanner.setVisibility(View.GONE);
		// Clickable doubles as the banner's shown state: showAds, hideAds and didLoad read it to
		// decide whether to slide the banner.
		mBanner.setClickable(false);
		mBanner.setDefaultSessionLife(15);

		// Builds the interstitial only on the first pass; later calls keep the existing one.
		createIntersitialObj();

		setContentView(layout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public void createIntersitialObj()
	{
		if( mInterstitial == null )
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
		// Nulling the field lets createIntersitialObj rebuild it and makes the throttle retry in
		// requestThrottled skip it.
		if( mInterstitial != null )
		{
			mInterstitial.destroy();
			mInterstitial = null;
		}
	}
	
	// Called when Disney finishes booting
    public void onDisneyBootSucceeded() {
        
        switchToGameView();
        
        onStartBody();
        
        // The game resumes only when it is both focused and running; otherwise
        // onWindowFocusChanged or onResume resumes it later.
        if(hasFocus && isRunning) {
            gamePaused = false;
            onGameResume();
        }
    }
    
    // Called when Disney bootup fails
    public void onDisneyBootFailed() {
        finish();
    }

    // Common body for onStart() and onDisneyBootSucceeded()
    private void onStartBody() {
        if (_view != null) {
            _audioDevice.start();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        
        this.hasFocus = hasFocus;
        
        if(_view != null) {
            
            // Checking gamePaused stops repeated focus events from firing the same hook twice in a
            // row.
            if (hasFocus && isRunning && gamePaused) {
                gamePaused = false;
                onRegainedFocus();
            }
            
            if (!hasFocus && isRunning && !gamePaused) {
                gamePaused = true;
                onLostFocus();
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        onStartBody();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // Set before the checks below so that the focus test can pass during this same call.
        isRunning = true;
        
        if (_view != null) {
            _view.onResume();
            
            _audioDevice.start();
            
            if (hasFocus && isRunning && gamePaused) {
                gamePaused = false;
                onGameResume();
            }
        }
        
        // The static handler is null after each onPause, so it is rebuilt here. The WAIT message
        // queued for 5000 ms blocks sendTweet and postToFacebook for five seconds after every
        // resume.
        shareHandler = getShareHandler();
		Message wait = new Message();
		wait.what = WAIT;
		shareHandler.sendMessageDelayed(wait, 5000);
		
		if (mInterstitial != null)
		{
			mInterstitial.onShowActivity();
			// Each resume re-precaches the interstitial. showInterstitial waits for didPrecacheAd
			// to set the flag again.
			mInterAdPrecached = false;
			mInterstitial.precacheAd();
		}
    }
    
	@Override
	protected void onPause() {
		super.onPause();

		isRunning = false;

		if (_view != null) 
		{
			_view.onPause();
			_audioDevice.stop();
			
			if (!gamePaused) {
				gamePaused = true;
				onGamePause();
			}
		}

		// For interstitial
		if (mInterstitial != null)
		{
			mInterstitial.onHideActivity();
		}
		
		// Clears every queued share, retry and WAIT message; nulling the handler afterwards stops
		// a delayed share from firing while the activity is paused.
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

    
    @Override
    protected void onStop() {
        
        super.onStop();
        
        if (_view != null) {
            _audioDevice.stop();
        }
    }
    
    @Override
    protected void onDestroy() {
    	
    	// For banner
        if( mBanner != null )
        {
		    mBanner.destroy();
        } 
        // For interstitial
        destroyIntersitialObj();
        	
        // Shutdown burstly
        BurstlySdk.shutdown(WMWActivity.this);
    	
        super.onDestroy();
    }

	// ** Ads **
    private void showAds(String zoneId)
    {
    	// If the zone is unchanged, no new request is sent and the banner only slides in when it
    	// is hidden. If the zone differs, it is stored in mPreZoneId and a new ad is requested;
    	// didLoad then slides the banner in and commits the zone.
    	if (didInitAdView)
		{
			if (mZoneId.equalsIgnoreCase(zoneId))
			{
				if ((mBanner != null) && !mBanner.isClickable())
				{
					this.animateBanner(true);
				}
			}
			else
			{
				mPreZoneId = zoneId;
				willPrecacheAds = false;
				
				if (mBanner != null)
				{
					if (mBanner.isClickable())
					{
						willPrecacheAds = true;
					}
					
					mBanner.setZoneId(zoneId);
					mBanner.sendRequestForAd();
				}
			}
		}
    }
    
    public void setBurstlyAppId(String id)
    {
    	// Replaces the publisher ID on both the banner and the interstitial.
    	mBanner.setPublisherId(id);
    	mInterstitial.setPublisherId(id);
    }
    
    private boolean shouldHideAds = false;
    public void showAdsWithScreenName(final String screenName)
    {
    	// Clearing the flag before posting lets a later didLoad show the banner; hideAds sets the
    	// flag so that loads arriving afterwards leave the banner hidden.
    	shouldHideAds = false;
    	runOnUiThread(new Runnable() {		
		public void run()
			{
				showAds(screenName);
			}
		});
    }
    
    public void hideAds()
    {
    	shouldHideAds = true;
    		// Slides out only a banner that is shown (clickable); with no banner, animateBanner
    		// does nothing.
    		if ((mBanner == null) || mBanner.isClickable())
    		{
    		runOnUiThread(new Runnable() 
    		{		
    			public void run() 
    			{
    				animateBanner(false);
    			}
    		});
    		}
    }
    
    @Override
    public void didPrecacheAd(String adNetwork) 
	{		
		mInterAdPrecached = true;

		// Completes a showInterstitial call that arrived before the ad was cached.
		if( showInterOnLoad )
		{
			showInterstitial(mInterZoneId); 
		}
	}
	
	// Show Interstitial
	public void showInterstitial(final String screenName)
	{
		// When the ad is not cached yet, the request is deferred through showInterOnLoad rather
		// than sent now.
		if( mInterAdPrecached )
		{
			runOnUiThread(new Runnable() {		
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

	
	// Precache inter's ads
	public void precacheIntersitial(final String screenName)
	{
		// TextUtils.equals accepts null on either side. Repeating the same zone does nothing, so a
		// precache already in progress is not restarted.
		if( !TextUtils.equals(mInterZoneId, screenName) )	// Check db id if changed...
		{// Case database id change ...
			mInterZoneId = screenName;
			mInterstitial.setZoneId(mInterZoneId);
			
			showInterOnLoad = false;
			mInterAdPrecached = false;

			runOnUiThread(new Runnable() {		
			public void run() 
				{
					mInterstitial.precacheAd();
				}
			});
		}
	}
	
	// Config URLs for ratting, getting fullgames.
	
	public void buyFullVersion() {
	    // UPSELL_LINK comes from the manifest metadata read in setDataFromManifest.
	    openURL(UPSELL_LINK);
	}
	
	public final String getInstallationId(){
	    return installationId;
	}

	/**
	 * Every caller of getPackageName on this activity gets the fixed name instead of the name of
	 * the installed package.
	 */
	@Override
	public String getPackageName() {
	    return _activityPackageName;
	}
	
	public boolean isConnectedToNetwork() {
	    ConnectivityManager cm =
	        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A connection still being set up counts as connected; with no active network,
	    // getActiveNetworkInfo gives null and the result is false.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	public void setDataFromManifest() {
		try {
	        PackageManager manager = this.getPackageManager();
	        Log.d("WMWJava", "Test!");
	        // The metadata is read using the component's real package, while the version name
	        // below is looked up under _activityPackageName.
	        ApplicationInfo ai = manager.getApplicationInfo(this.getComponentName().getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = ai.metaData;
	        UPSELL_LINK = bundle.getString("UpsellLink");
	        PERRY_UPSELL_LINK = bundle.getString("PerryUpsellLink");
	        RATE_LINK = bundle.getString("RateLink");
	        // A missing metadata bundle or SKUMarket key throws here or earlier; the catch only
	        // logs it, so fields not yet assigned keep their previous values.
	        APP_INFO = "Android " + bundle.getString("SKUType") + " - " + bundle.getString("SKUMarket").toUpperCase();
	        PackageInfo info = manager.getPackageInfo(_activityPackageName, 0);
	        APP_VERSION = info.versionName;
	        BUILD_INFO = bundle.getString("BundleInfo");
	        
        } catch (Exception e) {
        	Log.wtf("WMWJava", "Package manager get FAILED!");
		}
	}

	public void requestOpenPerryUpsellLink()
	{
		this.openURL(PERRY_UPSELL_LINK);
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

	// Get Display screen size
	public int getDisplayWidth()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}
	
	public int getDisplayHeight()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
	
	public float getDisplayWidthInMM()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Pixels divided by dots per inch gives inches, and 25.4 converts inches to mm; for
		// example, 720 px at 320 xdpi gives 2.25 in, which is 57.15 mm.
		return (displayMetrics.widthPixels / displayMetrics.xdpi) * 25.4f;
	}
	
	public float getDisplayHeightInMM()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return (displayMetrics.heightPixels / displayMetrics.ydpi) * 25.4f;
	}
	
	public int dipToPixel(float dip)
	{
		Log.e("", "getResources().getDisplayMetrics().density: " + getResources().getDisplayMetrics().density);
		// Rounds to the nearest pixel; for example, 50 dip at density 1.5 gives 75 px.
		return Math.round(dip * getResources().getDisplayMetrics().density);
	}
	
	public float pixelToDip(int pixels)
	{
		// Float division, so the result is not truncated; 75 px at density 1.5 gives 50.0 dip.
		return (pixels / getResources().getDisplayMetrics().density);
	}
	
	// Get languagecode
	public String getLanguageCode()
	{
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}
	
	public String getCountryCode()
	{
		Locale locale = Locale.getDefault();
		return locale.getCountry();
	}
	
	// Rate app
	public void rateApp() {
        openURL(RATE_LINK);
	}

	public void openURL(String url) {
	    Log.i("WMWJava", "Launching url: " + url);
		Intent intent =
			new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        startActivity(intent);
	}

	public void logEvent(final String name, final String context) 
	{
		// DMOAnalyticsEngine.logEvent always runs on the UI thread, whichever thread calls
		// logEvent.
		runOnUiThread(new Runnable() 
		{			
			public void run() {
				DMOAnalyticsEngine.logEvent(name, context);
			}
		});
}
	
	public void setDisplayPercent(final float percent) 
	{
		runOnUiThread(new Runnable() {			
			public void run() {
				// _view is read when the runnable runs on the UI thread, not at the time of the
				// call.
				_view.setSizeAsPercentOfOriginal( percent );
			}
		});
	}

	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	    }
	  
	  // Check if screen was captured
	  private boolean wasScreenCaptured()
	  {
		  String path = Environment.getExternalStorageDirectory().getPath();
		  // Only checks whether the file exists, so a screenshot left over from an earlier capture
		  // would also pass; captureScreen deletes it first for that reason.
		  File file = new File(path + "/screenshot.png");
		  return file.exists();
	  }
	
	// Capture screen
	public void captureScreen() {
		try {
			// Any error while deleting is ignored, and the renderer is asked for a capture anyway.
			String path = Environment.getExternalStorageDirectory().getPath();
			File file = new File(path + "/screenshot.png");
			if (file.exists())
				file.delete();
		} catch (Exception e) {}
		_view.getRenderer().screenCaptured();     
	}
	
	// Screen captured
	public void didScreenCaptured() {
		if (shareHandler != null) 
			{ 
				// When the file is missing, a SHARE_TO_TWITTER retry is queued for 2000 ms, which
				// calls this method again, and a WAIT marker for 3000 ms blocks other shares. On
				// the sixth failed check noOfTry reaches 6, and the messages just queued are
				// removed, which ends the retry chain.
				if(!wasScreenCaptured() )
				{
					Message msg = new Message();
					msg.what = SHARE_TO_TWITTER;
					
					Message wait = new Message();
					wait.what = WAIT;
					shareHandler.sendMessageDelayed(wait, 3000);
					
					shareHandler.sendMessageDelayed(msg, 2000);
					++noOfTry;
					if(noOfTry > 5)
					{
					  shareHandler.removeCallbacksAndMessages(null);
					  shareHandler.removeMessages(SHARE_TO_TWITTER);
					}
				}
				else {
						// sendTweet sets isScreenCaptureReady before its check, so a file that is
						// found leads straight to sendTweetWithoutScreenCapture.
						if(isScreenCaptureReady){
							sendTweetWithoutScreenCapture(mTitle, mMessage);
						} 
						else {
							isScreenCaptureReady = true;
						}
					}   
			}
	}
	
	 /**
	  * The handler is static and is built only when none exists. SHARE_TO_FACEBOOK shares to
	  * Facebook and SHARE_TO_TWITTER rechecks the screenshot.
	  */
	 private Handler getShareHandler() {
			if (shareHandler == null)
			{
				// new Handler() binds to the looper of the calling thread; onResume calls this on
				// the main thread.
				shareHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							// Callback for sharing experience to Facebook
							case SHARE_TO_FACEBOOK:
								share(mContext, Constants.shareTarget.FACEBOOK, mTitle, mMessage, mPerryActive);
							break;
							// Retry sharing to Twitter once the screenshot is ready
							case SHARE_TO_TWITTER:
								didScreenCaptured();
							break;
						}
					}
				};
			}
			return shareHandler;
		}
	
	 // Post a tweet with pre captured screenshot
	public void sendTweetWithoutScreenCapture(String message, String title) {
		// Shares the title and message stored in the static fields by sendTweet.
		share(mContext, Constants.shareTarget.TWITTER, mTitle, mMessage, mPerryActive);

	}
	// Send tweet to twitter
	public void sendTweet(String message, String title, boolean perryActive) {
		// Each new tweet starts its retry count at zero.
		noOfTry = 0;
        // Any queued share, retry or WAIT message means a share is already in progress, so the
        // call is ignored.
        if (shareHandler != null && 
        	!shareHandler.hasMessages(SHARE_TO_FACEBOOK) && 
        	!shareHandler.hasMessages(SHARE_TO_TWITTER) &&
        	!shareHandler.hasMessages(WAIT)) {
    		mTitle = title;
    		mMessage = message;
    		mPerryActive = perryActive;
    		isScreenCaptureReady = true;
    		
    		// The old file is deleted and the check runs right away; if the renderer has not
    		// written the new file yet, the check schedules retries every 2 s.
    		captureScreen();
    		didScreenCaptured();
        }
	}
	
	// Post to facebook
	public void postToFacebook(String message, String title, boolean perryActive) {
		if (shareHandler != null && 
        !shareHandler.hasMessages(SHARE_TO_FACEBOOK) && 
        !shareHandler.hasMessages(SHARE_TO_TWITTER) &&
        !shareHandler.hasMessages(WAIT)) {
			mTitle = title;
    		mMessage = message;
    		mPerryActive = perryActive;
		
			Message msg = new Message();
			msg.what = SHARE_TO_FACEBOOK;
			
			Message wait = new Message();
			wait.what = WAIT;
			// The WAIT marker blocks further shares for 3 s, while the Facebook share runs on the
			// next pass of the message queue.
			shareHandler.sendMessageDelayed(wait, 3000);
			
			shareHandler.sendMessageDelayed(msg, 0);
		}
	}

	// Check if facebook is logged in
	public void isFacebookLoggedIn() {
		final Context activity = this;
		// Runs the check on the main looper after 10 ms and reports the result through
		// notifyFacebookLoggedIn.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				notifyFacebookLoggedIn(facebookIsLoggedIn(activity));
			}
		}, 10);
	}

	// Logout function
	public void logoutFacebook() {
		final Context activity = this;
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				logoutConnection(activity, Constants.shareTarget.FACEBOOK);
			}
		}, 10);
	}

	// Check if twitter is already logged in
	public void isTwitterLoggedIn() {
		final Context activity = this;
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() 
			{		
				notifyTwitterLoggedIn(twitterIsLoggedIn(activity));
			}
		}, 10);
	}

	// Logout function
	public void logoutTwitter() {
		final Context activity = this;
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				logoutConnection(activity, Constants.shareTarget.TWITTER);
			}
		}, 10);
	}

	// Check if facebook is logged in or login
	public void isFacebookLoggedInOrLogin() {
		final Activity activity = this;
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				// Starts the login flow only when not logged in; otherwise it reports success at
				// once.
				if(!facebookIsLoggedIn(activity)) {
					facebookLoginOnly(activity);
				} else {
					notifyFacebookLoggedIn(true);
				}
			}
		}, 10);
	}

	// Animate banner vertically
	public void animateBanner(final boolean isShow)
	{
		if( mBanner != null )
		{		
			int fromY;
			int toY;
			int sw = 0;
			if( isShow )
			{
				mBanner.setVisibility(View.VISIBLE);
				mBanner.onShowActivity();
				mBanner.setClickable(true);
			}
			else
			{
				mBanner.setClickable(false);
			}
			
			// With bannerHeight 100, showing slides from 100 px below the final spot up to 0, and
			// hiding slides from 0 down to 100.
			if( !isShow){ fromY = sw; toY = sw + bannerHeight; }
			else { fromY = sw + bannerHeight; toY = sw; }

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Pins the banner to the bottom of the screen, centred; the margin leaves room for
			// bannerHeight pixels above the bottom edge.
			params.setMargins(0, getDisplayHeight() - bannerHeight, 0, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mBanner.setLayoutParams(params);
			
			final TranslateAnimation slide = new TranslateAnimation(0, 0, fromY, toY);
		    slide.setDuration(500);
		    // fillAfter keeps the final offset, so a hidden banner stays 100 px down until
		    // quickCloseAds moves it off the screen.
		    slide.setFillAfter(true);
		 
		    mBanner.startAnimation(slide);
		    
		    slide.setAnimationListener(new Animation.AnimationListener() {                                                                      
		        public void onAnimationStart(Animation animation) {}                
		        public void onAnimationRepeat(Animation animation) {}              
		        // A slide-out finishes with quickCloseAds; a slide-in re-enables clicks and
		        // unpauses the banner.
		        public void onAnimationEnd(Animation animation) {
		        	if (!isShow)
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
	}
	
	private void quickCloseAds()
	{
		// Pauses and disables the banner and returns it to the off-screen position set in
		// switchToGameView.
		if( mBanner != null )
		{
			mBanner.setClickable(false);
    		mBanner.setPaused(true);
    		mBanner.setEnabled(false);
    		mBanner.onHideActivity();
			
			// Move the banner just below the visible screen
			RelativeLayout.LayoutParams params = 
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, getDisplayHeight(), 0, 0);
			mBanner.setLayoutParams(params);
		}
	}

	private final Handler handler = new Handler();
	private Runnable runHideAdsAnimation = new Runnable() 
	{ 
       public void run() 
       { 
           onBannerAnimationEnd();
       }
	};
	
	/**
	 * Slides the banner out; runHideAdsAnimation calls this when it runs.
	 */
	public void onBannerAnimationEnd()
	{
    			animateBanner(false);
	}

	
	private class MessageHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof FinishActivityArgs) {
            	finish();
            } 
        }
    }
    
    /**
     * Empty marker type; only the instanceof test in MessageHandler reads it.
     */
    private static class FinishActivityArgs {
        public FinishActivityArgs() {}
    }

	/**
	 * Listener callbacks with empty bodies accept the event and ignore it.
	 */
	@Override
	public void adNetworkDismissFullScreen(String network) {
		
	}

	@Override
	public void adNetworkPresentFullScreen(String network) {
		
	}

	@Override
	public void adNetworkWasClicked(String network) {
		
	}

	@Override
	public void attemptingToLoad(String network) {
		
	}

	@Override
	public void didLoad(String network, boolean autoReload) {
		Log.e("WMW", "***burstly didLoad!");
		// While ads are meant to be hidden, a load does nothing and the zone is not committed.
		if (!shouldHideAds)
		{
			// Slides in when the zone is unchanged or the banner is hidden; a banner already on
			// screen stays in place and shows the new ad.
			if (mZoneId.equalsIgnoreCase(mPreZoneId) || (mBanner == null) || !mBanner.isClickable())
			{
				animateBanner(true);
			}
			mZoneId = mPreZoneId;
		}
	}

	@Override
	public void failedToDisplayAds() {
		Log.e("WMW", "***burstly ads failedToDisplayAds!");
		// Clearing the flag makes the next showInterstitial wait for didPrecacheAd again.
		mInterAdPrecached = false;
	}

	@Override
	public void failedToLoad(String network) {
		
	}

	@Override
	public void finishRequestToServer() {
		
	}
	
	public void notifyDoneGraphicContextRestore() {
		
	}
	
	@Override
	public void onCollapse() {
		
	}
	
	@Override
	public void onExpand(boolean isOverlay) {
		
	}
	
	@Override
	public void onHide() {
		
	}
	
	@Override
	public void onShow() {
		
	}
	
	@Override
	public void requestThrottled(int timeToWaitMs) {
		Log.e("WMW", "***burstly ads requestThrottled! Time To Wait: " + timeToWaitMs);
		Handler requestHandler = new Handler(getMainLooper()); // Retry the interstitial after the throttle delay
		requestHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if( mInterstitial != null )	// Destroyed while waiting
					mInterstitial.precacheAd();
			}
		}, timeToWaitMs);
	}
	
	@Override
	public void startRequestToServer() {
	}
	
	@Override
	public void viewDidChangeSize(AdSize oldSize, AdSize newSize) {
		
	}

}
