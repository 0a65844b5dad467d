/*
 * Builds and installs its one WMWRenderer at construction, records the size from the first layout
 * as a base, and resizes only the drawing surface against that base.
 */
package com.evtetec.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * The game's GL view. Its surface can draw at a percent of the size the view was first laid out
 * at; the platform scales the surface to the view.
 */
public class WMWView extends GLSurfaceView
{
    private final WMWRenderer _renderer;
    private int _originalWidth;
    private int _originalHeight;

    public WMWView(Context context, String packageName)
    {
        super(context);
        _renderer = new WMWRenderer(this, packageName);
        // A GLSurfaceView takes setRenderer only once, so the renderer made here is never replaced
        // and getRenderer always returns it.
        setRenderer(_renderer);
    }

    public WMWRenderer getRenderer()
    {
        return _renderer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size is kept, so later layout changes do not move the base. A first call
        // with width 0 leaves the base open to the next change.
        if (_originalWidth == 0)
        {
            _originalWidth = w;
            _originalHeight = h;
        }
    }

    public void setSizeAsPercentOfOriginal(float percent)
    {
        // Example: a 1080x1920 base at 50 gives 540x960, and at 100 gives the base back. Before
        // any layout the base is 0, so any percent gives 0x0.
        int width = Math.round(_originalWidth * percent / 100);
        int height = Math.round(_originalHeight * percent / 100);
        getHolder().setFixedSize(width, height);
        // FlavorTest reads this log line to check the surface size.
        Log.i("WMWView", "surface " + width + "x" + height);
    }
}
