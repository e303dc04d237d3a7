/*
 * Runs ResourcesChecker over every scene's plist twice and compares the errors it logs with names
 * read from each scene's JSON asset. The first run must log nothing. The checker keeps the names
 * it has already seen, so the second run reports every image and template name again as a repeat.
 * The expected list for that run is built from the JSON in the order the checker reports them.
 * errors turns each Log.e of tag "Punto" into a short "scene/template/image" or "template NAME"
 * form for comparison.
 */
package ssp.software.puntocars;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import ssp.software.puntobase.models.Scene;
import ssp.software.puntobase.utils.ResourcesChecker;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class ResourcesCheckerTest
{
    /**
     * Group 1 is the image, group 2 the scene and group 3 the template, which may be empty. The
     * back-reference \2 only matches when the earlier use was in the same scene, which is the case
     * for every repeat of the second run.
     */
    private static final Pattern IMAGE = Pattern.compile(
            "Image resource already used\\. Secondary using image with name - (.+), in scene - (.+), template - (.*), previous usage in scene - \\2");

    @Test
    public void readsEveryScenePlistAndLogsOnlyRepeats() throws Exception
    {
        assertEquals(Arrays.asList("garage", "racetrack", "highway"), Arrays.asList(Scene.ALL_SCENE_NAMES));
        ResourcesChecker checker = new ResourcesChecker();

        ShadowLog.clear();
        checker.checkResources();
        assertEquals("the shipped names are unique", new ArrayList<String>(), errors());

        // The maps keep their entries: a second run reports every name of every plist, in order.
        // A plist that is missing, fails to parse or differs from its JSON twin changes this list.
        List<String> expected = new ArrayList<>();
        for (String scene : Scene.ALL_SCENE_NAMES)
        {
            JSONObject json = new JSONObject(asset("Punto/" + scene + ".json"));
            for (String key : new String[] {"thumbnailImageName", "storeThumbnailImageName", "bgImageName"})
            {
                // Scene-level images have no template, so the empty group 3 gives forms like
                // "garage//name".
                expected.add(scene + "//" + json.getString(key));
            }
            JSONArray templates = json.getJSONArray("templates");
            for (int i = 0; i < templates.length(); i++)
            {
                JSONObject template = templates.getJSONObject(i);
                String name = template.getString("name");
                expected.add("template " + name);
                for (String key : new String[] {"imageName", "thumbnailImageName", "detailsImageName", "shadowImageName"})
                {
                    expected.add(scene + "/" + name + "/" + template.getString(key));
                }
            }
        }
        ShadowLog.clear();
        checker.checkResources();
        assertEquals(expected, errors());
        // This count gives 49 = 3 scenes × 3 scene images + 8 templates × (1 name + 4 images) = 9
        // + 40.
        assertEquals(49, expected.size());
    }

    /** The Log.e messages of tag "Punto", as scene/template/image or "template NAME". */
    private static List<String> errors()
    {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Punto"))
        {
            // Only error-level entries count, so other logging under the same tag does not affect
            // the list.
            if (item.type != Log.ERROR)
            {
                continue;
            }
            Matcher image = IMAGE.matcher(item.msg);
            if (image.matches())
            {
                found.add(image.group(2) + "/" + image.group(3) + "/" + image.group(1));
            }
            else
            {
                // Any error that is not an image repeat is taken to be a template-name repeat and
                // shortened to "template NAME".
                found.add(item.msg.replace("Template name already used - ", "template "));
            }
        }
        return found;
    }

    private static String asset(String path) throws Exception
    {
        try (Scanner scanner = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(path), "UTF-8"))
        {
            // The \A delimiter makes the whole stream one token, so next returns the entire file.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
