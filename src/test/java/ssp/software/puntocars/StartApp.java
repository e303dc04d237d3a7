package ssp.software.puntocars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import backend.BackendStub;
import ssp.software.puntobase.R;

/**
 * The app's start for a person: `mvn -q test -Dtest=StartApp`. Runs the real application and its
 * launcher on a 1024x768 landscape device with the backend stand-in up, prints what the screen
 * shows and, where native graphics load (the pom turns them on for it on x86_64), writes it to
 * target/start.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        HttpServer backend = BackendStub.start(19887);
        try
        {
            Host.prepareDevice(true);
            Activity gallery = Host.startLauncher().get();
            final View banner = gallery.findViewById(R.id.bannerImageView);
            boolean bannerShown = Host.waitFor(() -> banner.getVisibility() == View.VISIBLE
                    && ((ImageView) banner).getDrawable() != null, 5000);
            // Picasso fades the picture in over 200 ms of the (fake) clock: let it finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

            View root = gallery.getWindow().getDecorView();
            System.out.println("== " + gallery.getClass().getSimpleName() + " (banner " + (bannerShown ? "shown" : "not shown") + ")");
            System.out.print(Host.describe(root));
            for (String slot : Host.sceneSlots(gallery))
            {
                System.out.println("scene " + slot);
            }

            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE)
            {
                System.out.println("== no picture: native graphics are not available on this machine");
                return;
            }
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(file))
            {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + file.getAbsolutePath());
        }
        finally
        {
            backend.stop(0);
        }
    }
}
