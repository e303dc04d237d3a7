/*
 * A single shared purchasable product for the extra tools, counted as bought when the inventory
 * holds a purchase under its product identifier.
 */
package ssp.software.puntobase.models;

import ssp.software.puntobase.utils.inappbilling.Inventory;

public class ExtraTools extends PurchasableObject {
	
	private final static String PRODUCT_IDENTIFIER = "ssp.software.punto.extratools";
	
	private static ExtraTools sInstance = null;
	
	private ExtraTools() {
		
	}
	
	@Override
	public boolean isPurchased(Inventory inventory) {
		return (inventory != null) && (inventory.getPurchase(getProductIdentifier()) != null);
	}

	@Override
	public String getPurchaseCompletionMessage() {
		return "";
	}
	
	/**
	 * Returns -1 without any resource lookup, and final keeps subclasses from changing that.
	 */
	@Override
	public final int getDrawableResourceIdentifier(String image) {
		return -1;
	}
	
	public static ExtraTools getInstance() {
		if (sInstance == null) {
			sInstance = new ExtraTools();
			sInstance.setProductIdentifier(PRODUCT_IDENTIFIER);
		}
		return sInstance;
	}
}
