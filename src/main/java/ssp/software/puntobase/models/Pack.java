/*
 * Purchasable group of scenes loaded from the Punto/Packs.json asset; each pack names its scenes
 * and carries one product identifier. getAllPacks parses the asset and resolves scene names
 * against the full scene list, and getPack and the billing code then find packs by product id. A
 * pack whose identifier is "free" counts as free, and ownership is read from a billing inventory.
 */
package ssp.software.puntobase.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.plist.io.PropertyListException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssp.software.puntobase.utils.PuntoContentHolder;
import ssp.software.puntobase.utils.Utils;
import ssp.software.puntobase.utils.inappbilling.Inventory;

public class Pack extends PurchasableObject implements Parcelable{
    public static final Parcelable.Creator<Pack> CREATOR = new Parcelable.Creator<Pack>() {

        @Override
        public Pack createFromParcel(Parcel parcel) {
            return new Pack(parcel);
        }

        @Override
        public Pack[] newArray(int size) {
            return new Pack[size];
        }
    };
    private List<Scene> mScenesList;

    /**
     * Only the scene list is restored from a parcel, matching writeToParcel, which writes just
     * that list.
     */
    public Pack(Parcel parcel) {
        mScenesList = new ArrayList<Scene>();
        parcel.readList(mScenesList,Scene.class.getClassLoader());
    }

    /**
     * Scenes are resolved by name, and names with no matching scene are skipped silently, so a
     * pack may hold fewer scenes than its JSON lists. A missing scenesNames or productIdentifier
     * key throws JSONException.
     */
    public Pack(JSONObject dict, List<Scene> allScenesList) throws JSONException{
        mScenesList = new ArrayList<Scene>();

        JSONArray scenesArray = dict.getJSONArray("scenesNames");
        for (int i = 0; i < scenesArray.length(); i ++) {
            String sceneName = scenesArray.getString(i);
            Scene scene = Scene.getScene(sceneName, allScenesList);
            if (scene != null) {
                mScenesList.add(scene);
            }
        }
        setProductIdentifier(dict.getString("productIdentifier"));
    }

    public List<Scene> getScenesList(){
        return mScenesList;
    }

    public boolean isFree() {
        return (getProductIdentifier().equals("free"));
    }

    @Override
    public boolean isPurchased(Inventory inventory) {
        // A null inventory, as before the first successful query, counts as not purchased.
        return (inventory != null && inventory.getPurchase(getProductIdentifier()) != null);
    }

    @Override
    public String getPurchaseCompletionMessage() {
        return null;
    }

    public static List<Pack> getAllPacks(List<Scene> allScenesList) throws IOException, PropertyListException, JSONException {
        List<Pack> packList = new ArrayList<Pack>();
        // The asset must hold a JSON array of pack objects, and the packs keep the array's order.
        JSONArray packsArray = new JSONArray(Utils.readTextFromAsset("Punto/Packs.json"));
        for (int i = 0; i < packsArray.length(); i ++) {
            JSONObject packObject = packsArray.getJSONObject(i);
            Pack pack = new Pack(packObject, allScenesList);
            packList.add(pack);
        }
        return packList;
    }

    /**
     * Linear search over the content holder's packs; returns the first with the id, or null.
     */
    public static Pack getPack(String productID) {
        List<Pack> packList = PuntoContentHolder.getInstance().getPacksList();
        Pack pack = null;
        for (Pack localPack : packList) {
            if (localPack.getProductIdentifier().equals(productID)) {
                pack = localPack;
                break;
            }
        }
        return pack;
    }

    /**
     * The pack's own id comes first, then its scenes' ids in scene order.
     */
    public List<String> getProductIDs() {
        List<String> productIDs = new ArrayList<String>();
        productIDs.add(getProductIdentifier());
        productIDs.addAll(getScenesProductIDs());
        return productIDs;
    }

    public List<String> getScenesProductIDs() {
        List<String> sceneIDs = new ArrayList<String>();
        for (Scene scene : getScenesList()) {
            sceneIDs.add(scene.getProductIdentifier());
        }
        return sceneIDs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(mScenesList);
    }
}
