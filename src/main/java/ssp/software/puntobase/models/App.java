/*
 * Describes one entry of the app list read from the bundled Punto/Apps.json asset: a name, two
 * image file names and a store URL. getAppsList parses the asset array into App objects. The image
 * names are turned into drawable resource ids through the inherited lookup. Instances travel
 * between Android components as Parcelables.
 */
package ssp.software.puntobase.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssp.software.puntobase.utils.Utils;

public class App extends BaseParsingModel implements Parcelable{
	
	private String appName;
	private String appGalleryImageFileName;
	private String appMoreAppsImageFileName;
	private String appStoreUrl;
	
	/**
	 * Reads the four keys in order; a missing key stops the copy there and leaves that field and
	 * the ones after it null, since the exception is only logged.
	 */
	public App(JSONObject dict) {
		try {
			this.appName = dict.getString("name");
			this.appGalleryImageFileName = dict.getString("galleryImageFileName");
			this.appMoreAppsImageFileName = dict.getString("moreAppsImageFileName");
			this.appStoreUrl = dict.getString("storeUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppGalleryImageFileName() {
		return appGalleryImageFileName;
	}

	public String getAppMoreAppsImageFileName() {
		return appMoreAppsImageFileName;
	}
	
	public String getAppStoreUrl() {
		return appStoreUrl;
	}


	public void setAppStoreUrl(String appStoreUrl) {
		this.appStoreUrl = appStoreUrl;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The four strings are written in the same order the private Parcel constructor reads them;
	 * changing one order without the other swaps fields.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.appName);
		out.writeString(this.appGalleryImageFileName);
		out.writeString(this.appMoreAppsImageFileName);
		out.writeString(this.appStoreUrl);
	}
	
	public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        public App[] newArray(int size) {
            return new App[size];
        }
    };
    
    private App(Parcel in) {
    	this.appName = in.readString();
    	this.appGalleryImageFileName = in.readString();
    	this.appMoreAppsImageFileName = in.readString();
    	this.appStoreUrl = in.readString();
    }	
	
	/**
	 * Builds one App per array element, in asset order; an asset that is not a JSON array throws
	 * JSONException to the caller.
	 */
	public static List<App> getAppsList() throws JSONException {
		List<App> appList = new ArrayList<App>();
		JSONArray appsArray = new JSONArray(Utils.readTextFromAsset("Punto/Apps.json"));
		for(int i = 0; i < appsArray.length(); i++) {
			appList.add(new App(appsArray.getJSONObject(i)));
		}
		return appList;
	}
	
	public int getGalleryImageResourceId() {
		return getDrawableResourceIdentifier(this.appGalleryImageFileName);
	}
	
	public int getMoreAppsImageResourceId() {
		return getDrawableResourceIdentifier(this.appMoreAppsImageFileName);
	}
}
