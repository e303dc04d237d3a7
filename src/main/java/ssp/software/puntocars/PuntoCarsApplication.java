package ssp.software.puntocars;

import android.content.pm.ApplicationInfo;

import ssp.software.puntobase.PackageConfigurator;
import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.utils.ChristmasBannerPresenter;

/**
 * Punto Cars application: configures the scene pack before anything loads a Scene, then counts
 * the launch for the Christmas banner.
 */
public class PuntoCarsApplication extends PuntoApplication
{
    /**
     * Scene names, without extension; each is read from assets Punto/NAME.json.
     */
    private static final String[] SCENE_NAMES = {"garage", "racetrack", "highway"};

    @Override
    public void onCreate()
    {
        // Scene.ALL_SCENE_NAMES is read once, when the Scene class loads, so this comes first.
        PackageConfigurator.setSceneNames(SCENE_NAMES);
        PackageConfigurator.setBilling(true);
        sDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        super.onCreate();

        ChristmasBannerPresenter.incrementNumberOfLaunchApp(this);
    }
}
