// Stand-in for FMOD's audio device, whose native fmodex library is the host's: it only logs that
// the audio output was started or stopped.
package org.fmod;

import android.util.Log;

public class FMODAudioDevice
{
    public void start()
    {
        Log.i("FMODAudioDevice", "start");
    }

    public void stop()
    {
        Log.i("FMODAudioDevice", "stop");
    }
}
