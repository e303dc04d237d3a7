/*
 * Shows a scene of drawable templates and sends each tapped template to DrawActivity for result,
 * guarded by a flag so only one launch happens until the activity resumes. When DrawActivity
 * returns a template name, that template's view is refreshed, and if it is now complete a random
 * incomplete template is scheduled to open after a delay. A touch on the scene, the back button or
 * the back key cancels that pending opening. An options button renders the scene container to a
 * bitmap and either shares it or saves it to the gallery, logging analytics for saves.
 */
package ssp.software.puntobase.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ssp.software.puntobase.FlurryConstants;
import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.R;
import ssp.software.puntobase.models.Drawing;
import ssp.software.puntobase.models.Template;
import ssp.software.puntobase.utils.SoundManager;
import ssp.software.puntobase.utils.Utils;

public class SceneActivity extends BaseSceneActivity {
	/**
	 * Ties the DrawActivity launch in selectTemplate to the result handling in onActivityResult.
	 */
	public static final int UPDATE_TEMPLATE_REQUEST_CODE = 2731;
	/**
	 * Delay in milliseconds before openRandomTemplate launches the next incomplete template.
	 */
	public static final int AUTO_OPENING_TEMPLATE_DELAY = 2000; // ms
	private RelativeLayout mRenderSceneContainer;

	/**
	 * Kept with mSceneOpener so cancelTemplateOpening can remove the pending post; both stay null
	 * until openRandomTemplate first schedules one.
	 */
	private Handler mHandler;
	private Runnable mSceneOpener;
	/**
	 * Set in selectTemplate and cleared in onResume, so repeated taps or the delayed opener cannot
	 * start a second DrawActivity while one is already launching.
	 */
	private boolean mIsTemplateActivityInProgress;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_layout);
		final SceneActivity activity = this;
		mSceneContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the initial press counts, and it first cancels any pending auto-opening so
				// the user's own choice wins.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					cancelTemplateOpening();
					int x = (int) event.getX();
					int y = (int) event.getY();
					Template selectedTemplate = mScene.findTemplateWithPosition(activity, x, y);
					if(selectedTemplate != null) {
						selectTemplate(selectedTemplate);
					}
				}
				// Returning false leaves the event unconsumed, so the view's normal touch handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for other request codes, cancelled results or missing data are left to the
		// superclass only.
		if (resultCode == RESULT_OK && requestCode == UPDATE_TEMPLATE_REQUEST_CODE && data != null) {
			String templateName = data.getStringExtra(Template.TEMPLATE_NAME_INTENT_KEY);

			ImageView templateView = (ImageView) mSceneContainer.findViewWithTag(templateName);
			for (Template template : mScene.getTemplates()) {
				// Only the first template whose name matches is updated, and the loop stops there.
				if (template.getName().equals(templateName)) {
					updateTemplateView(templateView, template);
					// Completing a template chains straight into scheduling the next incomplete
					// one.
					if(template.isComplete()) {
						openRandomTemplate();
					}
					break;
				}
			}

			Runtime.getRuntime().gc();
		}
	}
	@Override
	protected void onBackButtonClick() {
		// Cancelled before leaving so the delayed opener cannot launch DrawActivity after the user
		// backs out.
		cancelTemplateOpening();
		super.onBackButtonClick();
	}

	@Override
	public void onBackPressed() {
		cancelTemplateOpening();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables template selection once the user is back, for example after DrawActivity
		// finishes.
		mIsTemplateActivityInProgress = false;
	}

	@Override
	protected Bitmap getImageForTemplate(Template template) {
		// Loads the saved drawing for this template by name and attaches it; if it yields no
		// thumbnail the bundled thumbnail resource is used.
		Drawing d = Drawing.read(this, template.getName()); 
		template.setDrawing(d);
		Bitmap thumbnail = template.getDrawing().getThumbnailImage(this);
		if(thumbnail == null) {
			thumbnail = BitmapFactory.decodeResource(getResources(), template.getThumbnailImageIdentifier());
		}
		return thumbnail;
	}

	@Override
	protected final void configureViews() {
		super.configureViews();

		findViewById(R.id.sceneOptionButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
				dialog.setItems(new CharSequence[] { 
						getString(R.string.Share), 
						getString(R.string.Save_to_photo)
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the position in the items array above: 0 is Share and 1 is Save
						// to photo, so the two orders must match.
						switch (which) {
						case 0:
							shareSceneImage();
							break;
						case 1:
							saveToGallerySceneImage();
							break;
						default:
							break;
						}
					}
				}).show();
			}
		});


		// The container that renderSceneImage captures for sharing and saving.
		mRenderSceneContainer = (RelativeLayout) findViewById(R.id.sceneRenderContainerLayout);
	}

	private void shareSceneImage() {
		// The rendered bitmap is written as "<scene name>.png", the same name the intent below
		// points at under external storage.
		Utils.writeSceneToFile(mScene.getName() + ".png", renderSceneImage());

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		// Share the file
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + mScene.getName() + ".png");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// Message text is the format string filled with the store prefix plus this app's package
		// name.
		share.putExtra( Intent.EXTRA_TEXT, String.format(getString(R.string.IMAGE_SHARING_TEXT_FORMAT), 
				PuntoApplication.GOOGLE_PLAY_PREFIX + getPackageName()));
		startActivity(Intent.createChooser(share,	getString(R.string.Share)));
	}

	private void saveToGallerySceneImage() {
		// insertImage returns the new image's URL string or null; a null result adds an error
		// parameter, but the event is logged in both cases.
		String url = MediaStore.Images.Media.insertImage(getContentResolver(), renderSceneImage(), mScene.getName(), null);

		Map<String, String> params = new HashMap<String, String>();
		params.put(FlurryConstants.SCENE_FLURRY_PARAMETER_KEY, mScene.getName());
		if (url == null) {
			params.put(FlurryConstants.FLURRY_EVENT_ERROR_PARAMETER_KEY, "unable to save image");
		}
		FlurryAgent.logEvent(FlurryConstants.SAVE_SCENE_FLURRY_EVENT, params);
	}

	/**
	 * Returns the render container's drawing cache after invalidating the scene container; the
	 * bitmap comes from the view's cache rather than a fresh allocation here.
	 */
	private Bitmap renderSceneImage() {
		mSceneContainer.invalidate();
		mRenderSceneContainer.setDrawingCacheEnabled(true);
		mRenderSceneContainer.buildDrawingCache();
		return mRenderSceneContainer.getDrawingCache();
	}
	
	/**
	 * Each accepted selection logs analytics, plays a sound and passes the template as a
	 * parcelable to DrawActivity.
	 */
	private void selectTemplate(Template template) {
		if (mIsTemplateActivityInProgress == false) {
			mIsTemplateActivityInProgress = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put(FlurryConstants.TEMPLATE_FLURRY_PARAMETER_KEY, template.getName());
			params.put(FlurryConstants.TEMPLATE_COMPLETED_FLURRY_PARAMETER_KEY, template.isComplete() ? "YES" : "NO");
			FlurryAgent.logEvent(FlurryConstants.SELECT_TEMPLATE_FLURRY_EVENT, params);

			SoundManager.getInstance().playSound(R.raw.magic_spell_trick_sound_001);

			Intent intent = new Intent(this, DrawActivity.class);

			Bundle bundle = new Bundle();
			bundle.putParcelable(Template.TEMPLATE_PARCELABLE_KEY, template);
			intent.putExtras(bundle);

			startActivityForResult(intent, UPDATE_TEMPLATE_REQUEST_CODE);
		}
	}
	
	private void openRandomTemplate() {
		List<Template> sceneTemplates = mScene.getTemplates();
		List<Template> incompletedTemplates = new ArrayList<Template>();
		for(Template template : sceneTemplates) {
			if(!template.isComplete()) {
				incompletedTemplates.add(template);
			}
		}
		// Example: with 5 templates of which 2 are incomplete, nextInt(2) picks index 0 or 1; with
		// none incomplete nothing is scheduled.
		int tmplSize = incompletedTemplates.size();
		if (tmplSize > 0) {
			Random rand = new Random();
			int tmplIndex = rand.nextInt(tmplSize);
			final Template nextTemplate = incompletedTemplates.get(tmplIndex);
			// Handler() binds to the calling thread's looper, here the main thread running
			// onActivityResult.
			mHandler = new Handler();
			mSceneOpener = new Runnable() {
				@Override
				public void run() {
					// Goes through selectTemplate, so the in-progress guard still applies.
					selectTemplate(nextTemplate);
				}
			};
			mHandler.postDelayed(mSceneOpener, AUTO_OPENING_TEMPLATE_DELAY);
		}
	}
	private void cancelTemplateOpening() {
		// Null until a template opening has been scheduled; removeCallbacks with nothing pending
		// does nothing.
		if (mHandler != null) {
			mHandler.removeCallbacks(mSceneOpener);
		}
	}
}
