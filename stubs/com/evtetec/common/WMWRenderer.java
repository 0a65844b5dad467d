// Stand-in for the native game and its renderer, which are not in the repo: it draws a plain
// frame, keeps what BaseActivity tells the game, and writes a plain frame as the screenshot.
package com.evtetec.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WMWRenderer implements GLSurfaceView.Renderer
{
    private static final String TAG = "WMWGame";
    private static final int FRAME_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    public boolean running, focused, facebookLoggedIn, twitterLoggedIn;

    private final View _view;

    public WMWRenderer(View view, String packageName)
    {
        _view = view;
        Log.i(TAG, "game for " + packageName);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
    }

    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClearColor(Color.red(FRAME_COLOR) / 255f, Color.green(FRAME_COLOR) / 255f,
                Color.blue(FRAME_COLOR) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void onGameResume() { focused = running = true; Log.i(TAG, "resume"); }
    public void onGamePause() { running = false; Log.i(TAG, "pause"); }
    public void onRegainedFocus() { focused = running = true; Log.i(TAG, "regained focus"); }
    public void onLostFocus() { focused = running = false; Log.i(TAG, "lost focus"); }
    public void notifyFacebookLoggedIn(boolean loggedIn) { facebookLoggedIn = loggedIn; Log.i(TAG, "facebook " + loggedIn); }
    public void notifyTwitterLoggedIn(boolean loggedIn) { twitterLoggedIn = loggedIn; Log.i(TAG, "twitter " + loggedIn); }

    // The screenshot is written after this returns, as the next drawn frame would be.
    public void screenCaptured()
    {
        _view.post(new Runnable()
        {
            public void run()
            {
                File file = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
                Bitmap frame = Bitmap.createBitmap(Math.max(_view.getWidth(), 1),
                        Math.max(_view.getHeight(), 1), Bitmap.Config.ARGB_8888);
                frame.eraseColor(FRAME_COLOR);
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                    Log.i(TAG, "screenshot " + file);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "screenshot failed", e);
                }
            }
        });
    }
}
