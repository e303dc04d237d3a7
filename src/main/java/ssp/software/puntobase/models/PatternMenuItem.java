/*
 * Menu entry for the pattern drawing tool: each item pairs a menu icon with the pattern bitmap it
 * paints. A shared static list supplies nine fixed patterns in a set order.
 */
package ssp.software.puntobase.models;

import java.util.ArrayList;

import ssp.software.puntobase.R;

public class PatternMenuItem extends ToolsMenuItem {
	
	private int mPatternBitmapId;
	
	public int getPatternBitmapId() {
		return mPatternBitmapId;
	}

	public PatternMenuItem(int imageResourceId, int patternBitmapId) {
		super(imageResourceId,DrawingToolType.PATTERN);
		this.mPatternBitmapId = patternBitmapId;
	}
	
	/**
	 * Built on the first call and then shared, so every caller gets the same mutable list.
	 */
	private static ArrayList<PatternMenuItem> sPatternMenuItems = null;
	
	public static ArrayList<PatternMenuItem> getPatternMenuItems() {
		if (sPatternMenuItems == null) {
			sPatternMenuItems = new ArrayList<PatternMenuItem>();
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolpink,R.drawable.pinkberry));
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolpurple,R.drawable.purplestars));
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolblue,R.drawable.bluefish));
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoollighteblue,R.drawable.lightebluecloud));
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolgreen,R.drawable.greendots));
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolyellow,R.drawable.yellowsmile));
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolorange,R.drawable.orangecat));
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolred,R.drawable.redhearts));
			sPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolbrown,R.drawable.browncake));
		}
		return sPatternMenuItems;
	}
	
	/**
	 * All pattern items share one selection image.
	 */
	@Override
	public int getSelectImageResourceId() {
        return R.drawable.selectptrnstamp;
    }
	

}
