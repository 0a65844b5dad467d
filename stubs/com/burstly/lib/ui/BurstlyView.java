// Stand-in for the Burstly ad SDK's ad view, which no registry serves: a plain ad network that
// fills every request. It keeps what it is told and answers its listener on the main thread, as
// the SDK would: sendRequestForAd with didLoad, showing a solid placeholder ad, and precacheAd
// with didPrecacheAd. A destroyed view answers nothing.
package com.burstly.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

public class BurstlyView extends TextView
{
    private static final String NETWORK = "stand-in";

    public String viewId, publisherId, zoneId;
    public IBurstlyAdListener listener;
    public int defaultSessionLife;
    public boolean paused, activityShown, destroyed;
    public int requests, precaches;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BurstlyView(Context context)
    {
        super(context);
        setTextColor(Color.WHITE);
        setPadding(24, 12, 24, 12);
    }

    public void setBurstlyViewId(String id) { viewId = id; }
    public void setPublisherId(String id) { publisherId = id; }
    public void setZoneId(String id) { zoneId = id; }
    public void setBurstlyAdListener(IBurstlyAdListener adListener) { listener = adListener; }
    public void setDefaultSessionLife(int seconds) { defaultSessionLife = seconds; }
    public void setPaused(boolean isPaused) { paused = isPaused; }
    public void onShowActivity() { activityShown = true; }
    public void onHideActivity() { activityShown = false; }

    public void sendRequestForAd()
    {
        if (destroyed)
            return;
        requests++;
        final String zone = zoneId;
        Log.i("BurstlyView", viewId + ": request in zone " + zone);
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
                setText("Ad " + zone);
                listener.didLoad(NETWORK, false);
            }
        });
    }

    public void precacheAd()
    {
        if (destroyed)
            return;
        precaches++;
        Log.i("BurstlyView", viewId + ": precache in zone " + zoneId);
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                listener.didPrecacheAd(NETWORK);
            }
        });
    }

    public void destroy()
    {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        Log.i("BurstlyView", viewId + ": destroyed");
    }
}
