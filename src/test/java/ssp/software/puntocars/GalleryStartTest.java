/*
 * Starts the app from its manifest launcher entry on a freshly prepared device. It checks that the
 * first screen is the gallery, with the first scene open and the two after it locked.
 */
package ssp.software.puntocars;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ssp.software.puntocars.activities.CarsGalleryActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class GalleryStartTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.prepareDevice(true);
    }

    @Test
    public void launcherShowsFreeSceneFirstAndPaidScenesLocked() throws Exception
    {
        Activity gallery = Host.startLauncher().get();

        assertEquals(CarsGalleryActivity.class, gallery.getClass());
        // Host.sceneSlots reads each built page's lock indicator in page order, so this checks
        // both the order of the scenes and their lock state.
        assertEquals(Arrays.asList("garage open", "racetrack locked", "highway locked"), Host.sceneSlots(gallery));
    }
}
