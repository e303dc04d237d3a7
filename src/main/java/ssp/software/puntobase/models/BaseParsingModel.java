/*
 * Maps an image file name to a drawable resource id for subclasses, throwing IllegalStateException
 * when it cannot.
 */
package ssp.software.puntobase.models;

import ssp.software.puntobase.PuntoApplication;

public class BaseParsingModel extends BaseModel {

	public int getDrawableResourceIdentifier(String image) {
		if (image.length() == 0) {
			throw new IllegalStateException("Image filename is null");
		}
		
		//Eliminate extension
		int startExtensionIndex = image.lastIndexOf(".");
		if (startExtensionIndex == -1) {
			throw new IllegalStateException(String.format("Strange filename %s", image));
		}
		// Drops the last extension and lowercases the rest, so "Gallery_Icon.PNG" is looked up as
		// drawable "gallery_icon"; getIdentifier returns 0 when no such resource exists.
		String imageFileName = image.substring(0, startExtensionIndex);
		
		int resourceId = PuntoApplication.getAppResources().getIdentifier(imageFileName.toLowerCase(), "drawable",  PuntoApplication.getPuntoApplicationContext().getPackageName());
		if (resourceId == 0) {
			throw new IllegalStateException(String.format("Drawable resource not found for name %s", image));
		}
		
		return resourceId;
	}
}
