package ssp.software.puntobase.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks the screen going on and off and tells its delegate.
 */
public class ScreenReceiver extends BroadcastReceiver
{
    public interface ScreenReceiverDelegate
    {
        public void didChangeScreenState(boolean on);
    }

    /**
     * The screen is on until a screen-off broadcast says otherwise.
     */
    public static boolean wasScreenOn = true;

    private ScreenReceiverDelegate mDelegate;

    public void setDelegate(ScreenReceiverDelegate delegate)
    {
        mDelegate = delegate;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            wasScreenOn = false;
        }
        else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            wasScreenOn = true;
        }

        if (mDelegate != null)
        {
            mDelegate.didChangeScreenState(wasScreenOn);
        }
    }
}
