package ssp.software.puntocars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import ssp.software.puntobase.R;
import ssp.software.puntobase.activities.BasePagerActivity;
import ssp.software.puntobase.activities.GalleryActivity;
import ssp.software.puntobase.models.Scene;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.utils.PuntoContentHolder;
import ssp.software.puntobase.utils.ScreenReceiver;
import ssp.software.puntobase.utils.SoundManager;

/**
 * The host's part for the start and the tests: the device (media, store packages), the app's
 * singletons made anew for each run in a shared sandbox, and the launcher started from the manifest.
 */
public final class Host
{
    /** Display of the 1024x768 design, landscape. */
    public static final String QUALIFIERS = "w1024dp-h768dp-land-mdpi";

    private Host()
    {
    }

    /** Prepares the device; call before the app's first screen starts. */
    public static void prepareDevice(boolean withStorePackages) throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (withStorePackages)
        {
            installPackage("com.google.android.gms");
            installPackage("com.android.vending");
        }
        // Robolectric keeps static fields between tests of one sandbox: start each run as a fresh process.
        setStatic(PuntoContentHolder.class, "sHolder", null);
        setStatic(SoundManager.class, "sInstance", null);
        setStatic(GalleryActivity.class, "sScreenReceiver", null);
        ScreenReceiver.wasScreenOn = true;
        Constructor<IABHolder> constructor = IABHolder.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(IABHolder.class, "sInstance", constructor.newInstance());
        idle();
    }

    public static void installPackage(String packageName)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER, as the launcher would. */
    public static ActivityController<? extends Activity> startLauncher() throws Exception
    {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle();
        return controller;
    }

    /** Starts the activity the given one started last, and resumes it. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected)
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
        {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        idle();
        return controller;
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting real time pass for other threads, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * The scene slots of the gallery pages built so far, in page order: "garage open",
     * "racetrack locked"; the first page's app image is left out.
     */
    public static List<String> sceneSlots(Activity gallery) throws Exception
    {
        List<String> slots = new ArrayList<>();
        for (Fragment page : pages(gallery))
        {
            addSlot(slots, page, "leftScene", R.id.galleryPageLeftSceneLockIndicatorImageView);
            addSlot(slots, page, "rightScene", R.id.galleryPageRightSceneLockIndicatorImageView);
        }
        return slots;
    }

    /** The pages a pager screen (BasePagerActivity) handed to its adapter, in order. */
    @SuppressWarnings("unchecked")
    public static List<Fragment> pages(Activity pagerActivity) throws Exception
    {
        Field field = BasePagerActivity.class.getDeclaredField("mContentFragments");
        field.setAccessible(true);
        return (List<Fragment>) field.get(pagerActivity);
    }

    private static void addSlot(List<String> slots, Fragment page, String key, int lockId)
    {
        Scene scene = page.getArguments().getParcelable(key);
        if (scene != null && page.getView() != null)
        {
            boolean locked = page.getView().findViewById(lockId).getVisibility() == View.VISIBLE;
            slots.add(scene.getName() + (locked ? " locked" : " open"));
        }
    }

    /** The view tree as indented lines: type, id, visibility and text. */
    public static String describe(View view)
    {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out)
    {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID)
        {
            try
            {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            }
            catch (RuntimeException e)
            {
                out.append(" #").append(view.getId());
            }
        }
        out.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
