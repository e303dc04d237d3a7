/*
 * Works through the scene and drawing screens with the garage scene's car template. setUp opens
 * the first gallery page's right scene image into SceneActivity, and openCar and openDraw tap a
 * template there to start DrawActivity. Touches are given in template coordinates and mapped to
 * screen pixels with DrawActivity's scale and offsets, read by reflection along with its other
 * private fields. stroke sends a down event, moves in steps of at most 5 units and an up event.
 * Results are read from the template's edges and saved drawing state, sound pool playbacks, the
 * FlurryAgent log tag, files and the shadow canvas. The last tests check the model classes
 * directly.
 */
package ssp.software.puntocars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import ssp.software.puntobase.R;
import ssp.software.puntobase.activities.*;
import ssp.software.puntobase.models.*;
import ssp.software.puntobase.utils.*;
import ssp.software.puntobase.views.*;

/** Scene and drawing, from the gallery on, with the garage car (assets/Punto/garage.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class SceneDrawTest {
    /** The car's outline: key dots 0..5 and back to 0, through the intermediate dots. */
    static final float[] CAR = {30, 230, 30, 130, 65, 90, 100, 50, 153, 42, 207, 42, 260, 50, 295, 90, 330, 130, 330, 230, 255, 230, 30, 230};
    /**
     * The scene fields are set in setUp; the draw fields are set only once openDraw has run.
     */
    ActivityController<SceneActivity> sceneController;
    SceneActivity scene;
    ActivityController<DrawActivity> drawController;
    DrawActivity draw;

    @Before
    public void setUp() throws Exception {
        Host.prepareDevice(true);
        Activity gallery = Host.startLauncher().get();
        // On the first page the left image is the app image, so the right image is the first
        // scene, garage.
        gallery.findViewById(R.id.galleryPageRightSceneImageView).performClick();
        sceneController = Host.startNext(gallery, SceneActivity.class);
        scene = sceneController.get();
    }

    @Test
    public void sceneShowsTemplatesByFrameAndOpensTheTappedOne() {
        assertEquals(R.drawable.garage_bg, shadowOf(((ImageView) scene.findViewById(R.id.sceneBackgroundImageView)).getDrawable()).getCreatedFromResId());
        for (Template template : Scene.getAllScenes().get(0).getTemplates()) {
            View view = sceneView(template.getName());
            // The view's center is mapped back to design coordinates. It must match the template's
            // scene frame within 1 unit and its aspect ratio within 0.02.
            Point center = Utils.convertFromScreenCoordsToOrig(scene, (view.getLeft() + view.getRight()) / 2, (view.getTop() + view.getBottom()) / 2);
            Rect frame = template.getSceneFrame();
            assertEquals(frame.centerX(), center.x, 1);
            assertEquals(frame.centerY(), center.y, 1);
            assertEquals(frame.width() / (float) frame.height(), view.getWidth() / (float) view.getHeight(), 0.02);
        }
        // The test expects no template at (60, 100) in container pixels, so no screen starts.
        tapScene(60, 100);
        assertNull(shadowOf(scene).getNextStartedActivity());
        View car = sceneView("garage_car");
        // A tap 5 px inside the car view's lower left corner must still open the car.
        openDraw(car.getLeft() + 5, car.getBottom() - 5);
        assertEquals("garage_car", template().getName());
    }

    @Test
    public void optionButtonSharesAndSavesTheSceneAndBackLeaves() {
        scene.findViewById(R.id.sceneOptionButton).performClick();
        assertArrayEquals(new CharSequence[] {"Share", "Save to photo"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Sharing writes the scene image to external storage as the scene name plus .png and
        // attaches its file URI to the wrapped send intent.
        Intent send = shadowOf(scene).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I coloured this scene in Punto Cars: http://play.google.com/store/apps/details?id=ssp.software.puntocars", send.getStringExtra(Intent.EXTRA_TEXT));
        File file = new File(Environment.getExternalStorageDirectory(), "garage.png");
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(file.length() > 0);
        saveToPhoto();
        // Saving to photos inserts one row through the content resolver and logs a saveScene event
        // for the scene.
        assertEquals(1, shadowOf(scene.getContentResolver()).getInsertStatements().size());
        assertEquals("logEvent saveScene {scene=garage}", flurry());
        // A media provider whose insert returns null makes the next save fail. The failure is
        // logged with an error entry in the event.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        saveToPhoto();
        assertTrue(flurry().matches("logEvent saveScene \\{.*error=unable to save image.*"));
        scene.findViewById(R.id.sceneBackButton).performClick();
        assertTrue(scene.isFinishing());
    }

    @Test
    public void tracingTheOutlineFillsEdgesAndCompletesTheTemplate() throws Exception {
        openCar();
        float[] map = mapping();
        // mapping returns scale, left offset and top offset, in that order. The template image's
        // left edge must equal the left offset.
        assertEquals(map[1], draw.findViewById(R.id.templateImageView).getLeft(), 1);
        List<KeyDotView> dots = field(draw, "mKeyDotViews");
        for (KeyDotView dot : dots) {
            assertEquals(View.VISIBLE, dot.getVisibility());
            // Before any stroke, every key dot is visible and only dot 0 is the target.
            assertEquals(dot == dots.get(0) ? KeyDotView.State.TARGET : KeyDotView.State.DEFAULT, dot.getState());
            assertEquals(dot.getDot().getPosition().x * map[0] + map[1], (dot.getLeft() + dot.getRight()) / 2f, 1);
            assertEquals(dot.getDot().getPosition().y * map[0] + map[2], (dot.getTop() + dot.getBottom()) / 2f, 1);
        }
        // Down on dot 0 and on past dot 1: the first edge fills, and the next edge's dot shows.
        touch(MotionEvent.ACTION_DOWN, 30, 230);
        moves(30, 230, 30, 130, 30, 125);
        int shown = 0;
        for (DotView view : (List<DotView>) field(draw, "mIntermediateDotViews")) {
            shown += view.getVisibility() == View.VISIBLE ? 1 : 0;
            // (65, 90) lies on the outline between dot 1 and dot 2. Passing dot 1 must show that
            // dot and no other intermediate dot.
            assertEquals(view.getDot().getPosition().equals(65, 90), view.getVisibility() == View.VISIBLE);
        }
        assertEquals(1, shown);
        // The rest of the outline starts at dot 1 with its y set to 125, so the moves go on from
        // where the finger stopped. For example, rest begins (30, 125), (65, 90), …
        float[] rest = Arrays.copyOfRange(CAR, 2, CAR.length);
        rest[1] = 125;
        moves(rest);
        touch(MotionEvent.ACTION_UP, 30, 230);
        Host.idle();
        for (Edge edge : template().getEdges()) assertTrue(edge.isFilled());
        List<ShadowSoundPool.Playback> ticks = shadowOf(pool()).getResourcePlaybacks(R.raw.tap_play);
        // The six-edge outline gives six playbacks, each with a higher rate than the one before.
        assertEquals(6, ticks.size());
        assertTrue(ticks.get(0).rate < ticks.get(1).rate && ticks.get(1).rate < ticks.get(5).rate);
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.xylophone_open));
        assertEquals(View.VISIBLE, draw.findViewById(R.id.templateDetailsImageView).getVisibility());
        assertEquals(View.INVISIBLE, draw.findViewById(R.id.templateImageView).getVisibility());
        // The stars appear after an animation, so waitFor runs the looper in real time for up to 2
        // s.
        assertTrue(Host.waitFor(() -> ((List<View>) field(draw, "mStarViews")).get(0).getVisibility() == View.VISIBLE, 2000));
        assertToolsShown(true);
    }

    @Test
    public void toolsDrawWithTheChosenBrushAndClearStartsOver() throws Exception {
        openCar();
        stroke(CAR);
        ((ViewGroup) draw.findViewById(R.id.pencilToolPanelContainer)).getChildAt(2).performClick();
        draw.findViewById(R.id.largeBrushSizeButton).performClick();
        stroke(100, 150, 200, 150);
        ShadowCanvas canvas = shadowOf(((DrawView) draw.findViewById(R.id.drawView)).getCanvas());
        Paint paint = canvas.getDrawnPathPaint(canvas.getPathPaintHistoryCount() - 1);
        assertEquals(Color.rgb(47, 127, 208), paint.getColor());
        // The large brush is 4% of the 1024 px width, that is 40.96 px.
        assertEquals(1024 * 0.04f, paint.getStrokeWidth(), 0.01);
        toggleTo(R.id.pencilToolPanelContainer, R.id.patternToolPanelContainer);
        stroke(100, 160, 200, 160);
        assertTrue(canvas.getDrawnPathPaint(canvas.getPathPaintHistoryCount() - 1).getShader() instanceof BitmapShader);
        toggleTo(R.id.patternToolPanelContainer, R.id.stampsToolPanelContainer);
        stroke(150, 150, 150, 150);
        // A single-point stroke with a stamp puts a bitmap on the canvas rather than a path.
        assertTrue(canvas.getDescription().contains("Bitmap"));
        ViewGroup stamps = draw.findViewById(R.id.stampsToolPanelContainer);
        stamps.getChildAt(stamps.getChildCount() - 1).performClick();
        int before = canvas.getPathPaintHistoryCount();
        stroke(100, 150, 200, 150);
        assertTrue(canvas.getPathPaintHistoryCount() > before + 1); // the eraser clears as it moves
        toggleTo(R.id.stampsToolPanelContainer, R.id.pencilToolPanelContainer);

        draw.findViewById(R.id.clearButton).performClick();
        assertFalse(template().getEdges().get(0).isFilled());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.templateImageView).getVisibility());
        assertToolsShown(false);
        // Clear resets the saved state to no filled edges and dot 0, and removes the saved image
        // file.
        assertEquals("{\"DrawingState\":{\"filledEdgesIndexes\":[],\"currentDotIndex\":0}}", Utils.readFromFile(draw, "garage_car"));
        assertFalse(new File(draw.getFilesDir(), "garage_carImage").exists());
    }

    @Test
    public void refusedStrokesLeaveTheEdgeUnfilledAndShowHelp() {
        openCar();
        // The detour through (100, 180) takes the stroke too far from edge 0, so the stroke is
        // refused with the error tone and a help hand.
        stroke(30, 230, 100, 180, 30, 130);
        assertFalse(template().getEdges().get(0).isFilled());
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.multimedia_event_tone_2));
        View hand = field(draw, "mHelpView");
        assertSame(draw.findViewById(R.id.drawContainerLayout), hand.getParent());
        // The help animation follows edge 0. Its length is 100 template units, from (30, 230) to
        // (30, 130), times the screen scale.
        assertEquals(100 * mapping()[0], ((PathMeasure) field(hand.getAnimation(), "mPathMeasure")).getLength(), 1);

        shadowOf(pool()).clearPlayed();
        // Goes straight from dot 0 to dot 2, skipping dot 1. Dot 2 flashes the error drawable and
        // returns to the plain dot within 800 ms.
        stroke(30, 230, 100, 50);
        assertFalse(template().getEdges().get(1).isFilled());
        assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.multimedia_event_tone_2));
        ImageView dot2 = ((List<ImageView>) field(draw, "mKeyDotViews")).get(2);
        assertEquals(R.drawable.errordot, shadowOf(dot2.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(R.drawable.dot, shadowOf(dot2.getDrawable()).getCreatedFromResId());

        // Refused from dot 1, then down on dot 1 again while its edge's dot fades out: the dot comes back and stays.
        stroke(30, 230, 30, 130);
        stroke(30, 130, 100, 130, 100, 50);
        touch(MotionEvent.ACTION_DOWN, 30, 130);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (DotView view : (List<DotView>) field(draw, "mIntermediateDotViews")) {
            assertEquals(view.getDot().getPosition().equals(65, 90), view.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void backSavesAndTheSceneShowsTheThumbnailThenOpensAnotherTemplate() throws Exception {
        openCar();
        stroke(CAR);
        draw.findViewById(R.id.backButton).performClick();
        // Back sets RESULT_OK. returnToScene passes that result to the scene by hand, as the
        // framework would.
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        returnToScene();
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) sceneView("garage_car")).getDrawable()).getBitmap();
        // The thumbnail shown must have the width of the saved thumbnail file.
        assertEquals(Utils.readFileToBitmap(scene, "garage_carThumbnail").getWidth(), thumbnail.getWidth()); // not the bundled 360
        assertNull(shadowOf(scene).getNextStartedActivity());
        // About 2 s after the return, the scene opens another template by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Template next = shadowOf(scene).getNextStartedActivity().getParcelableExtra("Template.ParcelableKey");
        assertNotEquals("garage_car", next.getName());

        // The complete car reopens complete, tools shown; back again, a tap stops the automatic opening.
        sceneController.pause().resume();
        openCar();
        assertEquals(View.VISIBLE, draw.findViewById(R.id.templateDetailsImageView).getVisibility());
        // A complete template reopens with the details image shown, its key dots hidden and its
        // tools out.
        assertEquals(View.INVISIBLE, ((List<View>) field(draw, "mKeyDotViews")).get(0).getVisibility());
        assertToolsShown(true);
        draw.findViewById(R.id.backButton).performClick();
        returnToScene();
        // The tap stops the automatic opening, so nothing starts after the same 2100 ms.
        tapScene(60, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(scene).getNextStartedActivity());
    }

    /** As on a device, a picture decoded without options is read-only; legacy graphics leave it editable. */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        /**
         * Sends the options-free decodeFile through the options variant with default options.
         */
        @Implementation
        protected static Bitmap decodeFile(String pathName) {
            return decodeFile(pathName, new BitmapFactory.Options());
        }
    }

    @Test
    @Config(shadows = DeviceBitmapFactory.class)
    public void leavingMidTracingResumesAtTheSavedDotAndHelpShowsWhenIdle() throws Exception {
        openCar();
        // Stops at (153, 42), past dot 2 at (100, 50), so edges 0 and 1 fill and edge 2 does not.
        stroke(30, 230, 30, 130, 65, 90, 100, 50, 153, 42);
        // Stopping without back must still save the state, since the car reopens at dot 2.
        drawController.pause().stop();
        returnToScene();
        openCar();
        List<Edge> edges = template().getEdges();
        assertTrue(edges.get(0).isFilled() && edges.get(1).isFilled() && !edges.get(2).isFilled());
        assertEquals(KeyDotView.State.TARGET, ((List<KeyDotView>) field(draw, "mKeyDotViews")).get(2).getState());
        assertNull(field(draw, "mHelpView"));
        // A tap on finished dot 1 starts nothing: dot 2 stays current and help, when it comes, starts there.
        stroke(30, 130, 30, 130);
        assertEquals(KeyDotView.State.TARGET, ((List<KeyDotView>) field(draw, "mKeyDotViews")).get(2).getState());
        // The help hand appears only after idle time, so this waits up to 13 s in real time.
        assertTrue(Host.waitFor(() -> field(draw, "mHelpView") != null, 13000));
    }

    // ---- the rules these rest on ----

    @Test
    public void strokesAreJudgedByDeviationAndChooseTheirEdge() {
        openCar();
        // The path is as long as the bottom edge but too far from it, so it is refused and logged
        // as contourDrawingError.
        stroke(30, 230, 180, 150, 330, 230); // the bottom edge's length, but too far off it
        assertFalse(template().getEdges().get(5).isFilled());
        assertTrue(flurry().contains("contourDrawingError"));
        stroke(30, 230, 330, 230); // the bottom edge, though dot 0's first edge is 0-1
        // A straight stroke from dot 0 to dot 5 fills edge 5 even though edge 0 comes first. The
        // edge is chosen by the stroke, not by dot order.
        assertEquals(Arrays.asList(5), template().getDrawing().getDrawingState().getFilledEdgesIndexes());
    }

    @Test
    public void framesCompletionDrawingFilesAndTheParcel() throws Exception {
        JSONObject json = new JSONObject(Utils.readTextFromAsset("Punto/garage.json")).getJSONArray("templates").getJSONObject(0);
        Template car = new Template(json, null);
        // The scene frame and the template frame are parsed from the JSON entry's strings.
        assertEquals(new Rect(80, 380, 440, 640), car.getSceneFrame());
        assertEquals(new Rect(0, 0, 360, 260), car.getFrame());
        try {
            // A frame string without a full size must throw IllegalStateException.
            new Template(json.put("frame", "{{0, 0}, {360}}"), null);
            fail();
        } catch (IllegalStateException expected) {
        }
        for (Edge edge : car.getEdges()) edge.setFilled(true);
        assertTrue(car.isComplete());
        car.setDrawing(new Drawing());
        // Once a Drawing is set, completion comes from its saved filled indexes, which start
        // empty.
        assertFalse(car.isComplete()); // the saved state decides once there is one
        car.getDrawing().getDrawingState().getFilledEdgesIndexes().addAll(Arrays.asList(3, 1));
        car.getDrawing().getDrawingState().setCurrentDotIndex(4);
        // Saving and reading back keeps the order of the filled indexes, the current dot and the
        // thumbnail's width of 9.
        car.getDrawing().save(scene, "car", Bitmap.createBitmap(9, 6, Bitmap.Config.ARGB_8888), null);
        Drawing read = Drawing.read(scene, "car");
        assertEquals(Arrays.asList(3, 1), read.getDrawingState().getFilledEdgesIndexes());
        assertEquals(4, read.getDrawingState().getCurrentDotIndex());
        assertEquals(9, read.getThumbnailImage(scene).getWidth());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Scene.getAllScenes().get(0), 0);
        parcel.setDataPosition(0);
        Scene copy = parcel.readParcelable(Scene.class.getClassLoader());
        assertEquals("garage", copy.getName());
        Template carCopy = copy.getTemplates().get(0);
        assertEquals(car.getSceneFrame(), carCopy.getSceneFrame());
        Edge bottom = carCopy.getEdges().get(5);
        // After the parcel round trip, edges must share the very key dot objects of their
        // template, not equal copies.
        assertSame(carCopy.getKeyDots().get(5), bottom.getStartDot());
        assertSame(carCopy.getKeyDots().get(0), bottom.getEndDot());
        assertTrue(carCopy.getKeyDots().get(0).getEdges().contains(bottom));
        assertTrue(bottom.getIntermediateDots().get(2).getPosition().equals(105, 230));
    }

    // ---- helpers ----

    View sceneView(String name) {
        // Templates are found by the tag that holds their name inside the scene container.
        return scene.findViewById(R.id.sceneContainerLayout).findViewWithTag(name);
    }

    void tapScene(int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Sends only a down event; the scene reacts to it without an up.
        scene.findViewById(R.id.sceneContainerLayout).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    void openDraw(int x, int y) {
        tapScene(x, y);
        // Gives the new window focus after setup, before its views are read.
        drawController = Host.startNext(scene, DrawActivity.class).windowFocusChanged(true);
        draw = drawController.get();
        Host.idle();
    }

    void openCar() {
        View car = sceneView("garage_car");
        openDraw((car.getLeft() + car.getRight()) / 2, (car.getTop() + car.getBottom()) / 2);
    }

    void returnToScene() {
        drawController.pause().stop().destroy();
        // Hands back the draw screen's own result code and data, which a real return would
        // deliver.
        shadowOf(scene).receiveResult(draw.getIntent(), shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        sceneController.resume();
        Host.idle();
    }

    void saveToPhoto() {
        scene.findViewById(R.id.sceneOptionButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    Template template() {
        return field(draw, "mTemplate");
    }

    float[] mapping() {
        return new float[] {field(draw, "mTemplateScale"), field(draw, "mTemplateOffsetLeft"), field(draw, "mTemplateOffsetTop")};
    }

    void touch(int action, float x, float y) {
        float[] map = mapping();
        long t = SystemClock.uptimeMillis();
        // Maps template coordinates to screen pixels as x·scale + left and y·scale + top.
        draw.findViewById(R.id.drawView).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * map[0] + map[1], y * map[0] + map[2], 0));
    }

    /** Moves along the corners (template coordinates), in steps of 5 at most. */
    void moves(float... c) {
        // Each pair of points is split into ceil(distance / 5) equal steps. For example, (30, 230)
        // to (30, 130) is 100 units, giving 20 moves, and (30, 230) to (100, 180) is about 86.0,
        // giving 18. A zero-length pair sends no moves.
        for (int i = 0; i + 3 < c.length; i += 2) {
            int steps = (int) Math.ceil(Math.hypot(c[i + 2] - c[i], c[i + 3] - c[i + 1]) / 5);
            for (int k = 1; k <= steps; k++) {
                touch(MotionEvent.ACTION_MOVE, c[i] + (c[i + 2] - c[i]) * k / steps, c[i + 1] + (c[i + 3] - c[i + 1]) * k / steps);
            }
        }
    }

    void stroke(float... c) {
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        moves(c);
        // The up event comes at the last point, so the stroke needs at least one x, y pair.
        touch(MotionEvent.ACTION_UP, c[c.length - 2], c[c.length - 1]);
    }

    boolean panelShown(int id) {
        View panel = draw.findViewById(id);
        // A panel counts as shown only when it is moved left by exactly its full width.
        return panel.getTranslationX() == -panel.getWidth();
    }

    void toggleTo(int from, int to) throws Exception {
        draw.findViewById(R.id.toggleToolPanels).performClick();
        assertTrue(Host.waitFor(() -> panelShown(to) && !panelShown(from), 2000));
    }

    void assertToolsShown(boolean shown) throws Exception {
        View toggle = draw.findViewById(R.id.toggleToolPanels);
        View sizes = draw.findViewById(R.id.paintSizeContainer);
        // Tools are out when the pencil panel is shown, the toggle is moved left by its width and
        // the size panel is moved right by its width.
        assertTrue(Host.waitFor(() -> panelShown(R.id.pencilToolPanelContainer) == shown
                && toggle.getTranslationX() == (shown ? -toggle.getWidth() : 0) && sizes.getTranslationX() == (shown ? sizes.getWidth() : 0), 2000));
    }

    static SoundPool pool() {
        return field(SoundManager.getInstance(), "mSoundPool");
    }

    static String flurry() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
        // Returns the latest FlurryAgent message and fails with an index error if nothing was
        // logged.
        return logs.get(logs.size() - 1).msg;
    }

    static <T> T field(Object owner, String name) {
        try {
            // Looks only at fields declared on the object's runtime class, not at fields of its
            // superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
