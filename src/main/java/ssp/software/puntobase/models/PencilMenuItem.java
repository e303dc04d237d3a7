/*
 * Menu entry for the pencil tool, pairing a menu icon with the color it draws; a shared static
 * list supplies nine fixed pencils.
 */
package ssp.software.puntobase.models;

import android.graphics.Color;

import java.util.ArrayList;

import ssp.software.puntobase.R;

public class PencilMenuItem extends ToolsMenuItem{
	
    private int mColor;
	
	public int getColor() {
		return mColor;
	}

	public PencilMenuItem(int imageResourceId, int color) {
		super(imageResourceId,DrawingToolType.PENCIL);
		this.mColor = color;
	}
	
	/**
	 * Created on the first call and reused, so each later call returns the same list instance.
	 */
	private static ArrayList<PencilMenuItem> sPencilMenuItems = null;
	
	public static ArrayList<PencilMenuItem> getPencilMenuItems() {
		if (sPencilMenuItems == null) {
			sPencilMenuItems = new ArrayList<PencilMenuItem>();
			// Colors are fully opaque, built with Color.rgb from channels in 0–255, and the last
			// entry is black.
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.pinkpencil,Color.rgb(185,30,114)));
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.purplepencil,Color.rgb(125,41,127)));
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.bluepencil,Color.rgb(47,127,208)));
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.lightbluepencil,Color.rgb(116,201,237)));
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.greenpencil,Color.rgb(112,172,67)));
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.yellowpencil,Color.rgb(252,184,20)));
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.orangepencil,Color.rgb(240,90,43)));
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.redpencil,Color.rgb(238,49,52)));
			sPencilMenuItems.add(new PencilMenuItem(R.drawable.blackpencil,Color.rgb(0,0,0)));
		}
		return sPencilMenuItems;
	}
}
