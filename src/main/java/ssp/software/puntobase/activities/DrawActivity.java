/*
 * Runs the screen where a template's outline is traced dot to dot and then colored in. onCreate
 * loads the template from the intent and its saved drawing, then builds the dot views and tool
 * panels. DrawView reports touches through shouldBeginDrawing, didMove and didEndDrawing. While
 * edges remain unfilled, those callbacks track the current dot, current edge and closest approach
 * to the target dot, and validatePath scores each stroke against the edge. Once every edge is
 * filled, the tool panels slide in and touches paint with a pencil, pattern, stamp or eraser.
 * drawPointForTemplatePosition and templatePointForDrawPosition convert between screen and
 * template coordinates using the scale and offsets set by the layout listener. Progress is saved
 * on the back button, on clear and in onStop.
 */
package ssp.software.puntobase.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ssp.software.puntobase.FlurryConstants;
import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.R;
import ssp.software.puntobase.models.BaseDot;
import ssp.software.puntobase.models.Drawing;
import ssp.software.puntobase.models.Edge;
import ssp.software.puntobase.models.IntermediateDot;
import ssp.software.puntobase.models.KeyDot;
import ssp.software.puntobase.models.PatternMenuItem;
import ssp.software.puntobase.models.PencilMenuItem;
import ssp.software.puntobase.models.StampMenuItem;
import ssp.software.puntobase.models.Template;
import ssp.software.puntobase.models.ToolsMenuItem;
import ssp.software.puntobase.models.ToolsMenuItem.DrawingToolType;
import ssp.software.puntobase.utils.SoundManager;
import ssp.software.puntobase.views.DotView;
import ssp.software.puntobase.views.DrawView;
import ssp.software.puntobase.views.IntermediateDotView;
import ssp.software.puntobase.views.KeyDotView;
import ssp.software.puntobase.views.PathAnimation;
import ssp.software.puntobase.views.ToolItemView;

public class DrawActivity extends BaseActivity implements DrawView.DrawViewDelegate {
	
	 /**
	  * API levels below 16 lack View.setBackground, so setBackButtonBackground falls back to the
	  * deprecated setBackgroundDrawable there.
	  */
	 public static final boolean IS_LESS_JELLY_BEAN = Build.VERSION.SDK_INT < 16;
	 /**
	  * Length in milliseconds of every ObjectAnimator slide of the tool panels, the toggle button,
	  * the trash button and the size container.
	  */
	 private static final int DRAW_ACTIVITY_TOGGLE_TOOLS_PANELS_ANIMATION_DURATION = 300;
	
	/**
	 * Each brush size is a fraction of the screen width, so strokes look the same on every screen.
	 * On a 1080 px wide screen, MEDIUM gives 0.02 × 1080 = 21.6 px.
	 */
	private enum BRUSH_SIZE
	{
		SMALL(0.01f),
		MEDIUM(0.02f),
		LARGE(0.04f);
		
		private float mStrokeWidth;
		
		private BRUSH_SIZE(float strokeWidth)
		{
			mStrokeWidth = strokeWidth;
		}
		
		public float getStrokeWidth()
		{
			return mStrokeWidth;
		}
	}

	// The template to draw
	private Template mTemplate = null;
	/**
	 * Root layout; the star views of the completion effect are added here rather than to the draw
	 * container.
	 */
	private RelativeLayout mMainContainerLayout;
	/**
	 * Holds the dot views and the help hand, which are positioned in the same screen coordinates
	 * as the drawn strokes.
	 */
	private RelativeLayout mDrawContainerLayout;

	private ImageView mTemplateImageView = null;
	private ImageView mTemplateDetailsImageView = null;
	
	/**
	 * One view per intermediate dot of every edge; only the dots of mCurrentEdge are made visible.
	 */
	private ArrayList<IntermediateDotView> mIntermediateDotViews = null;
	private ArrayList<KeyDotView> mKeyDotViews = null;
	/**
	 * Created lazily by playStarsAnimation, one per key dot, and dropped again by
	 * removeStarsViews.
	 */
	private ArrayList<DotView> mStarViews = null;
	
	private DrawView mDrawView = null;
	private ImageView mHelpView = null;
	/**
	 * The three brush size buttons; setCurrentBrushSize marks only the tapped one as selected.
	 */
	private ArrayList<ImageView> mBrushSizeButtons;
	private ImageView mClearButton;
	private ImageView mToggleToolPanelsButton;
	/**
	 * The tool panel currently on screen. The toggle button cycles it pencil, patterns, stamps,
	 * then back to pencil.
	 */
	private LinearLayout mCurrentPanel;
	
	/*Views to display UI*/
	private LinearLayout mPencilToolPanel;
	private LinearLayout mPatternsToolPanel;
	private LinearLayout mStampsToolPanel;
	private LinearLayout mSizeContainer;
	private ImageView mMediumBrushSizeButton;
	
	/**
	 * Last selected item of each panel, so that switching back to a panel restores its tool
	 * instead of resetting it.
	 */
	private ToolItemView mPencilLastSelectedToolItemView;
	private ToolItemView mPatternLastSelectedToolItemView;
	private ToolItemView mStampLastSelectedToolItemView;
	
	private HashMap<DrawingToolType, ArrayList<? extends ToolsMenuItem>> mToolsSets;
	
	 private ImageView mBackButton;
	 
	 
	/**
	 * Screen point = template point × mTemplateScale + offset. For example, scale 2.0 with offsets
	 * 40 and 0 maps template (100, 50) to screen (240, 100).
	 */
	private float mTemplateOffsetLeft;
	private float mTemplateOffsetTop;
	private float mTemplateScale;
	
	/**
	 * mCurrentDot is the key dot the next edge starts from. mCurrentEdge is the edge being traced,
	 * or null until a touch or getNearestEdge picks one.
	 */
	private KeyDot mCurrentDot;
	private Edge mCurrentEdge;

	/**
	 * mLastVisitedDot is the target dot the finger came near during the current stroke.
	 * mDotProximity is the closest distance reached so far; it starts at
	 * BaseDot.DOT_NEARNESS_DISTANCE.
	 */
	private KeyDot mLastVisitedDot;
	private double mDotProximity;
	/**
	 * Edges completed in a row without a failed stroke; completeCurrentEdge raises the pitch of
	 * the success sound with it.
	 */
	private int mNumberOfContinuousEdges;

	/**
	 * mStarsTimer drives the completion stars. mHelpTimer shows the help hand after 12 s without
	 * progress. Both are cancelled in onPause.
	 */
	private Timer mStarsTimer;
	private Timer mHelpTimer;
	/**
	 * Set together by calculateToolViewsScale. The scale shrinks or grows every tool item so the
	 * pencil panel fits the screen height. The offset is used as each item's left margin and as
	 * the panels' extra off-screen margin.
	 */
	private float mToolsViewsScale;
	private int mToolsAnimationOffset;
	
	/**
	 * Decoded when a STAMP tool is selected and drawn at the touch point by shouldBeginDrawing.
	 */
	private Bitmap mSelectedStampBitmap;
	
	private ToolsMenuItem mSelectedTool;
	private BRUSH_SIZE mCurrentBrushSize;
	
	/**
	 * True while the tool panels are slid in; it keeps showToolsUIElements from animating twice in
	 * the same direction.
	 */
	private boolean mIsToolsControlsAreShown = false;
	/**
	 * Set once the first window focus has measured and placed the panels off screen, so that step
	 * runs only once.
	 */
	private boolean mToolPanelsAreAdjusted = false;
	
	/**
	 * Set when tracing completes; the first touch in coloring mode logs one coloring event and
	 * clears it.
	 */
	private boolean mShouldLogColoringEvent = false;
	/**
	 * Set by saveTemplateCurrentState so onStop does not save again after the back button.
	 * onResume clears it.
	 */
	private boolean mTemplateStateWasSaved;
		
	/**
	 * Cached display width in pixels; zero means it has not been read yet.
	 */
	private float mScreenWidth;
	
	/**
	 * Reads the display size on first use only; later calls return the cached width.
	 */
	public float getScreenWidth()
	{
		if(mScreenWidth == 0)
		{
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			mScreenWidth = size.x;
		}
		
		return mScreenWidth;
	}
	
	/**
	 * Builds a new Paint for the tool and hands it to DrawView; choosing the same item object
	 * again does nothing. The base paint carries the current brush width, so a tool change keeps
	 * the chosen size.
	 */
	public void setSelectedTool(ToolsMenuItem toolItem)
	{
		if(mSelectedTool != toolItem)
		{
			mSelectedTool = toolItem;
			
			Paint paint = getBaseConfigureDrawPaint();
			
			switch (mSelectedTool.getToolType()) {
			
			case PENCIL:
				PencilMenuItem pencilItem = (PencilMenuItem)mSelectedTool;
				paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
				paint.setColor(pencilItem.getColor());
				break;
			case PATTERN:
				PatternMenuItem patternItem = (PatternMenuItem)mSelectedTool;
				// The pattern bitmap is decoded on every selection and tiled in both directions,
				// so the stroke shows the pattern wherever it passes.
				Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(), patternItem.getPatternBitmapId());
				BitmapShader patternShader = new BitmapShader(patternBitmap, TileMode.REPEAT, TileMode.REPEAT);
				paint.setShader(patternShader);
				paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
				break;
			case STAMP:
				StampMenuItem stampItem = (StampMenuItem)mSelectedTool;
				mSelectedStampBitmap = BitmapFactory.decodeResource(getResources(), stampItem.getStampResourceId());
				paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
				// A stamp's stroke is fully transparent, so dragging leaves no line; the stamp
				// image itself is drawn once per touch in shouldBeginDrawing.
				paint.setAlpha(0);
				break;
			case ERASER:
			// CLEAR sets the pixels under the stroke to transparent, which erases earlier paint.
			paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
				break;
			default:
				break;
			}
			
			mDrawView.setPaint(paint);
			
			// Only the eraser branch switches DrawView into erase mode.
			if(mSelectedTool.getToolType() == DrawingToolType.ERASER )
				mDrawView.setEraseMode(true);
		}
	}
	
	public void setSelectedToolItemView(ToolItemView toolItemView)
	{
		setSelectedToolItemView(toolItemView, true);
	}
	 
	
	/**
	 * Selection is tracked per panel by comparing mCurrentPanel with each panel, so a view is tied
	 * to whichever panel is current. In the matching branch the panel's previous item is
	 * deactivated, the new one is activated and its tool applied. Tapping the already selected
	 * item changes nothing, and a null mCurrentPanel matches no branch.
	 */
	public void setSelectedToolItemView(ToolItemView toolItemView, boolean animated)
	{
		//Check to which panel current item view is related
		if(mCurrentPanel==mPencilToolPanel)
		{
			if(mPencilLastSelectedToolItemView != toolItemView)
			{
				//If there is a previous selected Item remove
				//the active state
				if (mPencilLastSelectedToolItemView != null)
				{
					mPencilLastSelectedToolItemView.setActive(false, animated);
				}
				mPencilLastSelectedToolItemView = toolItemView;
				toolItemView.setActive(true, animated);
				setSelectedTool(toolItemView.getToolItem());
			}
		}else if (mCurrentPanel==mPatternsToolPanel)
		{
			if(mPatternLastSelectedToolItemView != toolItemView)
			{
				//If there is a previous selected Item remove
				//the active state
				if (mPatternLastSelectedToolItemView != null)
				{
					mPatternLastSelectedToolItemView.setActive(false, animated);
				}
				mPatternLastSelectedToolItemView = toolItemView;
				toolItemView.setActive(true, animated);
				setSelectedTool(toolItemView.getToolItem());
			}
		}else if (mCurrentPanel==mStampsToolPanel)
		{
			if(mStampLastSelectedToolItemView != toolItemView)
			{
				//If there is a previous selected Item remove
				//the active state
				if (mStampLastSelectedToolItemView != null)
				{
					mStampLastSelectedToolItemView.setActive(false, animated);
				}
				mStampLastSelectedToolItemView = toolItemView;
				toolItemView.setActive(true, animated);
				setSelectedTool(toolItemView.getToolItem());
			}
		}
	}
	
	/**
	 * Button selection states are updated on every call, but the stroke width only changes when
	 * the size does. The width is written into the DrawView's current Paint. For example, LARGE on
	 * a 720 px wide screen gives 0.04 × 720 = 28.8 px.
	 */
	public void setCurrentBrushSize(View brushSizeControlView, BRUSH_SIZE brushSize)
	{
		for (ImageView view : mBrushSizeButtons) {
			view.setSelected(view == brushSizeControlView);
		}
		
		if(mCurrentBrushSize != brushSize)
		{
			mCurrentBrushSize = brushSize;
			
			Paint currentPaint = mDrawView.getPaint();
			
			if(currentPaint == null)
			{
				currentPaint = getBaseConfigureDrawPaint();
			}

			currentPaint.setStrokeWidth(getScreenWidth() * mCurrentBrushSize.getStrokeWidth());
		
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the parcelable extra
		mTemplate = getIntent().getParcelableExtra(Template.TEMPLATE_PARCELABLE_KEY);
		if (mTemplate == null) {
			throw new NullPointerException("Object Template is null...");
		}
		// The saved drawing must be attached before configureViews, which reads its filled edges,
		// current dot index and image.
		mTemplate.setDrawing(Drawing.read(this, mTemplate.getName()));
		
		mMainContainerLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.draw_layout, null);
		setContentView(mMainContainerLayout);


		Runnable configureRunnable = new Runnable() {
			public void run() {
				configureViews();
			}
		};

		runOnUiThread(configureRunnable);
		configureToolPanels();
		resetTrackingParams();
	}

	// ///////////////
	// Life-Cycle
	// ///////////////
	@Override
	protected void onResume() {
		super.onResume();
		
		if (!mTemplate.isComplete()) {
			restartHelpTimer();
		}
		
		mTemplateStateWasSaved = false;
	}

	@Override
	protected void onPause() {
		// The star views are removed as well as the timers stopped, so a later playStarsAnimation
		// builds a fresh set.
		super.onPause();
		
		if(mStarsTimer != null)
		{
			mStarsTimer.cancel();
		}
	
		stopHelpTimer();
		removeStarsViews();
	}

	@Override
	protected void onStop() {
		// Skips the save when the back button has already saved this session.
		if(!mTemplateStateWasSaved)
			saveTemplateCurrentState();
		super.onStop();
	}

	// ///////////////
	// Initialization
	// ///////////////

	private void configureViews() {
		
		
		//Back Button
		mBackButton = (ImageView)findViewById(R.id.backButton);
		
		// configureViews wires the buttons, adds a view for every dot, restores filled edges from
		// the saved state and loads the saved bitmap into DrawView. A template that is already
		// complete shows the save-scene image on its back button.
		if(mTemplate.isComplete())
		{
			setBackButtonBackground(R.drawable.save_scene_button_selector);
		}
		
		// Drawing is disabled before saving so no stroke can change the bitmap being saved. The
		// template name is returned with RESULT_OK, and saving sets mTemplateStateWasSaved so
		// onStop does not save again.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDrawView.setDrawingDisabled(true);
				saveTemplateCurrentState();
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra(Template.TEMPLATE_NAME_INTENT_KEY,mTemplate.getName());
				setResult(RESULT_OK,returnIntent);
				buttonClicked();
				DrawActivity.this.finish();
			}
		});
		
		//Clear Button
		mClearButton = (ImageView)findViewById(R.id.clearButton);
		// Clearing resets the template and hides the tool panels. It resets the tool to a black
		// medium stroke and returns tracing to the first key dot. It then wipes DrawView and saves
		// the drawing with no thumbnail and no image.
		mClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put(FlurryConstants.TEMPLATE_FLURRY_PARAMETER_KEY, mTemplate.getName());
				FlurryAgent.logEvent(FlurryConstants.CLEAR_TEMPLATE_FLURRY_EVENT, params);
				buttonClicked();
				resetTemplate();
				setBackButtonBackground(R.drawable.back_button_selector);
				showToolsUIElements(false);
				resetTool();
				setTracingComplete(false, false);
				mDrawView.clear();
				
				mTemplate.getDrawing().save(v.getContext(), mTemplate.getName(), null, null);
			}
		});

		mDrawContainerLayout = (RelativeLayout)findViewById(R.id.drawContainerLayout);

		ImageView templateShadowImageView = (ImageView)findViewById(R.id.templateShadowImageView);
		templateShadowImageView.setImageResource(mTemplate.getShadowImageIdentifier());

		mTemplateImageView = (ImageView)findViewById(R.id.templateImageView);
		mTemplateImageView.setImageResource(mTemplate.getImageIdentifier());
		
		mTemplateDetailsImageView = (ImageView)findViewById(R.id.templateDetailsImageView);
		mTemplateDetailsImageView.setImageResource(mTemplate.getDetailsImageIdentifier());


		mKeyDotViews = new ArrayList<KeyDotView>();
		mIntermediateDotViews = new ArrayList<IntermediateDotView>();

		// Filled flags are restored before the dot views and the current edge are set up, because
		// those depend on which edges are filled.
		for (Integer index : mTemplate.getDrawing().getDrawingState().getFilledEdgesIndexes()) {
			mTemplate.getEdges().get(index).setFilled(true);
		}

		// Add intermediate and key views
		for (Edge edge : mTemplate.getEdges()) {
			for (IntermediateDot dot : edge.getIntermediateDots()) {
				IntermediateDotView view = new IntermediateDotView(mDrawContainerLayout.getContext());
				view.setDot(dot);
				// On a finished template the dots stay hidden, because only coloring remains.
				view.setVisibility(mTemplate.isComplete() ? View.INVISIBLE : View.VISIBLE);
				mDrawContainerLayout.addView(view);
				mIntermediateDotViews.add(view);
			}
		}
		for (KeyDot dot : mTemplate.getKeyDots()) {
			KeyDotView view = new KeyDotView(mDrawContainerLayout.getContext());
			view.setDot(dot);
			view.setVisibility(mTemplate.isComplete() ? View.INVISIBLE : View.VISIBLE);
			mDrawContainerLayout.addView(view);
			mKeyDotViews.add(view);
		}

		if (!mTemplate.isComplete()) {
			// Tracing resumes from the key dot index stored in the drawing state; mCurrentEdge
			// stays null until the user touches a dot.
			mCurrentDot = mTemplate.getKeyDots().get(mTemplate.getDrawing().getDrawingState().getCurrentDotIndex());
			mCurrentEdge = null;
		}
		else {
			mTemplateDetailsImageView.setVisibility(View.VISIBLE);
			mTemplateImageView.setVisibility(View.INVISIBLE);
		}

		// Dot states are set without animation because the views have just been added.
		updateDots(false);

		mTemplateImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Calls with all-zero bounds come before the image has a real layout, and a scale
				// computed then would be useless.
				if (left == 0 && top == 0 && right == 0 && bottom == 0)
					return;

				float templateScale = (float)mTemplateImageView.getMeasuredHeight() / mTemplate.getFrame().height();
				float templateOffsetTop = mTemplateImageView.getTop();

				// Both scales are rounded to two decimals before comparing, so tiny layout
				// differences do not reposition every dot. String.format uses the default locale,
				// which may write a decimal comma, so the comma is swapped for a dot before
				// Float.valueOf. For example, 1.2345 becomes "1.23" or "1,23", and both yield
				// 1.23.
				String fixValue = String.format("%.2f", mTemplateScale).replace(",", ".");
				mTemplateScale = Float.valueOf(fixValue);
				
				fixValue = String.format("%.2f", templateScale).replace(",", ".");
				templateScale = Float.valueOf(fixValue);
				// Nothing changes unless the rounded scale or the image's top position differs
				// from the stored values.
				if (!(mTemplateScale != templateScale || mTemplateOffsetTop != templateOffsetTop)) {
					return;
				}

				mTemplateScale = templateScale;
				mTemplateOffsetTop = templateOffsetTop;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTemplateImageView.getLayoutParams();
				// The template is centered horizontally. With a 1080 px wide display and a
				// computed width of 800 px, the left offset is 0.5 × (1080 − 800) = 140 px.
				params.width = Math.round(mTemplate.getFrame().width() * mTemplateScale);
				 
				Point size = new Point();
				getWindowManager().getDefaultDisplay().getSize(size);
						
				mTemplateOffsetLeft = 0.5f * (size.x - params.width);

				ArrayList<DotView> views = new ArrayList<DotView>();
				views.addAll(mKeyDotViews);
				views.addAll(mIntermediateDotViews);
				// Every key and intermediate dot view is moved to the screen point of its template
				// position under the new scale and offsets.
				for (DotView view : views) {
					BaseDot dot = view.getDot();
					view.setPosition(drawPointForTemplatePosition(dot.getPosition()));
				}
			}
		});


		// DrawView must be bound before resetTool, which sets its Paint, and before the saved
		// bitmap is loaded into it.
		mDrawView = (DrawView)findViewById(R.id.drawView);
		mDrawView.setDelegate(this);

		configureBrushSizeControls();
		resetTool();

		mDrawView.setBitmap(mTemplate.getDrawing().getDrawingImage(this));
	}
	
	private void setBackButtonBackground(int drawableRes)
	{
		Drawable buttonBackground = getResources().getDrawable(drawableRes);
		// Picks the background setter that exists on the running API level.
		if(IS_LESS_JELLY_BEAN)
		{
			mBackButton.setBackgroundDrawable(buttonBackground);
		}else
		{
			mBackButton.setBackground(buttonBackground);
		}
	}

	private void configureToolPanels()
	{
		// The toggle button slides the current panel out, advances mCurrentPanel and slides the
		// next panel in. The next panel gets its remembered item back, or its first item on a
		// first visit.
		mToggleToolPanelsButton = (ImageView) findViewById(R.id.toggleToolPanels);
		mToggleToolPanelsButton.setBackgroundResource(R.drawable.buttonswitch);
		mToggleToolPanelsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				buttonClicked();
				changePanelVisibility(mCurrentPanel, false);
				
				//Set currentPanel to next step
				if(mCurrentPanel == mPencilToolPanel)
				{
					mCurrentPanel=mPatternsToolPanel;
					
					if(mPatternLastSelectedToolItemView != null){
						setSelectedTool(mPatternLastSelectedToolItemView.getToolItem());
					} else {
						// The first child is the panel's first menu item; the eraser is always
						// appended last by setToolPanelItems.
						ToolItemView v = (ToolItemView)mPatternsToolPanel.getChildAt(0);
						setSelectedToolItemView(v);
					}
										
				}else if(mCurrentPanel == mPatternsToolPanel)
				{
					mCurrentPanel=mStampsToolPanel;
					
					if(mStampLastSelectedToolItemView != null){
						setSelectedTool(mStampLastSelectedToolItemView.getToolItem());
					} else {
						ToolItemView v = (ToolItemView)mStampsToolPanel.getChildAt(0);
						setSelectedToolItemView(v);
					}
				}
				else if(mCurrentPanel == mStampsToolPanel)
				{
					mCurrentPanel=mPencilToolPanel;
					
					if(mPencilLastSelectedToolItemView != null){
						setSelectedTool(mPencilLastSelectedToolItemView.getToolItem());
					} else {
						ToolItemView v = (ToolItemView)mPencilToolPanel.getChildAt(0);
						setSelectedToolItemView(v);
					}
				}
				
				changePanelVisibility(mCurrentPanel, true);
			}
		});

		//Create the tools sets only if it's not initialized
		if(mToolsSets == null)
		{
			// The tool sets are built once and keyed by tool type.
			mToolsSets = new HashMap<DrawingToolType, ArrayList<? extends ToolsMenuItem>>();
			mToolsSets.put(DrawingToolType.PENCIL, PencilMenuItem.getPencilMenuItems());
			mToolsSets.put(DrawingToolType.PATTERN, PatternMenuItem.getPatternMenuItems());
			mToolsSets.put(DrawingToolType.STAMP, StampMenuItem.getStampMenuItems());
		}
		
		// The pencil panel is looked up only when not already set; the other panels and the size
		// container are looked up on every call.
		if(mPencilToolPanel == null)
			mPencilToolPanel = (LinearLayout)findViewById(R.id.pencilToolPanelContainer);
		
		mPatternsToolPanel = (LinearLayout)findViewById(R.id.patternToolPanelContainer);
		
		mStampsToolPanel = (LinearLayout)findViewById(R.id.stampsToolPanelContainer);
		
		mSizeContainer = (LinearLayout)findViewById(R.id.paintSizeContainer);
	}

	private void configureBrushSizeControls() {
		// The three buttons are collected so setCurrentBrushSize can mark exactly one as selected.
		mBrushSizeButtons = new ArrayList<ImageView>();

		ImageView smallBrushSizeButton = (ImageView)findViewById(R.id.smallBrushSizeButton);
		smallBrushSizeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				buttonClicked();
				setCurrentBrushSize(view, BRUSH_SIZE.SMALL);
			}
		});
		mBrushSizeButtons.add(smallBrushSizeButton);

		mMediumBrushSizeButton = (ImageView)findViewById(R.id.mediumBrushSizeButton);
		mMediumBrushSizeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				buttonClicked();
				setCurrentBrushSize(view, BRUSH_SIZE.MEDIUM);
			}
		});
		mBrushSizeButtons.add(mMediumBrushSizeButton);

		ImageView largeBrushSizeButton = (ImageView)findViewById(R.id.largeBrushSizeButton);
		largeBrushSizeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				buttonClicked();
				setCurrentBrushSize(view, BRUSH_SIZE.LARGE);
			}
		});
		mBrushSizeButtons.add(largeBrushSizeButton);
	}
	
	
	
	/**
	 * Depends on mToolsViewsScale and mToolsAnimationOffset, so it must run after
	 * calculateToolViewsScale. The top padding is 10% of the available height; for example, 1358
	 * px gives 136 px.
	 */
	private void setToolPanelItems(LinearLayout panelContainer, ArrayList<? extends ToolsMenuItem> items)
	{	

		int containerAvailableHeight = calculateAvailableToolPanelHeight();
		
		
		//Clear panel before adding new tools, doesn't matter in which state the panel
		//is.
		panelContainer.removeAllViews();
		panelContainer.setPadding(0, (int)Math.round(containerAvailableHeight * 0.1), 0, 0);
		
		//Iterate through each item in the set and add it to the
		//specified panel
		for (ToolsMenuItem item : items) {
			
			ToolItemView view = new ToolItemView(this);
			view.setAnimationOffset(mToolsAnimationOffset);
			view.setToolItem(item);
			
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The left margin equals the animation offset, giving each item room to shift sideways
			// when it becomes active.
			params.leftMargin = mToolsAnimationOffset;
			view.setLayoutParams(params);
			
			view.scaleChildViews(mToolsViewsScale);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					buttonClicked();
					ToolItemView toolItemView = (ToolItemView)view;
					setSelectedToolItemView(toolItemView);
				}
			});
			panelContainer.addView(view);
		}
		//Add eraser tool
		addEraserTool(panelContainer);
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		
		
		//Execute this only the first time the draw activity is shown.
		if(hasFocus)
		{
			if(!mToolPanelsAreAdjusted)
			{
				int sizeContainerPanelAvailableHeight = calculateAvailableBrushSizeContainerPanelHeight();
				//Offscreen layout
				mSizeContainer.measure(0, 0);
				int measuredSizePanelHeight = mSizeContainer.getMeasuredHeight();
				//Scale down the container panel if it's necessary
				//So all its content will fit in a way it can be shown
				//entirely in the display.
				if(measuredSizePanelHeight > sizeContainerPanelAvailableHeight)
				{
					// The size container is scaled down only when it is too tall. For example, 600
					// px available against 800 px measured gives 0.75 on both axes.
					float ratio = (float)sizeContainerPanelAvailableHeight / (float)measuredSizePanelHeight;
					mSizeContainer.setScaleX(ratio);
					mSizeContainer.setScaleY(ratio);
				}
				
				mSizeContainer.setPadding(0, (int)Math.round(sizeContainerPanelAvailableHeight * 0.2), 0, 0);
				
				//Calculate the tool views Scale of every tool item
				mToolsViewsScale = calculateToolViewsScale(PencilMenuItem.getPencilMenuItems().size() + 1);
				//Configure each tools panel
				setToolPanelItems(mPencilToolPanel, PencilMenuItem.getPencilMenuItems());
				setToolPanelItems(mPatternsToolPanel, PatternMenuItem.getPatternMenuItems());
				setToolPanelItems(mStampsToolPanel, StampMenuItem.getStampMenuItems());

				//Initialize tool panels off-screen 
				if(mPencilToolPanel.getLayoutParams() instanceof MarginLayoutParams)	
				{
					mPencilToolPanel.measure(0, 0);
					MarginLayoutParams p = (MarginLayoutParams)mPencilToolPanel.getLayoutParams();
					// The extra animation offset in the margin also hides the sideways shift of
					// the items.
					p.setMargins(0, 0, -mPencilToolPanel.getMeasuredWidth() - mToolsAnimationOffset, 0);
					mPencilToolPanel.requestLayout();
				}
				
				if(mPatternsToolPanel.getLayoutParams() instanceof MarginLayoutParams)	
				{
					mPatternsToolPanel.measure(0, 0);
					MarginLayoutParams p = (MarginLayoutParams)mPatternsToolPanel.getLayoutParams();
					p.setMargins(0, 0, -mPatternsToolPanel.getMeasuredWidth() - mToolsAnimationOffset, 0);
					mPatternsToolPanel.requestLayout();
				}
				
				if(mStampsToolPanel.getLayoutParams() instanceof MarginLayoutParams)	
				{
					mStampsToolPanel.measure(0, 0);
					MarginLayoutParams p = (MarginLayoutParams)mStampsToolPanel.getLayoutParams();
					p.setMargins(0, 0, -mStampsToolPanel.getMeasuredWidth() - mToolsAnimationOffset, 0);
					mStampsToolPanel.requestLayout();
				}
				
				// Must follow setToolPanelItems, because it reads the eraser view from the filled
				// stamps panel.
				updateStampViewsWidth();
				
				if(mToggleToolPanelsButton.getLayoutParams() instanceof MarginLayoutParams)	
				{
					mToggleToolPanelsButton.measure(0, 0);
					MarginLayoutParams p = (MarginLayoutParams)mToggleToolPanelsButton.getLayoutParams();
					p.setMargins(0, 10, -mToggleToolPanelsButton.getMeasuredWidth(), 0);
					mToggleToolPanelsButton.requestLayout();
				}
				
				if(mSizeContainer.getLayoutParams() instanceof MarginLayoutParams)	
				{
					mSizeContainer.measure(0, 0);
					MarginLayoutParams p = (MarginLayoutParams)mSizeContainer.getLayoutParams();
					p.setMargins(-mSizeContainer.getMeasuredWidth(), 0, 0, 0);
					mSizeContainer.requestLayout();
				}
				
				mToolPanelsAreAdjusted = true;

			}
		
			//If Template is complete by default ui elements
			//of tools are shown
			if(mTemplate.isComplete())
			{
				showToolsUIElements(true);
			}		
		}	
				
	}
	
	private int calculateAvailableToolPanelHeight()
	{
		// The available height is 80% of the display height minus the status bar and the toggle
		// button. For example, 1920 − 72 − 150 = 1698 gives 1358 px.
		mToggleToolPanelsButton.measure(0, 0);
		int heightToggleButtonContainer = mToggleToolPanelsButton.getMeasuredHeight();
		return (int)Math.round((getDisplayHeight() - getStatusBarHeight() - heightToggleButtonContainer) * 0.8);
		
	}
	
	private int calculateAvailableBrushSizeContainerPanelHeight()
	{
		// Same calculation, but leaving out the back button's height and keeping 60%.
		mBackButton.measure(0, 0);
		int backButtonHeight = mBackButton.getMeasuredHeight();
		return (int)Math.round((getDisplayHeight() - getStatusBarHeight() - backButtonHeight) * 0.6);	
	}
	
	private int getDisplayHeight()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
	    display.getSize(size);
	    return size.y;
	}
	
	private int getStatusBarHeight()
	{
		// The top of the window's visible frame equals the height taken by the status bar.
		Rect rect = new Rect();
		Window win = getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}
	
	private void addEraserTool(LinearLayout panelContainer)
	{
		// Built the same way as the menu items, but bound to the shared eraser item.
		ToolItemView eraserView = new ToolItemView(this);
		eraserView.setAnimationOffset(mToolsAnimationOffset);
		eraserView.setToolItem(ToolsMenuItem.sEraserItem);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = mToolsAnimationOffset;
		eraserView.setLayoutParams(params);
		
		eraserView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				buttonClicked();
				ToolItemView toolItemView = (ToolItemView)view;
				setSelectedToolItemView(toolItemView);						
			}
		});
		eraserView.scaleChildViews(mToolsViewsScale);
		
		panelContainer.addView(eraserView);
	}
	

	/**
	 * Plays the tap sound for any button or tool press.
	 */
	void buttonClicked()
	{
		SoundManager.getInstance().playSound(R.raw.tap_sound_1);
	}
	
	private void playErrorSound()
	{
		SoundManager.getInstance().playSound(R.raw.multimedia_event_tone_2);
	}

	
	private void showToolsUIElements(boolean shouldShow)
	{
		// Only a change of state animates. Showing always reopens on the pencil panel and selects
		// its first item, and hiding slides out whichever panel is current. A repeated show only
		// restores the last pencil item's active look, without animation.
		if(mIsToolsControlsAreShown != shouldShow)
		{
		
			mIsToolsControlsAreShown = shouldShow;
		
			if(shouldShow)
			{
				mCurrentPanel = mPencilToolPanel;
				
				setSelectedToolItemView((ToolItemView)mCurrentPanel.getChildAt(0));
			}
		
			changePanelVisibility(mCurrentPanel, shouldShow);
			showTogglePanelsButton(shouldShow);
			moveTrashButton(shouldShow);
			showPaintSizeContainer(shouldShow);
			
		}else if(mIsToolsControlsAreShown && (mCurrentPanel == mPencilToolPanel) && (mPencilLastSelectedToolItemView != null))
		{
			//Restore the active state of the last selected pencil
			mPencilLastSelectedToolItemView.setActive(true, false);
		}
	}
	
	private void changePanelVisibility(LinearLayout panel, boolean shouldShow)
	{
		// A panel's resting position is off screen by its own width, so showing animates
		// translationX from 0 to −width and hiding reverses it.
		int measuredWidth = panel.getMeasuredWidth();
		
		ObjectAnimator mover = ObjectAnimator
				.ofFloat(
						panel,
						"translationX",
						shouldShow ? 0 : -measuredWidth,
						shouldShow ? -measuredWidth : 0);
		mover.setDuration(DRAW_ACTIVITY_TOGGLE_TOOLS_PANELS_ANIMATION_DURATION);
		mover.start();
	}
	
	private void showTogglePanelsButton(boolean shouldShow)
	{
		int offset = mToggleToolPanelsButton.getMeasuredWidth();
		
		ObjectAnimator mover = ObjectAnimator
				.ofFloat(
						mToggleToolPanelsButton,
						"translationX",
						shouldShow ? 0 : -offset,
						shouldShow ? -offset : 0);
		mover.setDuration(DRAW_ACTIVITY_TOGGLE_TOOLS_PANELS_ANIMATION_DURATION);
		mover.start();
	}
	
	private void moveTrashButton(boolean shouldShow)
	{
		// The trash button moves by the toggle button's width, so the two stay aligned when the
		// tools appear.
		int offset = mToggleToolPanelsButton.getMeasuredWidth();
		
		ObjectAnimator mover = ObjectAnimator
				.ofFloat(
						mClearButton,
						"translationX",
						shouldShow ? 0 : -offset,
						shouldShow ? -offset : 0);
		mover.setDuration(DRAW_ACTIVITY_TOGGLE_TOOLS_PANELS_ANIMATION_DURATION);
		mover.start();
	}
	
	private void showPaintSizeContainer(boolean shouldShow)
	{
		// The size container is parked off the left edge, so it moves in the positive direction,
		// the opposite of the right-hand controls.
		int offset = mSizeContainer.getMeasuredWidth();
		
		ObjectAnimator mover = ObjectAnimator
				.ofFloat(
						mSizeContainer,
						"translationX",
						shouldShow ? 0 : offset,
						shouldShow ? offset : 0);
		mover.setDuration(DRAW_ACTIVITY_TOGGLE_TOOLS_PANELS_ANIMATION_DURATION);
		mover.start();
	}
	
			
	// ///////////////////////////////////////////////
	// Configure and update the keydots views and helpers...
	// ///////////////////////////////////////////////
	private KeyDot getTargetDotForEdge(Edge edge)
	{
		// Returns the key dot of the edge that is not mCurrentDot, or null for a null edge.
		if(edge != null)
		{
		for (KeyDot dot : edge.getKeyDots()) {
			if (dot != mCurrentDot)
				return dot;
		}
		}
		return null;
	}
	
	private KeyDot getTargetDot()
	{
		return getTargetDotForEdge(mCurrentEdge);
	}

	private void updateIntermediateDotViews(boolean animated) 
	{
		for (IntermediateDotView view : mIntermediateDotViews) {
			view.setVisible(mCurrentEdge != null ? mCurrentEdge.getIntermediateDots().contains(view.getDot()) : false, animated);
		}
	}

	private KeyDotView.State getStateForKeyDot(KeyDot dot)
	{
		KeyDotView.State ret;
		
		// The target dot shows as TARGET. So does the current dot while no edge has been chosen,
		// which marks where to start. Otherwise a dot is DONE if filled or current, and DEFAULT if
		// not.
		if (dot != getTargetDot() && !(mCurrentEdge == null && dot == mCurrentDot)) {
			ret = dot.isFilled() || dot == mCurrentDot ? KeyDotView.State.DONE : KeyDotView.State.DEFAULT;
		}
		else {
			ret = KeyDotView.State.TARGET;
		}
		
		return ret;
	}
	
	private void updateKeyDotViews(boolean animated)
	{
		for (KeyDotView view : mKeyDotViews)
		{
			view.setState(getStateForKeyDot((KeyDot)view.getDot()), animated);
		}
	}

	private void updateDots(boolean animated)
	{
		// Key dot states always change without animation; only the intermediate dots follow the
		// flag.
		updateKeyDotViews(false);
		updateIntermediateDotViews(animated);
	}

	// ////////////////////////////////
	// Creating Paint
	// ////////////////////////////////

	private Paint getBaseConfigureDrawPaint()
	{
		// Brushes use round caps and joins, and take their width from the current brush size, or
		// MEDIUM before one is chosen.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		paint.setAlpha(0xFF);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mCurrentBrushSize != null ? mCurrentBrushSize.getStrokeWidth() * getScreenWidth() : BRUSH_SIZE.MEDIUM.getStrokeWidth() * getScreenWidth());
		
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
		return paint;
	}

	// ////////////////////////////////////////
	// Helper methods
	// ////////////////////////////////////////
	private PointF templatePointForDrawPosition(float x, float y) {
		// Inverse of drawPointForTemplatePosition. With scale 2.0 and offsets 40 and 0, screen
		// (240, 100) maps back to template (100, 50).
		return new PointF((x - mTemplateOffsetLeft) / mTemplateScale, (y - mTemplateOffsetTop) / mTemplateScale);
	}

	private PointF drawPointForTemplatePosition(PointF point) {
		return new PointF(point.x * mTemplateScale + mTemplateOffsetLeft, point.y * mTemplateScale + mTemplateOffsetTop);
	}

	private KeyDotView getViewForKeyDot(KeyDot dot)
	{
		// Key dot views are matched by identity against the model dot.
		for (KeyDotView view : mKeyDotViews)
		{
			if (view.getDot() == dot) {
				return view;
			}
		}

		return null;
	}

	// ///////////////////////////////////////////////////
	// Handling drawing on the DrawView
	// ///////////////////////////////////////////////////

	private void cancelLastEdgeDrawing() {
		// The streak ends and the stroke is discarded, but mCurrentDot is kept, so the user
		// retries from the same dot.
		mNumberOfContinuousEdges = 0;
		resetTrackingParams();
		mCurrentEdge = null;
		updateDots(true);
		mDrawView.cancelDrawing();
	}

	private void completeCurrentEdge() {
		mNumberOfContinuousEdges++;
		
		// Playback rate rises with the streak. With 10 key dots and a third edge in a row, the
		// rate is 1 + 0.07 × 3 = 1.21.
		float additionalRate = 0.7f / mTemplate.getKeyDots().size() * mNumberOfContinuousEdges;
		SoundManager.getInstance().playSound(R.raw.tap_play, 1 + additionalRate);
		
		restartHelpTimer();

		mCurrentEdge.setFilled(true);
		
		// Flurry params for the current edge
		Map<String, String> params = currentEdgeFlurryParams();
		
		FlurryAgent.logEvent(FlurryConstants.COMPLETE_EDGE_FLURRY_EVENT, params);

		int currentEdgeIndex = mTemplate.getEdges().indexOf(mCurrentEdge);
		// Storing the edge index lets configureViews mark it filled again after a reload.
		mTemplate.getDrawing().getDrawingState().getFilledEdgesIndexes().add(currentEdgeIndex);
		// The reached target becomes the new start. This must happen before resetTrackingParams,
		// which clears mLastVisitedDot.
		mCurrentDot = mLastVisitedDot;
		mCurrentEdge = mTemplate.nonFilledEdgeForDot(mCurrentDot);
		resetTrackingParams();

		// With no unfilled edge left at the new dot, the stroke is ended. With no unfilled edge
		// anywhere, the template is complete and the tools appear. Otherwise the current dot jumps
		// to the start of a remaining edge.
		if (mCurrentEdge == null) {
			// Check the global status for this template
			mDrawView.finishDrawing(true);
			Edge edge = mTemplate.nonFilledEdge();
			if (edge == null) {
				params.clear();
				params.put(FlurryConstants.TEMPLATE_FLURRY_PARAMETER_KEY, mTemplate.getName());
				
				FlurryAgent.logEvent(FlurryConstants.COMPLETE_TEMPLATE_FLURRY_EVENT, params);
				
				playStarsAnimation();
				
				SoundManager.getInstance().playSound(R.raw.xylophone_open);
				
				setTracingComplete(true, true);
				
				showToolsUIElements(true);

				setBackButtonBackground(R.drawable.save_scene_button_selector);
			}
			else {
				mCurrentDot = edge.getStartDot();
			}
		}
		else {
			// The next edge continues from the reached dot, so the finished segment is kept and
			// drawing goes on in the same gesture.
			mDrawView.commitPath();
		}
	}

	/**
	 * Sums the segment lengths of the polyline; zero or one point gives 0.
	 */
	private double totalDistanceForPoints(ArrayList<PointF> points) {
		PointF prevPoint = null;
		double distance = 0f;
		for (PointF point : points) {
			if (prevPoint != null) {
				distance += KeyDot.getDistanceBetweenPoints(prevPoint, point);
			}
			prevPoint = point;
		}

		return distance;
	}

	/**
	 * Moves `distance` from p1 toward p2 along the line between them. For example, p1 (0,0), p2
	 * (10,0) and distance 3 give (3,0).
	 */
	private PointF pointAlongPoints(PointF p1, PointF p2, double distance)
	{
		double totalDistance = KeyDot.getDistanceBetweenPoints(p1, p2);

		float dx = (p2.x - p1.x);
		float dy = (p2.y - p1.y);

		double delta = distance / totalDistance;

		return new PointF((float)(p1.x + dx * delta), (float)(p1.y + dy * delta));
	}

	/**
	 * Returns the point at a given arc length along the polyline: the first point for 0, the last
	 * point for any length beyond the end.
	 */
	private PointF pointAtDistance(double pointDistance, ArrayList<PointF> points)
	{
		PointF ret = null;
		
		if (pointDistance == 0) {
			ret = points.get(0);
		}
		else {
			PointF prevPoint = null;
			double distance = 0f;
			for (PointF point : points)
			{
				if (prevPoint != null)
				{
					distance += KeyDot.getDistanceBetweenPoints(prevPoint, point);
					if (distance >= pointDistance)
					{
						// Interpolates back from the segment's end point by the overshoot. For
						// points (0,0), (10,0), (10,10) and length 15, the second segment reaches
						// 20, so the result is 5 back from (10,10), which is (10,5).
						ret = pointAlongPoints(point, prevPoint, distance - pointDistance);
						break;
					}
				}
				prevPoint = point;
			}
			
			if (ret == null) {
				ret = points.get(points.size() - 1);
			}
		}

		return ret;
	}

	private boolean validatePath() {
		boolean ret = false;

		// The stroke is compared in template coordinates, so the thresholds below do not depend on
		// screen size.
		ArrayList<PointF> drawnPoints = mDrawView.getPoints();
		ArrayList<PointF> pathPoints = new ArrayList<PointF>();
		ArrayList<PointF> templatePoints = new ArrayList<PointF>();

		// Convert points in template image coordinates
		for (PointF drawnPoint : drawnPoints) {
			pathPoints.add(templatePointForDrawPosition(drawnPoint.x, drawnPoint.y));
		}
		
		// Add template points based on the current and target dots
		ArrayList<BaseDot> dots = mCurrentEdge.getAllDots();
		// The edge's dots are ordered so the template polyline starts at the current dot, in the
		// same direction as the stroke.
		if (dots.get(0) == getTargetDot()) {
			Collections.reverse(dots);
		}
		for (BaseDot dot : dots) {
			templatePoints.add(dot.getPosition());
		}

		// Compare paths

		// Check the excessLengthRatio
		double pathDistance = totalDistanceForPoints(pathPoints);
		double templateDistance = totalDistanceForPoints(templatePoints);
		
		// Ratio of edge length to stroke length, used to map stroke arc lengths onto the edge.
		double excessLengthRatio = templateDistance / pathDistance;
		// A stroke more than 1.4 times longer than the template edge is rejected outright. A stroke
		// shorter than the edge gives a ratio above 1 and is never rejected by this check.
		double excessThreshold = 1 / 1.4;

		double pathDeviation = 0f;
		if (excessLengthRatio < excessThreshold)  {
			ret = false;
		}
		else {

			PointF prevPoint = null;
			double distance = 0f;
			int idx = 0;
			for (PointF point : pathPoints) {
				if (prevPoint != null) {
					distance += KeyDot.getDistanceBetweenPoints(prevPoint, point);
				}
				// Each drawn point is paired with the point at the same fraction of the edge's
				// length. For an edge of 200 and a stroke of 250 (ratio 0.8), a point 125 along
				// the stroke pairs with the point 100 along the edge.
				double refDistance = distance * excessLengthRatio;
				
				PointF refPoint = pointAtDistance(refDistance, templatePoints);
				double deviation = KeyDot.getDistanceBetweenPoints(point, refPoint);
				

				// Running mean of the deviations. With an average of 10 over two points and a new
				// deviation of 16, it becomes (2 × 10 + 16) / 3 = 12.
				pathDeviation = (idx * pathDeviation + deviation) / (idx + 1);
				idx++;
				
				prevPoint = point;
			}

			// The stroke passes when the mean distance from the edge is below 25 template units.
			ret = pathDeviation < 25;
		}
		
		// Every rejected stroke logs an analytics event with the length ratio and the mean
		// deviation.
		if (!ret) {
			Map<String, String> params = currentEdgeFlurryParams();
			params.put(FlurryConstants.CONTOUR_DRAWING_ERROR_TYPE_FLURRY_PARAMETER, "bad path");
			params.put(FlurryConstants.CONTOUR_DRAWING_ERROR_LENGTH_EXCESS_RATIO_PARAMETER, String.valueOf(excessLengthRatio));
			params.put(FlurryConstants.CONTOUR_DRAWING_ERROR_PATH_DEVIATION_PARAMETER, String.valueOf(pathDeviation));
			params.put(FlurryConstants.TEMPLATE_FLURRY_PARAMETER_KEY, mTemplate.getName());
			
			FlurryAgent.logEvent(FlurryConstants.CONTOUR_DRAWING_ERROR_FLURRY_EVENT, params);
		}

		return ret;
	}

	private Map<String, String> currentEdgeFlurryParams() {
		// Holds the first and last dots of the current edge as strings; the map is empty when no
		// edge is set.
		Map<String, String> params = new HashMap<String, String>();
		
		if (mCurrentEdge != null) {
			ArrayList<BaseDot> edgeDots = mCurrentEdge.getAllDots();
		
			if (edgeDots.size() > 0) {
				BaseDot firstDot = edgeDots.get(0);
				BaseDot lastDot = edgeDots.get(edgeDots.size() - 1);
				params.put(FlurryConstants.EDGE_FIRST_KEY_DOT_POSITION_PARAMETER_KEY, firstDot.toString());
				params.put(FlurryConstants.EDGE_SECOND_KEY_DOT_POSITION_PARAMETER_KEY, lastDot.toString());
			}
		}
		
		return params;
	}

	private boolean validateAndHandleCurrentEdgeFill() {
		// A failed stroke plays the help animation and the error sound and is discarded. Dot
		// states are refreshed either way.
		boolean good = validatePath();
		if (good) {
			completeCurrentEdge();
		}
		else {
			showHelp(null);
			
			playErrorSound();
			
			cancelLastEdgeDrawing();
		}

		updateDots(true);
		return good;
	}

	private void resetTrackingParams() {
		// Clears the target reached in the previous stroke, so every stroke must come near its
		// target again before it can complete.
		mLastVisitedDot = null;
		// The dot nearness distance is the starting proximity bound in template units. didMove and
		// didEndDrawing treat a value below it as the target having been visited.
		mDotProximity = BaseDot.DOT_NEARNESS_DISTANCE;
	}

	private Edge getNearestEdge(PointF position)
	{
		Edge ret = null;
		
		// Scores each unfilled edge at the current dot by the finger's distance to that edge's far
		// dot divided by the edge's length, which is roughly the fraction of the edge still to go.
		ArrayList<Edge> relatedEdges = new ArrayList<Edge>(mTemplate.nonFilledEdgesForDot(mCurrentDot));
		HashMap<Edge, Double> distances = new HashMap<Edge, Double>();


		double minDistance = Double.MAX_VALUE;

		for (Edge edge : relatedEdges) {
			KeyDot targetDot = getTargetDotForEdge(edge);
			double restDistance = targetDot.getDistance(position) / edge.length();
			if (restDistance < minDistance) {
				minDistance = restDistance;
			}
			// Only edges less than 80% from their end stay candidates; if even the best score is
			// 0.8 or more, no edge is returned.
			if (restDistance < 0.8) {
				distances.put(edge, restDistance);
			}
		}

		if (distances.size() != 0) {
			Iterator<Map.Entry<Edge, Double>> it = distances.entrySet().iterator();

			ArrayList<Edge> remainingEdges = new ArrayList<Edge>(distances.keySet());

			while (it.hasNext()) {
				Map.Entry<Edge, Double> pairs = it.next();
				Edge candidate = pairs.getKey();
				// Candidates scoring more than 1.25 times the best are dropped. With scores 0.3
				// and 0.5, the 0.5 edge goes (0.4 > 0.3). With 0.3 and 0.35 both stay (0.28 is not
				// above 0.3).
				if (0.8 * pairs.getValue() > minDistance) {
					remainingEdges.remove(candidate);
				}

				it.remove();
			}

			// Null is returned unless exactly one edge survives, so the current edge only switches
			// when the choice is clear.
			if (remainingEdges.size() == 1) {
				ret = remainingEdges.get(0);
			}
		}
		
		return ret;
	}

	private void setTracingComplete(boolean complete, boolean animated)
	{
		// Completing stops the help timer and drops any stroke in progress. Un-completing restarts
		// tracing at the first key dot.
		if (complete) {
			stopHelpTimer();
			cancelLastEdgeDrawing();
		}
		else {
			mCurrentDot = mTemplate.getKeyDots().get(0);
		}
		
		mShouldLogColoringEvent = complete;
		

		// On completion the key dots are removed from layout and the detailed template image
		// replaces the plain outline.
		int visibility = complete ? View.GONE : View.VISIBLE;
		for (KeyDotView view : mKeyDotViews)
		{
			view.setVisibility(visibility);
		}

		updateDots(animated);
		
		 
		mTemplateDetailsImageView.setVisibility(complete ? View.VISIBLE : View.INVISIBLE);
		mTemplateImageView.setVisibility(!complete ? View.VISIBLE : View.INVISIBLE);

	}

	private void resetTemplate() {
		mTemplate.reset();
	}
	
	private void resetTool() {
		
		// The default tool is a black, opaque medium stroke. Pencil and pattern selections are
		// cleared, and mSelectedTool is nulled so the next selection is always applied.
		Paint paint = getBaseConfigureDrawPaint();
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
		paint.setColor(Color.BLACK);
		mDrawView.setPaint(paint);
		
		setCurrentBrushSize(mMediumBrushSizeButton, BRUSH_SIZE.MEDIUM);
		
		if (mPencilLastSelectedToolItemView != null)
		{
			mPencilLastSelectedToolItemView.setActive(false, true);
		}
		if(mPatternLastSelectedToolItemView != null)
		{
			mPatternLastSelectedToolItemView.setActive(false, true);
		}
		mPencilLastSelectedToolItemView = null;
		mPatternLastSelectedToolItemView = null;
		mSelectedTool = null;
	}

	// ////////////////////////////////
	// Stars' effect
	// ////////////////////////////////
	private void playStarsAnimation() 
	{
		// Star views are built once per key dot at that dot's screen position, starting hidden.
		if (mStarViews == null)
		{
			mStarViews = new ArrayList<DotView>();
			for (KeyDotView view : mKeyDotViews)
			{
				DotView starView = new DotView(this);
				mMainContainerLayout.addView(starView);
				starView.setImageResource(R.drawable.star);
				starView.setPosition(view.getPosition());
				starView.setVisibility(View.GONE);
				mStarViews.add(starView);
			}
		}
		
		//The total duration of the animation is 4 seconds.
		//It is divided by the number of key dots and by 2 to allow the stars
		//to appear and disappear.
		int totalAnimationDuration = 4000;
		// Half of the 4 s goes to showing and half to hiding, one star per tick. With 8 key dots,
		// the period is 4000 / 8 / 2 = 250 ms.
		int period = totalAnimationDuration / mStarViews.size()/2;

		mStarsTimer = new Timer();
		
		// The timer ticks on its own thread, so each tick posts to the UI thread. The count and
		// hide fields are only touched there.
		mStarsTimer.scheduleAtFixedRate(new TimerTask() {
			int count = 0;
			int numberOfTicks = mStarViews.size();
			boolean hide = false;

			
			@Override
			public void run() {
				DrawActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The check covers star views removed by onPause before a pending tick
						// ran.
						if ((mStarViews != null) && (count < mStarViews.size()) )
						{
							
							DotView starView = mStarViews.get(count);
							starView.setVisible(!hide, true);
							
							count++;
							// After showing every star once, the same ticks hide them in order;
							// after the hiding pass the timer cancels itself.
							if (count == numberOfTicks) {
								if (hide) {
									mStarsTimer.cancel();
								}
								else {
									hide = true;
									count = 0;
								}
							}
						}
					}
				});
				
			}
		}, 0, period);
	}

	// ///////////////////////
	// Help management
	// ///////////////////////
	
	private void showHelp(final Runnable completion) {
		if (mHelpView == null) {
			mHelpView = new ImageView(this);
			mHelpView.setImageResource(R.drawable.helphand);
		}

		// While the hand is still attached, an animation is already running, so further calls do
		// nothing.
		if (mHelpView.getParent() == null) {

			// Without a chosen edge, the hint follows the current dot's first unfilled edge.
			Edge edge = mCurrentEdge == null ? mTemplate.nonFilledEdgesForDot(mCurrentDot).get(0) : mCurrentEdge;
			
			ArrayList<BaseDot> dots = edge.getOrderedDots(mCurrentDot);

			Path path = new Path();

			PointF pos = drawPointForTemplatePosition(dots.get(0).getPosition());
			path.moveTo(pos.x, pos.y);
			PointF nextPos = drawPointForTemplatePosition(dots.get(1).getPosition());
			// The path runs straight to the midpoint toward the second dot. Each later dot is then
			// a control point of a quadratic curve ending at the next midpoint, and a final line
			// reaches the last dot. For dots A, B, C this gives A, midpoint AB, a curve bent by B
			// to midpoint BC, then C.
			float x = pos.x + 0.5f * (nextPos.x - pos.x);
			float y = pos.y + 0.5f * (nextPos.y - pos.y);
			path.lineTo(x, y);
			
			if (dots.size() > 2) {
				dots.remove(0);
				PointF prevPos = null;
				for (BaseDot dot : dots) {
					pos = drawPointForTemplatePosition(dot.getPosition());
					if (prevPos != null)
					{
						path.quadTo(prevPos.x, prevPos.y, prevPos.x + 0.5f * (pos.x - prevPos.x), prevPos.y + 0.5f * (pos.y - prevPos.y));
					}
					prevPos = pos;
				}
			}
			PointF lastPos = drawPointForTemplatePosition(dots.get(dots.size() - 1).getPosition());
			path.lineTo(lastPos.x, lastPos.y);

			PathAnimation animation = new PathAnimation(path);
			animation.setDuration(1000);

			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The hand is removed at the end, which lets the next showHelp run again, and
					// the optional completion runs after that.
					mDrawContainerLayout.removeView(mHelpView);
					if (completion != null) {
						completion.run();
					}
				}
			});

			mDrawContainerLayout.addView(mHelpView);
			mHelpView.startAnimation(animation);
		}
	}

	private void restartHelpTimer()
	{
		// A cancelled Timer cannot be rescheduled, so a new one is created. Each call pushes the
		// next hint back a full 12 s, and it then repeats every 12 s.
		stopHelpTimer();
		
		mHelpTimer = new Timer();
		mHelpTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				DrawActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showHelp(null);
					}
				});
			}
		}, 12000, 12000);
	}

	private void stopHelpTimer()
	{
		if (mHelpTimer != null) {
			mHelpTimer.cancel();
		}
	}
	
	/**
	 * Each tool item gets an equal share of the available height. A sample item is measured, and
	 * the scale is that share over its natural height. For example, 1358 px over 7 items gives 194
	 * px (integer division); with a measured height of 250 the scale is 0.776.
	 */
	private float calculateToolViewsScale(int itemCount)
	{
		
		int containerAvailableHeight = calculateAvailableToolPanelHeight();
		int toolItemViewHeight = Math.round(containerAvailableHeight / itemCount);
		//Create an offscreen view to calculate onscreen its scale
		ToolItemView view = new ToolItemView(this);
		view.getItemImageView().setImageResource(R.drawable.bluepencil);
		view.getSelectedImageView().setImageResource(R.drawable.select);
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth();

		float scale = (float)toolItemViewHeight / (float)height;
		//The animation offset is a fraction of the scaled view width
		float offsetPart = 0.2f;
		// Also sets the animation offset to 20% of the scaled width. A width of 200 gives
		// round(200 × 0.776 × 0.2) = 31 px. It must therefore run before setToolPanelItems.
		mToolsAnimationOffset = Math.round((float)width * scale * offsetPart);
		
		return scale;
	}
	
	/**Change the width of views in stamps panel*/
	private void updateStampViewsWidth()
	{
		int eraserViewWidth = getEraserViewWidth();

		// Every child except the last (the eraser) takes the eraser's width and is centered, so
		// stamps of different sizes line up.
		for (int i = 0; i < mStampsToolPanel.getChildCount()-1; i++) {
			ToolItemView stampView = (ToolItemView)mStampsToolPanel.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)stampView.getLayoutParams();
			params.width = eraserViewWidth;
			stampView.setGravity(Gravity.CENTER_HORIZONTAL);
			stampView.setLayoutParams(params);
		}
	}
		
	/**Obtain the eraser view width, it will be used as the default
	 * width of views on stamps panel*/
	private int getEraserViewWidth()
	{
		// The eraser's layout params are replaced with plain wrap-content ones before measuring
		// without constraints.
		View eraserView = mStampsToolPanel.getChildAt(mStampsToolPanel.getChildCount() - 1);
		eraserView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		eraserView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		return eraserView.getMeasuredWidth();
	}
	
	
	//Saves the state of the template and, when it is complete, a thumbnail of the scene
	private void saveTemplateCurrentState() {
		Bitmap thumbnail = null;
		// An unfinished template only stores the current dot index.
		if (!mTemplate.isComplete())
		{
			mTemplate.getDrawing().getDrawingState().setCurrentDotIndex(mTemplate.getKeyDots().indexOf(mCurrentDot));
		}
		else {
			// A finished template also stores a thumbnail rendered from the draw container. It is
			// scaled by scene frame width over template image width; for example, a 1024 scene
			// with an 800 px image gives 1.28.
			mDrawContainerLayout.setDrawingCacheEnabled(true);
			mDrawContainerLayout.buildDrawingCache();
			
			Bitmap renderBitmap = Bitmap.createBitmap(mDrawContainerLayout.getDrawingCache());
			
			float scale = (float)mTemplate.getSceneFrame().width() / (float)mTemplateImageView.getMeasuredWidth();
			
			// The target size is the DrawView canvas times the scale. A 1080 × 1500 canvas becomes
			// ceil(1382.4) × 1920 = 1383 × 1920.
			Bitmap scaledRenderBitmap = Bitmap.createScaledBitmap(renderBitmap, (int)Math.ceil(mDrawView.getCanvas().getWidth() * scale), (int)Math.ceil(mDrawView.getCanvas().getHeight() * scale), false);
			
			mTemplate.getDrawing().getDrawingState().setCurrentDotIndex(mCurrentDot != null ? mTemplate.getKeyDots().indexOf(mCurrentDot) : 0);
			
			thumbnail = scaledRenderBitmap;
			
			
		}
		// Saved through the application context with the thumbnail (null while unfinished) and the
		// drawn bitmap.
		mTemplate.getDrawing().save(PuntoApplication.getPuntoApplicationContext(), mTemplate.getName(), thumbnail, mDrawView.getBitmap());
		
		mTemplateStateWasSaved = true;
			
	}
	
	private void removeStarsViews()
	{
		// Detaches each star and drops the list, so playStarsAnimation builds new ones next time.
		if (mStarViews != null)
		{
			for (View view : mStarViews)
			{
				mMainContainerLayout.removeView(view);
			}
			mStarViews = null;
		}
	}

	// ///////////////////////
	// DrawViewDelegate
	// ///////////////////////

	@Override
	public boolean shouldBeginDrawing(float x, float y) {

		// In coloring mode every touch is accepted. A stamp is placed at the touch point, and the
		// first touch after completion logs one coloring event.
		if (mTemplate.allEdgesFilled())
		{
			
			if(mSelectedTool != null)
			{
				if(mSelectedTool.getToolType() == DrawingToolType.STAMP)
				{
					mDrawView.drawBitmap(mSelectedStampBitmap, x, y);
				}
			}
			
			if(mShouldLogColoringEvent)
			{
				mShouldLogColoringEvent = false;
				FlurryAgent.logEvent(FlurryConstants.COLORING_COMPLETED_TEMPLATE_FLURRY_EVENT);
			}
			
			return true;
		}

		PointF position = templatePointForDrawPosition(x, y);

		// While tracing, only a touch that finds a key dot starts a stroke, and the return value
		// reports that.
		KeyDot dot = KeyDot.findKeyDot(position, mTemplate.getKeyDots());

		if (dot != null) {

			// Touching a key dot counts as activity, so the help hint is pushed back.
			restartHelpTimer();

			// A touched key dot with an unfilled edge becomes current. A finished dot cannot start
			// any edge, so it leaves the current dot and mCurrentEdge as they were.
			Edge edge = mTemplate.nonFilledEdgeForDot(dot);
			if (edge != null) {
				mCurrentDot = dot;
				mCurrentEdge = edge;
			}
			
			updateDots(true);
			
			
		}

		return dot != null;
	}

	/**
	 * Each move may switch to a clearly nearest edge. On the target dot it records the closest
	 * approach and completes the edge once the finger stops getting closer. Reaching any other dot
	 * except the current one is an error that cancels the stroke.
	 */
	@Override
	public void didMove(float x, float y) {

		if (mTemplate.allEdgesFilled()) {
			return;
		}

		PointF position = templatePointForDrawPosition(x, y);


		// Case when the current edge changes and the drawing continues from a reachable key dot
		// update the intermediate dots to reflect this change
		Edge edge = getNearestEdge(position);
		// Dots are refreshed only when the edge actually changes, so the intermediate dots of the
		// new edge appear.
		if (edge != null && edge != mCurrentEdge) {
			mCurrentEdge = edge;
			updateDots(true);
		}

		KeyDot dot = KeyDot.findKeyDot(position, mTemplate.getKeyDots());
		if (dot != null)
		{
			if (dot == getTargetDot())
			{
				double proximity = dot.getDistance(position);
				// While the finger keeps approaching the target, the best distance shrinks; the
				// first move that is no closer triggers validation.
				if (proximity < mDotProximity)
				{
					mDotProximity = proximity;
					mLastVisitedDot = dot;
				}
				else {
					validateAndHandleCurrentEdgeFill();
				}
			}
			else if (dot != mCurrentDot) {
				// Case when we draw to an unconnected dot
				getViewForKeyDot(dot).indicateError();
				
				playErrorSound();
				
				cancelLastEdgeDrawing();
			}
		}
		else if (mLastVisitedDot != null) {
			// With no key dot under the finger, moving away from a target that was already
			// approached also triggers validation.
			double proximity = mLastVisitedDot.getDistance(position);
			// A proximity below the nearness distance means the target was approached at least once.
			// Leaving the dot's range after that also ends the edge.
			if (proximity >= mDotProximity && mDotProximity < BaseDot.DOT_NEARNESS_DISTANCE) {
				validateAndHandleCurrentEdgeFill();
			}
		}
	}

	/**
	 * Lifting the finger completes the edge only if the target was approached during this stroke;
	 * otherwise the stroke is discarded. In coloring mode the stroke is always accepted.
	 */
	@Override
	public boolean didEndDrawing() {

		boolean ret = false;

		if (mTemplate.allEdgesFilled()) {
			ret = true;
		}
		else if (mDotProximity < BaseDot.DOT_NEARNESS_DISTANCE && mCurrentEdge != null && mLastVisitedDot != null) {
			ret = validateAndHandleCurrentEdgeFill();
		}
		else {
			ret = false;
			cancelLastEdgeDrawing();
		}
		
		return ret;
	}


}
