package ssp.software.puntobase;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;

import com.flurry.android.FlurryAgent;

import java.util.List;

import ssp.software.puntobase.utils.ConnectivityManager;

/**
 * This is Base Application class, now it's initializing Flurry Analytics
 */
public class PuntoApplication extends Application
{
    /**
     *  This is GOOGLE PLAY + Package Name for Punto Applications
     */
    public static final String GOOGLE_PLAY_PREFIX = "http://play.google.com/store/apps/details?id=";

    /**
     *  This is MARKET + Package Name for start Google Play (Market) APP
     */
    public static final String GOOGLE_MARKET_PREFIX = "market://details?id=";

    /**
     * Needed for Billing. Create public key for your app and place here
     */
    public static String BASE64_ENCODED_PUBLIC_KEY = "init this public key for billing Punto Apps";

    /**
     * Global request code for Google inapp billing
     */
    public static final int GOOGLE_INAPP_BILLING_REQUEST_CODE = 10001;

    public static final int PUNTO_APP_ID = 1;

    /**
     * Static reference for the Base Application Context
     */
    protected static Context sApplicationContext;

    /**
     * Static reference on boolean flag for Debug and Release versions
     */
    protected static boolean sDebuggable;

    // Extensions for Json, Plist and Other files

    public static final String JSON_FILE_EXTENSION = ".json";
    public static final String PLIST_FILE_EXTENSION = ".plist";

    public static boolean isDebuggable()
    {
        return (sDebuggable);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getPuntoApplicationContext()
    {
        return sApplicationContext;
    }

    public static Resources getAppResources()
    {
        // Throws NullPointerException if called before onCreate sets the context.
        return getPuntoApplicationContext().getResources();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before the Flurry call, so the static getters work from this point onward.
        sApplicationContext = this;

        FlurryAgent.init(this, FlurryConstants.FLURRY_API_KEY);
    }

    /**
     * Returns true when this process is no longer in the foreground, or when the front task's top
     * activity belongs to another package. Since Android 5 the task list holds only this app's own
     * tasks, so leaving for the home screen or another app shows in the process's importance.
     */
    public static boolean isApplicationBroughtToBackground(Context context)
    {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the front task is requested.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        boolean result = processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        if (!taskInfo.isEmpty())
        {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName()))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks Internet connection; nothing is shown yet if not connected
     */
    public static void checkInternetConnection()
    {
        if(!ConnectivityManager.internetConnectionIsActive(PuntoApplication.getPuntoApplicationContext()))
        {
            //TODO: Show Alert Message About Internet Connection
        }
    }
}
