/*
 * Collects the string keys and event names sent to Flurry analytics. The API key is passed to
 * FlurryAgent.init when the application starts, event names identify what happened, and the
 * parameter keys name the values in the map that goes with an event. Each value is the literal the
 * analytics dashboard receives, so renaming a constant is harmless, but changing its string splits
 * the reports.
 */
package ssp.software.puntobase;

/**
 * Class for storage Flurry Agent events names/constants
 */
public class FlurryConstants
{
    /**
     * Parameters keys
     */

    public static final String APP_NAME_PARAMETER_KEY = "appName";

    public static final String DEVICE_FLURRY_PARAMETER_KEY = "device";
    public static final String SCENE_FLURRY_PARAMETER_KEY = "scene";
    public static final String SCENE_AVAILABLE_FLURRY_PARAMETER_KEY = "sceneAvailable";
    public static final String TEMPLATE_FLURRY_PARAMETER_KEY = "template";
    public static final String TEMPLATE_COMPLETED_FLURRY_PARAMETER_KEY = "completed";

    public static final String FLURRY_EVENT_SUCCESS_PARAMETER_KEY = "success";
    /**
     * Has the same string "error" as CONTOUR_DRAWING_ERROR_TYPE_FLURRY_PARAMETER, so one parameter
     * map can hold only one of them.
     */
    public static final String FLURRY_EVENT_ERROR_PARAMETER_KEY = "error";

    public static final String EDGE_FIRST_KEY_DOT_POSITION_PARAMETER_KEY = "firstKeyDotPosition";
    public static final String EDGE_SECOND_KEY_DOT_POSITION_PARAMETER_KEY = "secondKeyDotPosition";

    /**
     * Goes with CONTOUR_DRAWING_ERROR_FLURRY_EVENT, together with the two ratio and deviation keys
     * below.
     */
    public static final String CONTOUR_DRAWING_ERROR_TYPE_FLURRY_PARAMETER = "error";
    public static final String CONTOUR_DRAWING_ERROR_LENGTH_EXCESS_RATIO_PARAMETER = "lengthExcessRatio";
    public static final String CONTOUR_DRAWING_ERROR_PATH_DEVIATION_PARAMETER = "pathDeviation";


    /**
     * API Key
     */
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Events names
     */

    public static final String SELECT_SCENE_FLURRY_EVENT = "selectScene";
    public static final String PURCHASE_SCENE_FLURRY_EVENT = "purchaseScene";
    public static final String SAVE_SCENE_FLURRY_EVENT = "saveScene";

    public static final String MORE_SCENE_TAP_FLURRY_EVENT = "onMoreSceneTap";
    public static final String RATE_US_TAP_FLURRY_EVENT = "onRateUsTap";
    public static final String SHARE_TAP_FLURRY_EVENT = "onShareTap";
    public static final String SOUND_TOGGLED_FLURRY_EVENT = "onSoundToggled";

    public static final String SELECT_TEMPLATE_FLURRY_EVENT = "selectTemplate";
    public static final String COMPLETE_TEMPLATE_FLURRY_EVENT = "completeTemplate";
    public static final String COLORING_COMPLETED_TEMPLATE_FLURRY_EVENT = "coloringCompletedTemplate";
    public static final String CLEAR_TEMPLATE_FLURRY_EVENT = "clearTemplate";

    public static final String RESTORE_PURCHASES_FLURRY_EVENT = "restorePurchases";
    /**
     * The event string is "cancelScenePurchasing", which is not derived from the constant's name.
     */
    public static final String PURCHASE_CANCELED_FLURRY_EVENT = "cancelScenePurchasing";

    public static final String MORE_APP_SELECTED_FLURRY_EVENT = "moreAppSelected";

    public static final String CONTOUR_DRAWING_ERROR_FLURRY_EVENT = "contourDrawingError";

    public static final String COMPLETE_EDGE_FLURRY_EVENT = "completeEdge";

    /**
     * The event string says "Select" although the constant names a tap.
     */
    public static final String XMAS_PACK_FEATURING_TAP_FLURRY_EVENT = "xmasPackFeaturingSelect";
}
