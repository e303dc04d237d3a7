/*
 * Robolectric tests of the gallery banner and of APIClient against the BackendStub server on port
 * 19887. A test that needs the server starts it itself, and tearDown stops it; the others run with
 * nothing listening. APIClient.get answers through a callback, so the tests poll with Host.waitFor
 * until an answer arrives or the banner appears.
 */
package ssp.software.puntocars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendStub;
import ssp.software.puntobase.APIClient;
import ssp.software.puntobase.R;

/** The gallery's banner from the backend stand-in on this machine (port 19887, APIClient.BASE_URL). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class BackendBannerTest
{
    /**
     * Stays null in tests that start no server, which tearDown checks before stopping it.
     */
    private HttpServer mBackend;

    @Before
    public void setUp() throws Exception
    {
        Host.prepareDevice(true);
    }

    @After
    public void tearDown()
    {
        if (mBackend != null)
        {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            mBackend.stop(0);
        }
    }

    @Test
    public void galleryStartShowsServedBannerPictureAndTapOpensItsUrl() throws Exception
    {
        mBackend = BackendStub.start(19887);
        Activity gallery = Host.startLauncher().get();
        final ImageView banner = (ImageView) gallery.findViewById(R.id.bannerImageView);
        // The banner loads asynchronously, so the test waits up to 10 seconds for it to become
        // visible and hold a bitmap.
        assertTrue(Host.waitFor(() -> banner.getVisibility() == View.VISIBLE
                && banner.getDrawable() instanceof BitmapDrawable, 10000));

        // stubs/backend/pictures/banner1.png is 300x60; the banner is capped to the top bar.
        Bitmap picture = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        assertEquals(300, picture.getWidth());
        assertEquals(60, picture.getHeight());
        View topBar = gallery.findViewById(R.id.topControlsContainer);
        // The height cap must be set, must not be zero, and must be no taller than the top bar.
        assertTrue(banner.getMaxHeight() > 0 && banner.getMaxHeight() <= topBar.getHeight());

        banner.performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.ssp.software.puntochristmas",
                opened.getDataString());
    }

    @Test
    public void imageUrlsAbsoluteStayRelativeGoUnderTheBackend()
    {
        // Addresses with a scheme are kept as they are, and so is the www form. A bare path gets
        // BASE_URL and a slash in front.
        assertEquals("http://cdn.example.org/b.png", APIClient.getAbsoluteImageUrl("http://cdn.example.org/b.png"));
        assertEquals("https://cdn.example.org/a/b.png?v=2", APIClient.getAbsoluteImageUrl("https://cdn.example.org/a/b.png?v=2"));
        assertEquals("www.example.org/b.png", APIClient.getAbsoluteImageUrl("www.example.org/b.png"));
        assertEquals(APIClient.BASE_URL + "/pictures/banner1.png", APIClient.getAbsoluteImageUrl("pictures/banner1.png"));
    }

    @Test
    public void unknownApplicationAnswersWithItsErrorDescription() throws Exception
    {
        mBackend = BackendStub.start(19887);
        APIClient.Response response = get("99");
        // The stub's error text comes back through getError, while the body still parses as a JSON
        // object.
        assertEquals("Unknown application 99", response.getError());
        assertNotNull(response.getResponseJSONObject());
    }

    @Test
    public void serverDownGivesErrorResponseAndGalleryShowsNoBanner() throws Exception
    {
        // No server is started, so both the gallery's fetch and this one are refused.
        Activity gallery = Host.startLauncher().get();
        // Sent after the gallery's own fetch, so its answer comes after the gallery's.
        APIClient.Response response = get("1");
        assertTrue(String.valueOf(response.getError()), response.getError().contains("Connection refused"));
        assertEquals(null, response.getResponseJSONObject());

        Host.idle();
        // A failed fetch leaves the banner hidden and the gallery running.
        assertEquals(View.GONE, gallery.findViewById(R.id.bannerImageView).getVisibility());
        assertFalse(gallery.isFinishing());
    }

    private static APIClient.Response get(String applicationId) throws Exception
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("applicationId", applicationId);
        // Holds the callback's answer for the polling loop; it stays null until the request
        // finishes.
        final AtomicReference<APIClient.Response> answer = new AtomicReference<APIClient.Response>();
        APIClient.get("fetchInfo", params, answer::set);
        // A refused connection is retried by AsyncHttpClient (5 times, 1.5 s apart) before it fails.
        assertTrue(Host.waitFor(() -> answer.get() != null, 20000));
        return answer.get();
    }
}
