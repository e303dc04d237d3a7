/*
 * Scans the plist of every known scene in the app's assets and logs an error whenever an image
 * name or a template name is used a second time. Each scene dictionary is read for its three scene
 * images and, per template, its name and four images. Both maps remember the first use of each
 * name, so duplicates are found across all scenes of a scan. Nothing is returned; results go only
 * to the log.
 */
package ssp.software.puntobase.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import net.sf.plist.NSArray;
import net.sf.plist.NSDictionary;
import net.sf.plist.NSObject;
import net.sf.plist.io.PropertyListException;
import net.sf.plist.io.PropertyListParser;

import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.models.Scene;

public class ResourcesChecker {
    /**
     * Maps an image name to the scene that first used it; never cleared, so a second
     * checkResources call on one instance reports every image again.
     */
    private HashMap<String, String> imagesNames = new HashMap<String, String>();
    private HashMap<String, String> templateNames = new HashMap<String, String>();

    public void checkResources() {
        String appDirectory = "Punto/";
        for (String sceneName : Scene.ALL_SCENE_NAMES) {
            // For a scene X this opens Punto/X plus the plist extension from the assets; the try
            // block closes the stream.
            String plistPath = appDirectory + sceneName + PuntoApplication.PLIST_FILE_EXTENSION;
            try (InputStream is = PuntoApplication.getAppResources().getAssets().open(plistPath)) {
                NSDictionary sceneDict = (NSDictionary) PropertyListParser.parse(is);

                String thumbImageName = sceneDict.get("thumbnailImageName").toString();
                String storeThumb = sceneDict.get("storeThumbnailImageName").toString();
                String bgImage = sceneDict.get("bgImageName").toString();

                checkImage(thumbImageName, sceneName);
                checkImage(storeThumb, sceneName);
                checkImage(bgImage, sceneName);

                NSArray templatesArray = (NSArray) sceneDict.get("templates");

                // A template name seen before is logged, but its images are still checked.
                for (NSObject obj : templatesArray.array()) {
                    NSDictionary templateDict = (NSDictionary) obj;
                    String templateName = templateDict.get("name").toString();
                    if (templateNames.get(templateName) != null) {
                        Log.e("Punto", String.format("Template name already used - %s", templateName));
                    } else {
                        templateNames.put(templateName, templateName);
                    }

                    String templateImage = templateDict.get("imageName").toString();
                    checkImage(templateImage, sceneName, templateName);

                    String thumbImage = templateDict.get("thumbnailImageName").toString();
                    checkImage(thumbImage, sceneName, templateName);

                    String detailsName = templateDict.get("detailsImageName").toString();
                    checkImage(detailsName, sceneName, templateName);

                    String shadowName = templateDict.get("shadowImageName").toString();
                    checkImage(shadowName, sceneName, templateName);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (PropertyListException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkImage(String imageName, String sceneName, String templateName) {
        // The log shows the scene of the first use, read from the map, but only the template of
        // the second use.
        if (imagesNames.get(imageName) != null) {
            Log.e("Punto", String.format("Image resource already used. Secondary using image with name - %s, in " +
                    "scene - %s, template - %s, previous usage in scene - %s", imageName, sceneName, templateName,
                    imagesNames.get(imageName)));
        } else {
            imagesNames.put(imageName, sceneName);
        }
    }

    /**
     * Scene-level images pass an empty template name.
     */
    private void checkImage(String imageName, String sceneName) {
        checkImage(imageName, sceneName, "");
    }
}
