// Stand-in for the Burstly ad SDK's entry point, which no registry serves: it only logs that the
// SDK was started and shut down.
package com.burstly.lib;

import android.content.Context;
import android.util.Log;

public final class BurstlySdk
{
    private BurstlySdk()
    {
    }

    public static void init(Context context)
    {
        Log.i("BurstlySdk", "init");
    }

    public static void shutdown(Context context)
    {
        Log.i("BurstlySdk", "shutdown");
    }
}
