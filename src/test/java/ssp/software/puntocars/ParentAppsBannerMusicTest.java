/*
 * Drives the app from the launcher into its secondary screens and checks their effects through
 * Robolectric shadows: started intents, view background resources, sound pool playbacks and the
 * SoundManager's private fields, read by reflection. Each test begins with Host.prepareDevice,
 * which clears the app's singletons and gives every media source a fixed duration. Screens started
 * by a click are built from the recorded intent with Host.startNext. New launches are imitated by
 * calling the application's onCreate again. The helpers at the end read the next started intent, a
 * view's background resource id and the current media player.
 */
package ssp.software.puntocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import ssp.software.puntobase.Constants;
import ssp.software.puntobase.R;
import ssp.software.puntobase.activities.ChristmasBannerActivity;
import ssp.software.puntobase.activities.MoreAppsActivity;
import ssp.software.puntobase.activities.ParentSectionActivity;
import ssp.software.puntobase.activities.ShopActivity;
import ssp.software.puntobase.utils.PuntoContentHolder;
import ssp.software.puntobase.utils.SoundManager;

/** Parent section, more apps, Christmas banner and background music, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class ParentAppsBannerMusicTest
{
    private static final String STORE = "http://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() throws Exception
    {
        Host.prepareDevice(true);
    }

    @Test
    public void optionButtonOpensParentSectionWhosePanelsWork() throws Exception
    {
        ActivityController<? extends Activity> galleryController = Host.startLauncher();
        Activity gallery = galleryController.get();
        // The display height drops to 480 dp only after the gallery is up, so the parent section
        // built next lays out for the smaller screen. At mdpi, 1 dp is 1 px.
        RuntimeEnvironment.setQualifiers("w1024dp-h480dp-land-mdpi");
        gallery.findViewById(R.id.optionButton).performClick();
        // Peeking leaves the recorded intent in place, so startNext can still take it on the next
        // line.
        assertEquals(ParentSectionActivity.REQUEST_CODE, shadowOf(gallery).peekNextStartedActivityForResult().requestCode);
        ActivityController<ParentSectionActivity> controller = Host.startNext(gallery, ParentSectionActivity.class);
        Activity parent = controller.get();

        // Three panels, their 10 dp gaps, the 50 dp padding and the 80 px back button fill the 480 px height.
        int panel = parent.findViewById(R.id.soundContainerLayout).getLayoutParams().height;
        // The delta of 2 allows a panel of 106 or 107 px. For example, 3 × 106 + 160 = 478 and 3 ×
        // 107 + 160 = 481, while 105 gives 475, which is outside the range.
        assertEquals(480, 3 * panel + 30 + 50 + 80, 2);

        parent.findViewById(R.id.soundContainerLayout).performClick();
        // A tap anywhere on the sound panel mutes through the shared SoundManager and swaps the
        // panel's button to the off drawable.
        assertTrue(SoundManager.getInstance().isMute());
        assertEquals(R.drawable.buttonsoundoff, background(parent.findViewById(R.id.soundButton)));

        parent.findViewById(R.id.rateContainerLayout).performClick();
        assertEquals(STORE + "ssp.software.puntocars", next(parent).getDataString());

        parent.findViewById(R.id.shareContainerLayout).performClick();
        // Sharing starts a chooser. The text being checked sits in the wrapped send intent's
        // EXTRA_TEXT, not in the chooser itself.
        Intent chooser = next(parent);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Colour cars dot to dot with Punto Cars: " + STORE + "ssp.software.puntocars",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        parent.findViewById(R.id.shopButtonContainerLayout).performClick();
        assertEquals(ShopActivity.class.getName(), next(parent).getComponent().getClassName());

        // Back only finishes the screen. The lines after it tear the screen down, hand the gallery
        // a cancelled result and cycle it through pause and resume, as a real return would.
        parent.findViewById(R.id.backButton).performClick();
        assertTrue(parent.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(gallery).receiveResult(new Intent(gallery, ParentSectionActivity.class), Activity.RESULT_CANCELED, null);
        galleryController.pause().resume();
        // The gallery was never tapped, so its own sound button must pick up the mute from the
        // shared SoundManager on resume.
        assertEquals(R.drawable.buttonsoundoff, background(gallery.findViewById(R.id.toggleSoundButton)));
    }

    @Test
    public void appImageOpensMoreAppsTwoPerPage() throws Exception
    {
        Activity gallery = Host.startLauncher().get();
        // On the first page the left image is the app image, which Host.sceneSlots leaves out.
        // Tapping it opens the more-apps screen.
        gallery.findViewById(R.id.galleryPageLeftSceneImageView).performClick();
        Activity moreApps = Host.startNext(gallery, MoreAppsActivity.class).get();

        // appNames takes each page's left name, plus its right name only when the right container
        // is visible. The order of this list is therefore page order, left before right.
        assertEquals(Arrays.asList("Punto Animals", "Punto Space", "Punto Christmas"), appNames(moreApps));
        // With three apps there is more than one page, so the page indicator is expected to be
        // visible.
        assertEquals(View.VISIBLE, moreApps.findViewById(R.id.indicator).getVisibility());
        moreApps.findViewById(R.id.moreAppsLeftImageView).performClick();
        // The left image of the first page links to that app's store page, again in the web form.
        assertEquals(STORE + "com.ssp.software.puntoanimals", next(moreApps).getDataString());
        moreApps.findViewById(R.id.backButton).performClick();
        assertTrue(moreApps.isFinishing());

        // A single page hides the indicator.
        List<?> apps = PuntoContentHolder.getInstance().getAppList();
        // Cuts the holder's app list down to its first entry before the screen is opened again.
        // The assertion below expects that single page to hide the indicator.
        apps.subList(1, apps.size()).clear();
        gallery.findViewById(R.id.galleryPageLeftSceneImageView).performClick();
        moreApps = Host.startNext(gallery, MoreAppsActivity.class).get();
        assertEquals(View.INVISIBLE, moreApps.findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void thirdLaunchShowsTheChristmasBanner() throws Exception
    {
        // Robolectric already ran the application's onCreate once, so two more calls make the
        // launcher start below the third launch.
        launches(2);
        Activity gallery = Host.startLauncher().get();
        Activity banner = Host.startNext(gallery, ChristmasBannerActivity.class).get();

        // Both garland animations must already be running once the banner has been set up and
        // resumed.
        assertTrue(((AnimationDrawable) banner.findViewById(R.id.christmasBannerLeftGarlandImageView).getBackground()).isRunning());
        assertTrue(((AnimationDrawable) banner.findViewById(R.id.christmasBannerRightGarlandImageView).getBackground()).isRunning());
        banner.findViewById(R.id.christmasBannerGetTheAppButton).performClick();
        assertEquals(STORE + Constants.PUNTO_CHRISTMAS_PACKAGE, next(banner).getDataString());
        banner.findViewById(R.id.christmasBannerCloseButton).performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void launchCountResetsOnlyWhenTheBannerShows() throws Exception
    {
        // On the first launch nothing is started after the gallery, so next returns null.
        assertNull(next(Host.startLauncher().get()));

        // With the Christmas app installed the third launch shows nothing and keeps the count.
        Host.installPackage(Constants.PUNTO_CHRISTMAS_PACKAGE);
        launches(2);
        // The package is installed, so the third launch skips the banner.
        assertNull(next(Host.startLauncher().get()));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(Constants.PUNTO_CHRISTMAS_PACKAGE);
        // Once the package is removed, this fourth launch shows the banner. That proves the
        // skipped third launch did not reset the count.
        Host.startNext(Host.startLauncher().get(), ChristmasBannerActivity.class);

        // Shown once: the count starts again.
        launches(1);
        assertNull(next(Host.startLauncher().get()));
        launches(1);
        assertNull(next(Host.startLauncher().get()));
        launches(1);
        // After the reset, the fifth and sixth onCreate calls start nothing. This seventh one, the
        // third since the banner last showed, shows it again.
        Host.startNext(Host.startLauncher().get(), ChristmasBannerActivity.class);
    }

    @Test
    public void storePagesOpenInTheMarketWhenSomethingHandlesIt() throws Exception
    {
        handleMarket("ssp.software.puntocars");
        handleMarket(Constants.PUNTO_CHRISTMAS_PACKAGE);
        launches(2);
        Activity gallery = Host.startLauncher().get();
        Activity banner = Host.startNext(gallery, ChristmasBannerActivity.class).get();
        banner.findViewById(R.id.christmasBannerGetTheAppButton).performClick();
        assertEquals("market://details?id=" + Constants.PUNTO_CHRISTMAS_PACKAGE, next(banner).getDataString());

        gallery.findViewById(R.id.optionButton).performClick();
        Activity parent = Host.startNext(gallery, ParentSectionActivity.class).get();
        parent.findViewById(R.id.rateButton).performClick();
        assertEquals("market://details?id=ssp.software.puntocars", next(parent).getDataString());
    }

    @Test
    public void musicChangesTrackAndPausesWithScreenAndBackground() throws Exception
    {
        ActivityController<? extends Activity> gallery = Host.startLauncher();
        // The player is read by reflection from SoundManager's mMediaPlayer field, so each call
        // returns whatever player is current at that moment.
        MediaPlayer first = player();
        Object firstTrack = soundField("mCurrentBgSoundId");
        assertTrue(first.isPlaying());

        // Host.prepareDevice gives every media source a 1000 ms duration, so 1100 ms of looper
        // time plays the first track to its end. This must release that player, create a new one
        // and pick a different track id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotSame(first, player());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(firstTrack.equals(soundField("mCurrentBgSoundId")));
        assertTrue(player().isPlaying());

        // With the screen off, music pauses, and a pause and resume of the gallery must not
        // restart it.
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        gallery.pause().resume();
        assertFalse(player().isPlaying());
        // Turning the screen on again does not restart the music by itself; only the next resume
        // does.
        screen(Intent.ACTION_SCREEN_ON);
        assertFalse(player().isPlaying());
        gallery.pause().resume();
        assertTrue(player().isPlaying());

        // Another app comes in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Reports another app's activity as the top task, so stopping the gallery counts as
        // leaving the app and pauses the music.
        task.topActivity = new ComponentName("com.other", "com.other.Main");
        Context app = RuntimeEnvironment.getApplication();
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setTasks(Arrays.asList(task));
        gallery.pause().stop();
        assertFalse(player().isPlaying());
        gallery.restart().start().resume();
        assertTrue(player().isPlaying());

        // Home on a current Android: the task list shows only this app, and this process leaves the foreground.
        task.topActivity = gallery.get().getComponentName();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        activityManager.setProcesses(Arrays.asList(process));
        gallery.pause().stop();
        assertFalse(player().isPlaying());
        gallery.restart().start().resume();
        assertTrue(player().isPlaying());
    }

    @Test
    public void muteSilencesMusicAndSoundsUntilUnmuted() throws Exception
    {
        ActivityController<? extends Activity> controller = Host.startLauncher();
        Activity gallery = controller.get();
        View soundButton = gallery.findViewById(R.id.toggleSoundButton);
        soundButton.performClick();
        // Mute sets the player's volume to 0 rather than stopping it on the spot.
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0f);
        assertEquals(R.drawable.buttonsoundoff, background(soundButton));

        // Muted: taps make no sound, the next track and a return stay silent.
        SoundPool pool = (SoundPool) soundField("mSoundPool");
        gallery.findViewById(R.id.shareButton).performClick();
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.tap_sound_1));
        // Forcing the track to complete moves on to the next player. That player, and the resume
        // after it, must stay silent while muted.
        shadowOf(player()).invokeCompletionListener();
        controller.pause().resume();
        assertFalse(player().isPlaying());

        soundButton.performClick();
        // Unmuting restarts playback and restores full volume, and button taps play the tap sound
        // again.
        assertTrue(player().isPlaying());
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0f);
        assertEquals(R.drawable.buttonsoundon, background(soundButton));
        gallery.findViewById(R.id.shareButton).performClick();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tap_sound_1));
    }

    private static List<String> appNames(Activity moreApps) throws Exception
    {
        List<String> names = new ArrayList<>();
        for (Fragment page : Host.pages(moreApps))
        {
            View view = page.getView();
            names.add(((TextView) view.findViewById(R.id.moreAppsLeftTextView)).getText().toString());
            // The right entry counts only when its container is visible. On the last page of an
            // odd-sized list it is hidden.
            if (view.findViewById(R.id.galleryRightSceneContainer).getVisibility() == View.VISIBLE)
            {
                names.add(((TextView) view.findViewById(R.id.moreAppsRightTextView)).getText().toString());
            }
        }
        return names;
    }

    /** Starts the application again, as a new process would. */
    private static void launches(int count)
    {
        // Each call runs the application's onCreate again on the existing application object, just
        // as a new process start would.
        for (int i = 0; i < count; i++)
        {
            RuntimeEnvironment.getApplication().onCreate();
        }
    }

    private static void handleMarket(String packageName)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void screen(String action)
    {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to registered receivers before the caller
        // checks the player.
        Host.idle();
    }

    private static Intent next(Activity activity)
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int background(View view)
    {
        // Returns the drawable resource the background was inflated from, so tests compare
        // resource ids rather than drawables.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static MediaPlayer player() throws Exception
    {
        return (MediaPlayer) soundField("mMediaPlayer");
    }

    /**
     * Reads a private field of the SoundManager singleton. It follows whatever instance
     * getInstance returns after Host.prepareDevice cleared the old one.
     */
    private static Object soundField(String name) throws Exception
    {
        Field field = SoundManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(SoundManager.getInstance());
    }
}
