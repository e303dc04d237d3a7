/*
 * Holds a banner's click-through URL and image URL taken from a JSON object, and asks the server
 * for banner data for an application.
 */
package ssp.software.puntobase.models;

import java.util.HashMap;

import org.json.JSONObject;

import ssp.software.puntobase.APIClient;

public class Banner {

	private String mActionUrl;
	private String mImageUrl;

	/**
	 * optString yields an empty string, not null, when url or pictureUrl is absent.
	 */
	public Banner(JSONObject jsonObject) {
		setActionUrl(jsonObject.optString("url"));
		setImageUrl(jsonObject.optString("pictureUrl"));
	}

	public String getActionUrl() {
		return mActionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.mActionUrl = actionUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}
	
	public static void fetchBanner(int appId, final APIClient.ResponseListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("applicationId", String.valueOf(appId));
		
		// The response is forwarded unparsed; building a Banner from it is left to the listener,
		// which may be null.
		APIClient.get("fetchInfo", params, new APIClient.ResponseListener() {

			@Override
			public void onComplete(APIClient.Response response) {
				if (listener != null) {
					listener.onComplete(response);
				}
			}
		});
	}

}
