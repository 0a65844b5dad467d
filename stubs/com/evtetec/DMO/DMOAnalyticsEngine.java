// Stand-in for the DMO analytics service, which is not in the repo: it records each event, with
// its context and the thread that handed it in, in the log.
package com.evtetec.DMO;

import android.util.Log;

public final class DMOAnalyticsEngine
{
    private DMOAnalyticsEngine()
    {
    }

    public static void logEvent(String name, String context)
    {
        Log.i("DMOAnalyticsEngine", name + " (" + context + ") on " + Thread.currentThread().getName());
    }
}
