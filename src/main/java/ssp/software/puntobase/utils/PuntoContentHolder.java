/*
 * Keeps one lazily built set of scenes, packs and apps in static lists for the whole process.
 * getInstance creates the holder on first use and init fills the lists. The getters hand out those
 * same list objects, not copies, so a change made by one caller is seen by all.
 */
package ssp.software.puntobase.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.sf.plist.io.PropertyListException;

import org.json.JSONException;

import ssp.software.puntobase.models.App;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.models.Pack;
import ssp.software.puntobase.models.Scene;

public class PuntoContentHolder {

    private static PuntoContentHolder sHolder = null;
    private static List<Pack> sPackList = new ArrayList<>();
    private static List<Scene> sSceneList = new ArrayList<>();
    private static List<App> sAppList = new ArrayList<>();

    private PuntoContentHolder() {
    }

    public List<Scene> getScenesList() {
        return sSceneList;
    }

    public List<Pack> getPacksList() {
        return sPackList;
    }

    public List<App> getAppList() {
        return sAppList;
    }

    /**
     * Free scenes and scenes whose stored product is purchased come first, then the rest, each
     * group in its original order; for example A free, B unbought, C bought gives A, C, B.
     */
    public List<Scene> getSortedScenesList() {

        List<Scene> sortedScenes = new ArrayList<Scene>();
        List<Scene> unpurchasedScenes = new ArrayList<Scene>();

        for (Scene scene : sSceneList) {
            if (scene.isFree()) {
                sortedScenes.add(scene);
            } else {

                IABHolder.StoredProduct
                        storedScene = IABHolder.getInstance().getStoredProduct(scene.getProductIdentifier());

                if (storedScene != null && storedScene.isPurchased()) {
                    sortedScenes.add(scene);
                } else {
                    unpurchasedScenes.add(scene);
                }
            }
        }
        sortedScenes.addAll(unpurchasedScenes);

        return sortedScenes;
    }

    public App getRandomApp() {

        // An empty app list makes nextInt(0) throw IllegalArgumentException.
        return getAppList().get(new Random().nextInt(getAppList().size()));
    }

    public static PuntoContentHolder getInstance() {

        if (sHolder == null) {
            sHolder = new PuntoContentHolder();
            sHolder.init();
        }
        return sHolder;
    }

    private void init() {

        // Scenes load first because Pack.getAllPacks builds packs from this list; after a caught
        // exception, lists not yet assigned keep their earlier contents, empty on first use.
        sSceneList = Scene.getAllScenes();

        try {
            sAppList = App.getAppsList();
            sPackList = Pack.getAllPacks(sSceneList);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PropertyListException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Still runs after a caught exception, over whatever pack list is then held.
        for (Pack pack : sPackList) {

            for (Scene scene : pack.getScenesList()) {
                scene.setPackProductID(pack.getProductIdentifier());
            }
        }
    }
}
