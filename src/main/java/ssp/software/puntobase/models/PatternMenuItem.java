package ssp.software.puntobase.models;

import java.util.ArrayList;

import ssp.software.puntobase.R;

public class PatternMenuItem extends ToolsMenuItem {
	
	private int mPattternBitmapId;
	
	public int getPattternBitmapId() {
		return mPattternBitmapId;
	}

	public PatternMenuItem(int imageResourceId, int patternBitmapId) {
		super(imageResourceId,DrawingToolType.PATTERN);
		this.mPattternBitmapId = patternBitmapId;
	}
	
	private static ArrayList<PatternMenuItem> mPatternMenuItems = null;
	
	public static ArrayList<PatternMenuItem> getPatternMenuItems() {
		if (mPatternMenuItems == null) {
			mPatternMenuItems = new ArrayList<PatternMenuItem>();
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolpink,R.drawable.pinkberry));
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolpurple,R.drawable.purplestars));
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolblue,R.drawable.bluefish));
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoollighteblue,R.drawable.lightebluecloud));
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolgreen,R.drawable.greendots));
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolyellow,R.drawable.yellowsmile));
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolorange,R.drawable.orangecat));
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolred,R.drawable.redhearts));
			mPatternMenuItems.add(new PatternMenuItem(R.drawable.ptrntoolbrown,R.drawable.browncake));
		}
		return mPatternMenuItems;
	}
	
	@Override
	public int getSelectImageresourceId() {
        return R.drawable.selectptrnstamp;
    }
	

}
