// Stand-in for Facebook's and Twitter's sign-in and posting services, which are not rebuilt:
// sign-in always succeeds and keeps a session per network in the app's preferences, sign-out
// drops it, and a post is accepted and logged only while that network has a session.
package com.evtetec.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.UUID;

public final class SocialConnection
{
    private static final String TAG = "SocialConnection";

    private SocialConnection()
    {
    }

    private static SharedPreferences sessions(Context context)
    {
        return context.getSharedPreferences("social_sessions", Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context context, Constants.shareTarget network)
    {
        return sessions(context).contains(network.name());
    }

    public static void login(Context context, Constants.shareTarget network)
    {
        sessions(context).edit().putString(network.name(), UUID.randomUUID().toString()).commit();
        Log.i(TAG, network + " signed in");
    }

    public static void logout(Context context, Constants.shareTarget network)
    {
        sessions(context).edit().remove(network.name()).commit();
        Log.i(TAG, network + " signed out");
    }

    // The image may be null; a post without a session is refused.
    public static void post(Context context, Constants.shareTarget network, String text, File image)
    {
        if (!isLoggedIn(context, network))
        {
            Log.w(TAG, network + " refused a post without a session");
            return;
        }
        Log.i(TAG, network + " posted: " + text + (image != null ? " with " + image : ""));
    }
}
