// Stand-in for the Crittercism crash reporter: the served agent (5.0.6) has initialize and no
// init. It only logs that it was started for the given app id.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism
{
    private Crittercism()
    {
    }

    public static void init(Context context, String appId)
    {
        Log.i("Crittercism", "init " + appId + " for " + context.getPackageName());
    }
}
