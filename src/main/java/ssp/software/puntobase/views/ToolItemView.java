/*
 * Holds one tools-menu entry: it inflates a layout with an item image and a selection mark, fills
 * both from a ToolsMenuItem, and slides itself sideways to show whether it is active. setActive
 * stores the flag and runs animateSelection, whose listener hides or shows the selection mark
 * around the slide. scaleChildViews resizes the views inside each row to a multiple of their
 * natural size.
 */
package ssp.software.puntobase.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ssp.software.puntobase.R;
import ssp.software.puntobase.models.ToolsMenuItem;

public class ToolItemView extends RelativeLayout {

	private ToolsMenuItem mToolItem;
    private ImageView mSelectedImageView;
    private ImageView mItemImageView;
    private boolean mIsActive;
    /**
     * Distance in pixels the view slides left when active; it is 0 until setAnimationOffset is
     * called, so before that the slide moves nothing.
     */
    private int mAnimationOffset;

	public ToolItemView(Context context) {
		super(context);
		init(context);
	}

	public ToolItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ToolItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ToolsMenuItem getToolItem() {
		return mToolItem;
	}

	public void setToolItem(ToolsMenuItem toolItem) {
		mToolItem = toolItem;
		getItemImageView().setImageResource(toolItem.getImageResourceId());
        getSelectedImageView().setImageResource(toolItem.getSelectImageResourceId());
    }

    public ImageView getSelectedImageView() {
        return mSelectedImageView;
    }

    public ImageView getItemImageView() {
        return mItemImageView;
    }

    public void setActive(boolean active, boolean animate) {
        mIsActive = active;
        animateSelection(animate);
    }

    public void setAnimationOffset(int offset) {
        mAnimationOffset = offset;
    }

    public void animateSelection(boolean animate) {
        // With an offset of 40, becoming active slides from 0 to -40 (left) and becoming inactive
        // slides from -40 back to 0.
        TranslateAnimation a = new TranslateAnimation(mIsActive ? 0 : -mAnimationOffset, mIsActive ? -mAnimationOffset : 0, 0, 0);
        // Without animation, a zero-length run still applies the end position.
        a.setDuration(animate ? 300 : 0);
        // Keeps the view drawn at the end offset after the animation, since a view animation does
        // not move the layout itself.
        a.setFillAfter(true);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                // The mark is hidden before an outgoing slide begins, so it never shows while
                // sliding back.
                if(!mIsActive) {
                    mSelectedImageView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {}

            @Override
            public void onAnimationEnd(Animation a) {
                mSelectedImageView.setVisibility(mIsActive ? View.VISIBLE : View.INVISIBLE);
            }
        });
        
        ToolItemView.this.startAnimation(a);
    }

    public void scaleChildViews(float scale) {
        // Each direct child must be a LinearLayout row, or the cast fails.
        for(int row = 0; row < getChildCount(); row++) {
            LinearLayout rowView = (LinearLayout) getChildAt(row);
            for(int col=0; col<rowView.getChildCount(); col++) {
                View child = rowView.getChildAt(col);

                LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                child.setLayoutParams(defaultParams);
                // Both specs of 0 are UNSPECIFIED with no size, so the child reports its natural
                // size; for example, 40×20 at scale 1.5 becomes 60×30.
                child.measure(0,0);

                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(width*scale),
                        Math.round(height*scale));
                child.setLayoutParams(params);
            }
        }
    }
	
	private void init(Context context) {
		// The layout is inflated with no parent and then added, so its root becomes a child of
		// this view and is one of the rows scaleChildViews walks.
		View v = inflate(context, R.layout.tool_item_layout, null);

        mSelectedImageView = (ImageView) v.findViewById(R.id.selectMarkImageView);
        mItemImageView = (ImageView) v.findViewById(R.id.toolItemImageView);
		
		addView(v);
	}

}
