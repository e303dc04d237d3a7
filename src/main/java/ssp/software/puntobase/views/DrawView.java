package ssp.software.puntobase.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Strokes are drawn into an off-screen bitmap; onDraw paints that bitmap, then the live path on
 * top. Eraser strokes go straight into the bitmap on every move.
 */
public class DrawView extends View {

	/**
	 * Moves shorter than this on both axes are ignored, which keeps tiny jitter out of the path
	 * and the point list.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private float mX, mY;
	private Path mPath;
	private Paint mPaint;

    private float mLastX, mLastY, mMinX, mMinY, mMaxX, mMaxY;

    private boolean mIsDrawing;
    private boolean mIsDrawingDisabled;

    private int mAlpha = 255;

    private Rect mUpdateRect = new Rect();

    private Canvas		mCanvas;
	private Bitmap		mBitmap;
    private Paint		mBitmapPaint;
    private boolean mIsEraser = false;
    private ArrayList<PointF> mPoints;

    private DrawViewDelegate mDelegate;

	public interface DrawViewDelegate {
		/**
		 * Called when drawing should begin.
		 *
		 * @param startX - starting X-position for the beginning of the stroke
		 * @param startY - starting Y-position for the beginning of the stroke
		 *
		 * @return True if drawing should proceed, false otherwise
		 */
		boolean shouldBeginDrawing(float startX, float startY);

		/**
		 * Called every time the user continues drawing (i.e. touch-move)
		 *
		 * @param moveToX - current X-position along the drawing path
		 * @param moveToY - current Y-position along the drawing path
		 */
		void didMove(float moveToX, float moveToY);

		/**
		 * called when drawing should end (e.g. when finger is raised from the screen)
		 *
		 * @return True if the drawing should be committed as specified, false otherwise
		 */
		boolean didEndDrawing();
	}

	public DrawView(Context c, AttributeSet attrs) {
		super(c, attrs);
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mBitmapPaint.setAlpha(mAlpha);
		mBitmapPaint.setAntiAlias(true);
		this.setBackgroundColor(Color.TRANSPARENT);
        mIsDrawing = false;
        mPoints = new ArrayList<PointF>();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bm) {
		this.mBitmap = bm;
	}

	public Canvas getCanvas() {
		return mCanvas;
	}

	public void setPaint(Paint p) {
        mIsEraser = false;
        mPaint = p;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
		// Only the committed bitmap layer is affected, not the live path.
		mBitmapPaint.setAlpha(mAlpha);
	}

	public void setEraseMode(boolean erase) {
        mIsEraser = erase;
	}

	public void setDelegate(DrawViewDelegate delegate) {
		mDelegate = delegate;
	}

    public ArrayList<PointF> getPoints() {
        return mPoints;
    }

    public void drawBitmap(Bitmap b, float x, float y) {
		float left = x - b.getWidth() / 2;
		float top = y - b.getHeight() / 2;

        // Disregard the paint's alpha for this operation
		int origAlpha = mPaint.getAlpha();
		// Full opacity here; the caller's paint alpha is restored right after.
		mPaint.setAlpha(255);
		mCanvas.drawBitmap(b, left, top, mPaint);
        mPaint.setAlpha(origAlpha);

        // updatedRect = left, top, left + width, top + height
        mUpdateRect.set((int) left, (int) top, (int) left+b.getWidth(),
                (int) top + b.getHeight());

        // Force the new bitmap to be drawn right away
        this.invalidate(mUpdateRect);
	}

	public void setDrawingDisabled(boolean drawingDisabled) {
		this.mIsDrawingDisabled = drawingDisabled;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A bitmap from setBitmap or an earlier size is kept across resizes; only the canvas is
		// rebuilt.
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}

		mCanvas = new Canvas(mBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        // Eraser strokes are already written into the bitmap, so the path is not painted again.
        if (mPaint != null && !mIsEraser) {
            canvas.drawPath(mPath, mPaint);
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

        // Covers the segment from the last curve end to this touch.
        calculateRectForUpdate((int) mLastX, (int) mLastY, (int) x, (int) y);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			moveTouch(x, y);
			break;
		case MotionEvent.ACTION_UP:
            endTouch();
            // The bounds still hold the whole stroke after endTouch, so the full stroke is
            // repainted.
            calculateRectForUpdate((int) mMinX, (int) mMinY, (int) mMaxX, (int) mMaxY);
			break;
		}
		invalidate(mUpdateRect);

		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mIsDrawingDisabled == false) {
			return super.dispatchTouchEvent(ev);
		} else {
			// Always true here: the event is consumed but never reaches onTouchEvent.
			return mIsDrawingDisabled;
		}
	}

    public void calculateRectForUpdate(int x1, int y1, int x2, int y2) {
        int lowX, lowY, highX, highY;
        if(x1<x2) {
            lowX = x1;
            highX = x2;
        } else {
            lowX = x2;
            highX = x1;
        }

        if(y1<y2) {
            lowY = y1;
            highY = y2;
        } else {
            lowY = y2;
            highY = y1;
        }

        // Pads the rectangle by half the stroke width plus 3 pixels; a 10-pixel stroke gets 8
        // pixels on each side.
        int strokeWidthHalf = (int) mPaint.getStrokeWidth()/2;
        int overstrokeExtra = 3;

        int padding = strokeWidthHalf+overstrokeExtra;

        mUpdateRect.set(lowX - padding, lowY - padding, highX + padding, highY + padding);
    }

	private void startTouch(float x, float y) {

		if (mDelegate != null) {
			// A refusal leaves mIsDrawing false, so the moves and the up of this touch are
			// ignored.
			if (mDelegate.shouldBeginDrawing(x, y) == false) {
				return; // Do not proceed with drawing
			}
		}

        startDrawing(x, y);
	}

	private void moveTouch(float x, float y) {
        if(mIsDrawing == true) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // The curve ends at the midpoint and uses the previous touch as control: from
                // (0,0) to (10,4) it ends at (5,2), which smooths corners.
                mLastX = (mX + x)/2;
                mLastY = (mY + y)/2;
                mPath.quadTo(mX, mY, mLastX, mLastY);
                mX = x;
                mY = y;

                mMinX = Math.min(x, mMinX);
                mMinY = Math.min(y, mMinY);
                mMaxX = Math.max(x, mMaxX);
                mMaxY = Math.max(y, mMaxY);

                pushPoint(x, y);

            }
            if(mIsEraser) {
                mCanvas.drawPath(mPath, mPaint);
            }
            if (mDelegate != null) {
                mDelegate.didMove(x, y);
            }
        }
	}

	private void endTouch() {
        if(mIsDrawing == true) {
            boolean shouldCommit = true; // Default to committing

            if (mDelegate != null) {
                shouldCommit = mDelegate.didEndDrawing();
            }

            // didEndDrawing may already finish or cancel the stroke through the public methods, so
            // the flag is checked again.
            if (mIsDrawing == true) {
                // Still drawing - ending here though
                finishDrawing(shouldCommit);
            }
        }
	}

    private void resetPath() {
        mPath.reset();
        mPoints.clear();
    }

    private PointF pushPoint(float x, float y) {
        PointF p = new PointF(x, y);
        mPoints.add(p);

        return p;
    }

    private void startDrawing(float x, float y) {
        mIsDrawing = true;

        resetPath();

        mPath.moveTo(x, y);
        mPath.moveTo(x + 1, y + 1);
        mMinX = mMaxX = mLastX = mX = x;
        mMinY = mMaxY = mLastY = mY = y;
        pushPoint(x, y);
        if(mIsEraser) {
            mCanvas.drawPath(mPath, mPaint);
        }
    }

    public void finishDrawing(boolean shouldCommit) {
        // Extends the path from the last midpoint to the final touch, which the curves stop short
        // of.
        mPath.lineTo(mX, mY);
        pushPoint(mX, mY);

        if (shouldCommit == true) {
            mCanvas.drawPath(mPath, mPaint);
        }

        resetPath();
        mIsDrawing = false;
    }

    /**
     * Keeps the stroke so far in the bitmap and starts a new one at the last point without lifting
     * the finger.
     */
    public void commitPath() {
        // Commit and restart
        finishDrawing(true);
        startDrawing(mX, mY);
    }

	public void clear() {
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}

    /**
     * If drawing was began but not committed (e.g. by a call to finishDrawing()) then
     * invoking this method will cause the unfinished portion of the drawing to be aborted
     * and reverted back to the last committed drawing.  If no partial drawing is in-progress, does nothing
     */
    public void cancelDrawing() {
		if (mIsDrawing == true) {
			// Revert back to the current committed drawing
			mIsDrawing = false; // Restore flag

            resetPath();

			// Force a redraw (so that the last committed drawing is displayed)
			calculateRectForUpdate((int) mMinX, (int) mMinY, (int) mMaxX, (int) mMaxY);
			invalidate(mUpdateRect);
		}
	}
}
