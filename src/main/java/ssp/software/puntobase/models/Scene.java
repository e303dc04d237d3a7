/*
 * A Scene is built from a JSON dictionary read from an app asset, and its constructor builds one
 * Template per entry, each given a back-reference to the scene. Static helpers load every scene
 * named by PackageConfigurator and look scenes up by name or product identifier, and getPack finds
 * the owning pack through PuntoContentHolder. The Parcelable part writes and reads the fields in
 * one fixed order, so scenes can be passed between activities. findTemplateWithPosition maps a
 * screen touch to the first template whose scene frame contains it.
 */
package ssp.software.puntobase.models;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.sf.plist.io.PropertyListException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssp.software.puntobase.PackageConfigurator;
import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.activities.BaseSceneActivity;
import ssp.software.puntobase.utils.PuntoContentHolder;
import ssp.software.puntobase.utils.Utils;
import ssp.software.puntobase.utils.inappbilling.Inventory;

public class Scene extends PurchasableObject implements Parcelable {

    public static final String SCENE_PARCELABLE_KEY = "Scene.ParcelableKey";

    private String mName;
    private int mOrderNumber;
    private String mDirectory;
    private String mPackProductID;
    private ArrayList<Template> mTemplates;
    private int mThumbnailImageIdentifier;
    private int mStoreThumbnailImageIdentifier;
    private int mBgImageIdentifier;

    /**
     * Every key read here is required: getString and getJSONArray throw JSONException when a key
     * is missing. Image names become drawable resource ids through the inherited lookup.
     */
    public Scene(JSONObject dict) throws JSONException {
        setName(dict.getString("name"));
        setProductIdentifier(dict.getString("productIdentifier"));
        setThumbnailImageIdentifier(getDrawableResourceIdentifier(dict.getString("thumbnailImageName")));
        setStoreThumbnailImageIdentifier(getDrawableResourceIdentifier(dict.getString("storeThumbnailImageName")));
        setBgImageIdentifier(getDrawableResourceIdentifier(dict.getString("bgImageName")));

        JSONArray templatesArray = dict.getJSONArray("templates");
        ArrayList<Template> templates = new ArrayList<Template>();
        for (int i = 0; i < templatesArray.length(); i++) {
            JSONObject obj = templatesArray.getJSONObject(i);
            // Passing this lets each template reach its scene. The scene is not fully built yet,
            // because templates are set only after the loop.
            Template template = new Template(obj, this);
            templates.add(template);
        }
        setTemplates(templates);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ArrayList<Template> getTemplates() {
        return mTemplates;
    }

    public void setTemplates(ArrayList<Template> templates) {
        mTemplates = templates;
    }

    public String getDirectory() {
        return mDirectory;
    }

    public void setDirectory(String directory) {
        mDirectory = directory;
    }

    public int getThumbnailImageIdentifier() {
        return mThumbnailImageIdentifier;
    }

    public int getStoreThumbnailImageIdentifier() {
        return mStoreThumbnailImageIdentifier;
    }

    public void setThumbnailImageIdentifier(int thumbnailImageIdentifier) {
        mThumbnailImageIdentifier = thumbnailImageIdentifier;
    }

    public void setStoreThumbnailImageIdentifier(int storeThumbnailImageIdentifier) {
        mStoreThumbnailImageIdentifier = storeThumbnailImageIdentifier;
    }

    public int getBgImageIdentifier() {
        return mBgImageIdentifier;
    }

    public void setBgImageIdentifier(int bgImageIdentifier) {
        this.mBgImageIdentifier = bgImageIdentifier;
    }

    /**
     * A scene counts as free when its product identifier is exactly the FREE_PRODUCT_ID string
     * "free".
     */
    public boolean isFree() {
        return getProductIdentifier().equals(FREE_PRODUCT_ID);
    }

    public String getPackProductID() {
        return mPackProductID;
    }

    public void setPackProductID(String packProductID) {
        this.mPackProductID = packProductID;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int mOrderNumber) {
        this.mOrderNumber = mOrderNumber;
    }

    @Override
    public boolean isPurchased(Inventory inventory) {
        // A null inventory, or no purchase recorded for this product id, both count as not
        // purchased.
        if (inventory != null && inventory.getPurchase(getProductIdentifier()) != null) {
            return true;
        }
        return false;
    }

    @Override
    public String getPurchaseCompletionMessage() {
        return "You just purchased new awesome theme!\nCheck it now in gallery!";
    }

    /**
     * Matches on product identifier rather than object identity, so a scene copied through a
     * Parcel still finds its pack. Returns the first matching pack in list order, or null when no
     * pack lists this scene.
     */
    public Pack getPack() {
        List<Pack> allPacks = PuntoContentHolder.getInstance().getPacksList();
        for (Pack p : allPacks) {
            List<Scene> scenes = p.getScenesList();
            for (Scene s : scenes) {
                if (s.getProductIdentifier().equals(this.getProductIdentifier())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Builds each asset path as "Punto/" + name + the JSON extension. A scene that fails to read
     * or parse is logged and added as null, so the result always has one entry per name in
     * ALL_SCENE_NAMES, in the same order.
     */
    public static ArrayList<Scene> getAllScenes() {
        ArrayList<Scene> allScenes = new ArrayList<Scene>();
        String appDirectory = "Punto/";
        for (String sceneName : ALL_SCENE_NAMES) {

            Scene scene = null;
            try {
                scene = parseScene(appDirectory + sceneName + PuntoApplication.JSON_FILE_EXTENSION);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (PropertyListException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            allScenes.add(scene);
        }

        return allScenes;
    }

    /**
     * Linear scan that returns the first scene whose name equals the argument, or null when none
     * matches.
     */
    public static Scene getScene(String name, List<Scene> scenes) {
        for (Scene scene : scenes) {
            if (scene.getName().equals(name)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Same as getScene, but matches on product identifier.
     */
    public static Scene getSceneWithProductID(String productId, List<Scene> scenes) {
        for (Scene scene : scenes) {
            if (scene.getProductIdentifier().equals(productId)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Filled once, when the class is initialised, from PackageConfigurator.
     */
    public static final String[] ALL_SCENE_NAMES = PackageConfigurator.getSceneNames();

    /**
     * The argument is a full asset path, not a bare scene name. The file's text is parsed as a
     * JSON object and handed to the JSON constructor.
     */
    private static Scene parseScene(String sceneName)
            throws
            IOException,
            PropertyListException,
            JSONException {
        JSONObject sceneDict = new JSONObject(Utils.readTextFromAsset(sceneName));
        return new Scene(sceneDict);
    }

    /**
     * The touch is converted to original image coordinates before testing each template's scene
     * frame. Rect.contains includes the left and top edges but excludes the right and bottom ones.
     * For example, a frame Rect(10,20,40,60) contains (39,59) but not (40,60). Returns the first
     * hit in template order, or null.
     */
    public Template findTemplateWithPosition(BaseSceneActivity activity, int x, int y) {
        Template foundTemplate = null;
        for (Template template : mTemplates) {
            Point convertedPoint = Utils.convertFromScreenCoordsToOrig(activity, x, y);
            if (template.getSceneFrame().contains(convertedPoint.x, convertedPoint.y)) {
                foundTemplate = template;
                break;
            }
        }
        return foundTemplate;
    }

    /* --------------------------------------------------------------------------------
     * Static Parcelable logic
     * one constructor that takes in a Parcel, an internal member variable CREATOR, and an empty describeContents()
     * constructor, describeContents, writeToParcel, CREATOR -> Parcelable implementation
     * --------------------------------------------------------------------------------
     */

    public Scene(Parcel parcel) {
        // Reads must follow exactly the order used in writeToParcel. Otherwise values land in the
        // wrong fields, or reads run past the data.
        this.setProductIdentifier(parcel.readString());
        this.setName(parcel.readString());
        this.setDirectory(parcel.readString());
        this.setID(parcel.readInt());
        this.setThumbnailImageIdentifier(parcel.readInt());
        this.setStoreThumbnailImageIdentifier(parcel.readInt());
        this.setBgImageIdentifier(parcel.readInt());
        this.mTemplates = new ArrayList<>();
        // Passing the Template class loader lets readList rebuild each element through
        // Template.CREATOR.
        parcel.readList(this.mTemplates, Template.class.getClassLoader());
        this.setPackProductID(parcel.readString());
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract that the Parcel constructor reads back.
        dest.writeString(this.getProductIdentifier());
        dest.writeString(this.getName());
        dest.writeString(this.getDirectory());
        dest.writeInt(this.getID());
        dest.writeInt(this.getThumbnailImageIdentifier());
        dest.writeInt(this.getStoreThumbnailImageIdentifier());
        dest.writeInt(this.getBgImageIdentifier());
        dest.writeList(this.getTemplates());
        dest.writeString(this.getPackProductID());
    }

    /**
     * Android requires this static CREATOR field to rebuild Scene objects from a Parcel.
     */
    public static final Parcelable.Creator<Scene> CREATOR = new Parcelable.Creator<Scene>() {

        @Override
        public Scene createFromParcel(Parcel source) {
            return new Scene(source);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    public static class SceneComparator implements Comparator<Scene> {

        @Override
        public int compare(Scene lhs, Scene rhs) {
            // Subtracting lhs from rhs sorts by order number, highest first. For example, with
            // orders 1 and 3, compare gives 3 - 1 = 2, so the scene with order 3 comes first.
            return rhs.getOrderNumber() - lhs.getOrderNumber();
        }
    }
}
