package ssp.software.puntobase.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.activities.BaseSceneActivity;

/**
 * Static helpers for files, assets, screen units and the store.
 */
public class Utils
{
    private Utils()
    {
    }

    /**
     * Inverse of BaseSceneActivity's scaling of the 1024x768 design: a point on the scene
     * container becomes a point of the design.
     */
    public static Point convertFromScreenCoordsToOrig(BaseSceneActivity activity, int x, int y)
    {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        float scaleWidth = screenSize.x / 1024f;
        float scaleHeight = (screenSize.y - activity.getStatusBarHeight()) / 768f;
        return new Point(Math.round(x / scaleWidth), Math.round(y / scaleHeight));
    }

    public static float dipToPx(int dip)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                PuntoApplication.getAppResources().getDisplayMetrics());
    }

    public static String getAndroidId()
    {
        return Settings.Secure.getString(PuntoApplication.getPuntoApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Opens the app's page in the Play Store app, or on the web when no store app handles it.
     */
    public static void openGooglePlayAppPage(Context context, String packageName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PuntoApplication.GOOGLE_MARKET_PREFIX + packageName));
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
        {
            intent.setData(Uri.parse(PuntoApplication.GOOGLE_PLAY_PREFIX + packageName));
        }
        context.startActivity(intent);
    }

    /**
     * Returns the asset's text, or null when it cannot be read.
     */
    public static String readTextFromAsset(String assetPath)
    {
        try
        {
            return readText(PuntoApplication.getAppResources().getAssets().open(assetPath));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the text of a file in internal storage, or null when there is none.
     */
    public static String readFromFile(Context context, String fileName)
    {
        try
        {
            return readText(context.openFileInput(fileName));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static void writeToFile(Context context, String fileName, String text)
    {
        try
        {
            write(context.openFileOutput(fileName, Context.MODE_PRIVATE), text.getBytes("UTF-8"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bitmap saved in internal storage under the name, or null when there is none.
     */
    public static Bitmap readFileToBitmap(Context context, String fileName)
    {
        if (fileName == null || fileName.isEmpty())
        {
            return null;
        }
        File file = new File(context.getFilesDir(), fileName);
        // DrawView draws into the bitmap it is handed, so it must be editable.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return file.exists() ? BitmapFactory.decodeFile(file.getPath(), options) : null;
    }

    public static void writeBitmapToFile(Context context, String fileName, Bitmap bitmap)
    {
        try
        {
            writePng(context.openFileOutput(fileName, Context.MODE_PRIVATE), bitmap);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the scene as a PNG at the top of external storage, where sharing picks it up.
     */
    public static void writeSceneToFile(String fileName, Bitmap bitmap)
    {
        try
        {
            writePng(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName)), bitmap);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static void writePng(OutputStream stream, Bitmap bitmap) throws IOException
    {
        try
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        finally
        {
            stream.close();
        }
    }

    private static void write(OutputStream stream, byte[] bytes) throws IOException
    {
        try
        {
            stream.write(bytes);
        }
        finally
        {
            stream.close();
        }
    }

    private static String readText(InputStream stream) throws IOException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1)
            {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        }
        finally
        {
            stream.close();
        }
    }
}
