/*
 * Tracks progress on a drawing as the indexes of filled edges plus the current dot index, and
 * converts that progress to and from JSON.
 */
package ssp.software.puntobase.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawingState {

	private ArrayList<Integer> mFilledEdgesIndexes = new ArrayList<Integer>();	//Indexes of each filled edge in pack's edges array
	private int mCurrentDotIndex = 0;	//Index of the last dot drawn

	public DrawingState() {

	}

	public ArrayList<Integer> getFilledEdgesIndexes() {
		return mFilledEdgesIndexes;
	}

	public void setFilledEdgesIndexes(ArrayList<Integer> filledEdgesIndexes) {
		this.mFilledEdgesIndexes = filledEdgesIndexes;
	}

	public int getCurrentDotIndex() {
		return mCurrentDotIndex;
	}

	public void setCurrentDotIndex(int currentDotIndex) {
		this.mCurrentDotIndex = currentDotIndex;
	}

	/**
	 * Swaps in a fresh list rather than clearing, so a list obtained earlier from
	 * getFilledEdgesIndexes keeps its contents.
	 */
	protected void resetDrawingState() {
		mFilledEdgesIndexes = new ArrayList<Integer>();
		mCurrentDotIndex = 0;
	}

	/**
	 * Produces {filledEdgesIndexes: [...], currentDotIndex: n}; Drawing.save stores this under a
	 * "DrawingState" key of the file object.
	 */
	protected JSONObject toJSON() {
		JSONObject drawing = new JSONObject();
		JSONArray filledEdgesIndexes = new JSONArray();
		for (Integer index : mFilledEdgesIndexes) {
			filledEdgesIndexes.put(index);
		}
		try {
			drawing.put("filledEdgesIndexes", filledEdgesIndexes);
			drawing.put("currentDotIndex", mCurrentDotIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return drawing;
	}

	/**
	 * Takes the whole saved file object, not the output of toJSON, and reads the nested
	 * DrawingState entry. Null input gives null; a missing entry or array leaves an empty list and
	 * dot index 0, and a missing currentDotIndex reads as 0.
	 */
	protected static DrawingState fromJSON(JSONObject json) {
		DrawingState drawingState = null;
		if (json != null) {
			drawingState = new DrawingState();
			ArrayList<Integer> filledEdgesIndexes = new ArrayList<Integer>();
			JSONObject drawingStateObject;
			try {
				drawingStateObject = json.getJSONObject("DrawingState");
				JSONArray filledEdgesIndexesArray = drawingStateObject.getJSONArray("filledEdgesIndexes");
				for (int i = 0; i < filledEdgesIndexesArray.length(); i++) {
					filledEdgesIndexes.add(filledEdgesIndexesArray.getInt(i));
				}
				drawingState.setFilledEdgesIndexes(filledEdgesIndexes);
				drawingState.setCurrentDotIndex(drawingStateObject.optInt("currentDotIndex"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return drawingState;
	}
}
