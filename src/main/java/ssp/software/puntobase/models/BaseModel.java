/*
 * Base for models, giving each an integer id that defaults to 0.
 */
package ssp.software.puntobase.models;

public class BaseModel {

	private int mID;
	
	public int getID() {
		return mID;
	}
	
	public void setID(int ID) {
		this.mID = ID;
	}
}
