/*
 * Derives the activity class from the package Robolectric loaded, starts it, and prints the static
 * app facts, the view tree and the game's flags.
 */
package com.evtetec.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the flavor whose manifest this run points Robolectric at, as Android does (create, start,
 * resume, window focus), and prints what it logs and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        // Sends every Log call from the activity and the stubs to standard output as it happens.
        ShadowLog.stream = System.out;
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Class<? extends Activity> activityClass =
                Class.forName(packageName + ".WMWActivity").asSubclass(Activity.class);
        // The cast is needed to read _view, which is reachable here because Launch shares
        // BaseActivity's package.
        BaseActivity activity = (BaseActivity) Robolectric.buildActivity(activityClass).setup()
                .windowFocusChanged(true).get();

        System.out.println("\n" + activityClass.getName() + ": " + BaseActivity.APP_INFO + ", version "
                + BaseActivity.APP_VERSION + ", build " + BaseActivity.BUILD_INFO);
        print(activity.findViewById(android.R.id.content), "  ");
        WMWRenderer game = activity._view.getRenderer();
        System.out.println("game running: " + game.running + ", focused: " + game.focused);
    }

    private static void print(View view, String indent)
    {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
                + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " (gone)"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
