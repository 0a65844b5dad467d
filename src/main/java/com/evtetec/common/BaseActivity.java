/*
 * Relays lifecycle, focus and sign-in news to the renderer of _view, and posts to the social
 * networks through SocialConnection, with Constants.shareTarget picking the network. The six
 * static strings are shared by every instance and are not assigned in this class, so they stay
 * null until a subclass sets them. share reads the two upsell links from them.
 */
package com.evtetec.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Base of both store flavors' activities: the game view, the links and facts read from the
 * manifest, the calls into the game, and sharing to the social networks.
 */
public class BaseActivity extends Activity
{
    /**
     * Every game call below goes through this view's renderer. It must be set before the first
     * lifecycle, focus or sign-in call, or that call throws NullPointerException.
     */
    protected WMWView _view;

    protected static String UPSELL_LINK;
    /**
     * share uses this instead of UPSELL_LINK when perryActive is true.
     */
    protected static String PERRY_UPSELL_LINK;
    protected static String RATE_LINK;
    /**
     * Launch prints this, APP_VERSION and BUILD_INFO after starting a flavor.
     */
    protected static String APP_INFO;
    protected static String APP_VERSION;
    protected static String BUILD_INFO;

    // Calls into the game
    public void onGameResume()
    {
        _view.getRenderer().onGameResume();
    }

    public void onGamePause()
    {
        _view.getRenderer().onGamePause();
    }

    public void onRegainedFocus()
    {
        _view.getRenderer().onRegainedFocus();
    }

    public void onLostFocus()
    {
        _view.getRenderer().onLostFocus();
    }

    public void notifyFacebookLoggedIn(boolean loggedIn)
    {
        _view.getRenderer().notifyFacebookLoggedIn(loggedIn);
    }

    public void notifyTwitterLoggedIn(boolean loggedIn)
    {
        _view.getRenderer().notifyTwitterLoggedIn(loggedIn);
    }

    // Social networks

    /**
     * Posts the title and message with the store link to the network, signing in first where
     * there is no session. A tweet carries the screenshot from external storage.
     */
    public void share(Context context, Constants.shareTarget target, String title, String message, boolean perryActive)
    {
        if (!SocialConnection.isLoggedIn(context, target))
            SocialConnection.login(context, target);
        String link = perryActive ? PERRY_UPSELL_LINK : UPSELL_LINK;
        File screenshot = null;
        if (target == Constants.shareTarget.TWITTER)
            screenshot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
        // Example: title "My game", message "Level done" and perryActive false give "My game:
        // Level done " followed by UPSELL_LINK. Facebook posts pass a null image.
        SocialConnection.post(context, target, title + ": " + message + " " + link, screenshot);
    }

    public boolean facebookIsLoggedIn(Context context)
    {
        return SocialConnection.isLoggedIn(context, Constants.shareTarget.FACEBOOK);
    }

    public boolean twitterIsLoggedIn(Context context)
    {
        return SocialConnection.isLoggedIn(context, Constants.shareTarget.TWITTER);
    }

    // Signs in to Facebook, then tells the game whether that worked.
    public void facebookLoginOnly(Activity activity)
    {
        SocialConnection.login(activity, Constants.shareTarget.FACEBOOK);
        // The session is read back after login rather than assumed, so the game gets what
        // SocialConnection reports.
        notifyFacebookLoggedIn(facebookIsLoggedIn(activity));
    }

    public void logoutConnection(Context context, Constants.shareTarget target)
    {
        SocialConnection.logout(context, target);
    }
}
