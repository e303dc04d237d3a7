/*
 * Stamp entries for the drawing tools menu. Each item pairs the icon shown in the menu, passed to
 * ToolsMenuItem with tool type STAMP, with a second drawable that holds the stamp image itself. A
 * single static list of all stamp items is built on the first call to getStampMenuItems and then
 * reused.
 */
package ssp.software.puntobase.models;

import java.util.ArrayList;

import ssp.software.puntobase.R;

public class StampMenuItem extends ToolsMenuItem {

    /**
     * Drawable resource id of the stamp image, kept apart from the menu icon id held by the
     * superclass.
     */
    private int mStampResourceId;

    public StampMenuItem(int imageResourceId, int stampResourceId) {
        super(imageResourceId, DrawingToolType.STAMP);
        mStampResourceId = stampResourceId;
    }

    public int getStampResourceId() {
        return mStampResourceId;
    }

    /* --------------------------------------------------------------------------------
     * getStampMenuItems
     * --------------------------------------------------------------------------------
     */

    private static ArrayList<StampMenuItem> sStampMenuItems = null;

    /**
     * Lazy initialisation builds the list only on the first call. Every call returns the same list
     * instance, so changes a caller makes to it are seen by all later callers. Items appear in the
     * order they are added below.
     */
    public static ArrayList<StampMenuItem> getStampMenuItems() {
        if (sStampMenuItems == null) {
            sStampMenuItems = new ArrayList<StampMenuItem>();
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoolpink,R.drawable.stamppink));
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoolpurple,R.drawable.stamppurple));
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoolblue,R.drawable.stampblue));
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoollighteblue,R.drawable.stamplighteblue));
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoolgreen,R.drawable.stampgreen));
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoolyellow,R.drawable.stampyellow));
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoolorange,R.drawable.stamporange));
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoolred,R.drawable.stampred));
            sStampMenuItems.add(new StampMenuItem(R.drawable.stamptoolbrown,R.drawable.stampbrown));
        }
        return sStampMenuItems;
    }
}
