package ssp.software.puntobase.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ssp.software.puntobase.Constants;
import ssp.software.puntobase.activities.ChristmasBannerActivity;

/**
 * Shows the Christmas banner ad after a given number of app launches.
 */
public final class ChristmasBannerPresenter {

    private static final String NUMBER_OF_LAUNCHES_KEY = "number.of.launches.key";

    private ChristmasBannerPresenter() {
    }

    /**
     * Shows the banner and resets the launch counter once enough launches were counted,
     * unless the Christmas app is already installed.
     *
     * @param context                - context
     * @param neededNumberOfLaunches - number of launches needed to show Ad
     */
    public static void handleOnCreate(Context context, int neededNumberOfLaunches) {
        if (!isChristmasAppInstalled(context)) {
            int numberOfLaunches = getLaunchCountFromPrefs(context);
            // With neededNumberOfLaunches at 0 or below this is always true, so the banner shows
            // on every call. With 3, it shows once three launches are counted, and again after
            // three more.
            if (numberOfLaunches >= neededNumberOfLaunches) {
                // The count is reset before the banner starts, so each showing needs a full new
                // run of launches.
                putLaunchCountToPrefs(context, 0);
                showBanner(context);
            }
        }
    }

    /**
     * Counts one more launch of the app.
     */
    public static void incrementNumberOfLaunchApp(Context context) {
        int count = getLaunchCountFromPrefs(context);
        count++;
        putLaunchCountToPrefs(context, count);
    }

    public static void showBanner(Context context) {
        Intent intent = new Intent(context, ChristmasBannerActivity.class);
        context.startActivity(intent);
    }

    public static boolean isChristmasAppInstalled(Context context) {
        return Utils.isPackageInstalled(context, Constants.PUNTO_CHRISTMAS_PACKAGE);
    }

    private static void putLaunchCountToPrefs(Context context, int numberOfLaunchApp) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes to disk in the background, but the next read in this process already sees
        // the new value.
        sp.edit().putInt(NUMBER_OF_LAUNCHES_KEY, numberOfLaunchApp).apply();
    }

    private static int getLaunchCountFromPrefs(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so counting starts from zero on the first launch.
        return sp.getInt(NUMBER_OF_LAUNCHES_KEY, 0);
    }
}
