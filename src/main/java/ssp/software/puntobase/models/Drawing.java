package ssp.software.puntobase.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ssp.software.puntobase.utils.Utils;

/**
 * Pairs a drawing's progress state with the file names of its saved full image and thumbnail in
 * internal storage.
 */
public class Drawing {

	private String mDrawingImageName;
	private String mThumbnailImageName;

	private DrawingState mDrawingState;

	public Drawing() {
		this.mDrawingState = new DrawingState();
	}

	public String getDrawingImageName() {
		return mDrawingImageName;
	}

	public void setDrawingImageName(String mDrawingImageName) {
		this.mDrawingImageName = mDrawingImageName;
	}

	public String getThumbnailImageName() {
		return mThumbnailImageName;
	}

	public void setThumbnailImageName(String mThumbnailImageName) {
		this.mThumbnailImageName = mThumbnailImageName;
	}

	public DrawingState getDrawingState() {
		return this.mDrawingState;
	}

	public void setDrawingState(DrawingState mDrawingState) {
		this.mDrawingState = mDrawingState;
	}
	
	public Bitmap getThumbnailImage(Context c) {
		return Utils.readFileToBitmap(c, getThumbnailImageName());
	}
	
	public Bitmap getDrawingImage(Context c) {
		return Utils.readFileToBitmap(c, getDrawingImageName());
	}

	public void resetDrawing() {
		this.mDrawingState.resetDrawingState();
	}

	/**
	 * Reads and returns a drawing from internal storage
	 * @param c Context, needed to access internal storage
	 * @param roleName name of the file the drawing was saved to
	 * @return Drawing, an empty drawing if the file could not be read
	 */
	public static Drawing read(Context c, String roleName) {
		// Starting from an empty drawing means an unreadable file still yields a usable object.
		Drawing drawing = new Drawing();

		String roleFileContents = Utils.readFromFile(c, roleName);
		JSONObject roleJSON = null;
		// A JSONException or NullPointerException here leaves roleJSON null, so the empty drawing
		// is returned.
		try { 
			roleJSON = new JSONObject(roleFileContents);	
		} catch (JSONException ex) { ex.printStackTrace(); } catch (NullPointerException ex) { ex.printStackTrace(); }

		if (roleJSON != null) {
			DrawingState state = DrawingState.fromJSON(roleJSON);
			drawing.setDrawingState(state);
			// Missing names read as empty strings, not null.
			drawing.setDrawingImageName(roleJSON.optString("DrawingImageFileName"));
			drawing.setThumbnailImageName(roleJSON.optString("DrawingThumbnailImageFileName"));
		}

		return drawing;
	}
	
	/**
	 * The name is resolved inside the app's files directory; a null name does nothing.
	 */
	private void deleteBitmap(Context context, String imageFilePath) {
		if (imageFilePath != null) {
			File file = new File(context.getFilesDir(), imageFilePath);
			if (file != null) {
				file.delete();
			}
		}
	}
	
	/**
	 * Saves a drawing into private, internal storage
	 * @param c Context where content saved to
	 * @param roleName name of the file the drawing is saved to
	 * @param drawingImage if set to null, the drawing image will be deleted
	 * @param thumbnailImage thumbnail image input, if set to null, the old one will be deleted
	 */
	public void save(Context c, String roleName, Bitmap thumbnailImage, Bitmap drawingImage) {
		// Image files are named after roleName, e.g. "rose" gives "roseImage" and "roseThumbnail".
		// A null bitmap deletes the stored file, clears its name and leaves its key out of the
		// JSON.
		JSONObject drawing = new JSONObject();
		try {
			drawing.put("DrawingState", this.mDrawingState.toJSON());
			if (drawingImage != null) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(roleName).append("Image");
				this.setDrawingImageName(buffer.toString());
				Utils.writeBitmapToFile(c, this.mDrawingImageName, drawingImage);
				drawing.put("DrawingImageFileName", buffer.toString());
			} else {
				deleteBitmap(c, getDrawingImageName());
				setDrawingImageName(null);
			}
			
			if (thumbnailImage != null) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(roleName).append("Thumbnail");
				this.setThumbnailImageName(buffer.toString());
				Utils.writeBitmapToFile(c, this.mThumbnailImageName, thumbnailImage);
				drawing.put("DrawingThumbnailImageFileName", buffer.toString());
			} else {
				deleteBitmap(c, getThumbnailImageName());
				setThumbnailImageName(null);
			}
			
			// The JSON is written last, after every image file it names has been written in this
			// call.
			Utils.writeToFile(c, roleName, drawing.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
