/*
 * A drawing-tools menu entry that pairs an icon resource with a tool type. One shared eraser entry
 * is created statically, and every item reports the same select drawable for its highlight.
 */
package ssp.software.puntobase.models;

import ssp.software.puntobase.R;

public class ToolsMenuItem {

    public enum DrawingToolType {
        PENCIL,
        PATTERN,
        STAMP,
        ERASER
    }

    /**
     * One shared eraser item, created when the class is initialised.
     */
    public static ToolsMenuItem sEraserItem = new ToolsMenuItem(R.drawable.eraser, DrawingToolType.ERASER);

    private int mImageResourceId;
    private DrawingToolType mToolType;

    public ToolsMenuItem(int imageResourceId, DrawingToolType toolType) {
        this.mImageResourceId = imageResourceId;
        this.mToolType = toolType;
    }

    public int getImageResourceId() {
        return mImageResourceId;
    }

    public DrawingToolType getToolType() {
        return mToolType;
    }

    /**
     * Every item returns the same highlight drawable, whatever its tool type.
     */
    public int getSelectImageResourceId() {
        return R.drawable.select;
    }
}
