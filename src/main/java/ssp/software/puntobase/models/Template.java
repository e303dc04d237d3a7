/*
 * A Template is one picture inside a scene: image resources, two frames, and a graph of key dots
 * joined by edges, all parsed from JSON. Progress lives in each edge's filled flag, and isComplete
 * prefers the attached Drawing's saved state when one exists. When parcelled, key dots and edges
 * are written as flat lists, and the constructor that reads them relinks each edge to its key dots
 * by the stored indexes.
 */
package ssp.software.puntobase.models;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template extends BaseParsingModel implements Parcelable {

    public static final String TEMPLATE_PARCELABLE_KEY = "Template.ParcelableKey";
    public static final String TEMPLATE_NAME_INTENT_KEY = "Template.IntentKey.Name";

    private String mName;
    private ArrayList<KeyDot> mKeyDots;
    private ArrayList<Edge> mEdges;
    private Scene mScene;
    /**
     * Rectangle in scene coordinates, used by Scene.findTemplateWithPosition for hit testing.
     */
    private Rect mSceneFrame;
    private Rect mFrame;
    private int mShadowImageIdentifier;//Resource
    private int mDetailsImageIdentifier;//Resource
    private int mImageIdentifier;//Resource
    private int mThumbnailImageIdentifier;//Resource
    /**
     * Assigned only through setDrawing, so it is null until a caller attaches one.
     */
    private Drawing mDrawing;

    public Template(JSONObject dict, Scene scene) throws JSONException {
        setName(dict.getString("name"));
        setImageIdentifier(getDrawableResourceIdentifier(dict.getString("imageName")));
        setThumbnailImageIdentifier(getDrawableResourceIdentifier(dict.getString("thumbnailImageName")));

        // The key must exist, but an empty string is allowed. The details identifier then keeps
        // its default of 0, and the shadow identifier below works the same way.
        String detailImageName = dict.getString("detailsImageName");
        if(detailImageName.length()>0){
            setDetailsImageIdentifier(getDrawableResourceIdentifier(detailImageName));
        }

        String shadowImageName = dict.getString("shadowImageName");
        if(shadowImageName.length()>0){
            setShadowImageIdentifier(getDrawableResourceIdentifier(shadowImageName));
        }

        Rect sceneFrame = parseFrame(dict.getString("sceneFrame"));
        setSceneFrame(sceneFrame);
        setFrame(parseFrame(dict.getString("frame")));

        ArrayList<KeyDot> keyDots = new ArrayList<KeyDot>();
        // Key dots are parsed before edges because each Edge is built against the finished key dot
        // list.
        JSONArray keyDotsArray = dict.getJSONArray("keyDots");
        for(int i = 0; i<keyDotsArray.length(); i++){
            JSONObject keyDotObj = keyDotsArray.getJSONObject(i);
            keyDots.add(new KeyDot(keyDotObj));
        }
        setKeyDots(keyDots);

        ArrayList<Edge> edges = new ArrayList<Edge>();
        JSONArray edgesArray = dict.getJSONArray("edges");
        for(int i = 0; i<edgesArray.length(); i++){
            JSONObject edgeObj = edgesArray.getJSONObject(i);
            edges.add(new Edge(edgeObj, getKeyDots()));
        }
        setEdges(edges);

        setScene(scene);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ArrayList<KeyDot> getKeyDots() {
        return mKeyDots;
    }

    public void setKeyDots(ArrayList<KeyDot> keyDots) {
        mKeyDots = keyDots;
    }

    public ArrayList<Edge> getEdges() {
        return mEdges;
    }

    public void setEdges(ArrayList<Edge> edges) {
        mEdges = edges;
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(Scene scene) {
        mScene = scene;
    }

    public Rect getSceneFrame() {
        return mSceneFrame;
    }

    public void setSceneFrame(Rect sceneFrame) {
        mSceneFrame = sceneFrame;
    }

    public int getShadowImageIdentifier() {
        return mShadowImageIdentifier;
    }

    public void setShadowImageIdentifier(int shadowImageIdentifier) {
        mShadowImageIdentifier = shadowImageIdentifier;
    }

    public int getDetailsImageIdentifier() {
        return mDetailsImageIdentifier;
    }

    public void setDetailsImageIdentifier(int detailsImageIdentifier) {
        mDetailsImageIdentifier = detailsImageIdentifier;
    }

    public int getImageIdentifier() {
        return mImageIdentifier;
    }

    public void setImageIdentifier(int imageIdentifier) {
        mImageIdentifier = imageIdentifier;
    }

    public int getThumbnailImageIdentifier() {
        return mThumbnailImageIdentifier;
    }

    public void setThumbnailImageIdentifier(int thumbnailImageIdentifier) {
        mThumbnailImageIdentifier = thumbnailImageIdentifier;
    }

    public Drawing getDrawing() {
        return mDrawing;
    }

    public void setDrawing(Drawing drawing) {
        mDrawing = drawing;
    }

    public Rect getFrame() {
        return mFrame;
    }

    public void setFrame(Rect frame) {
        mFrame = frame;
    }

    /**
     * Collects every run of digits as x, y, width and height, and turns them into a Rect with
     * right = x + width and bottom = y + height. For example, "{{10, 20}, {30, 40}}" gives
     * Rect(10, 20, 40, 60). A minus sign is not matched, so "-5" reads as 5, and "10.5" yields two
     * numbers. Any count other than four throws IllegalStateException.
     */
    private Rect parseFrame(String frameString){
        Pattern pattern=
                Pattern.compile("\\d+");
        Matcher matcher=pattern.matcher(frameString);
        ArrayList<Integer> coordinates = new ArrayList<Integer>();

        while (matcher.find()) {
            String findNumberString = matcher.group();
            coordinates.add(Integer.parseInt(findNumberString));
        }
        if(coordinates.size()!=4){
            throw new IllegalStateException("Frame should contain 4 coordinates");
        }
        int x = coordinates.get(0);
        int y = coordinates.get(1);
        int width = coordinates.get(2);
        int height = coordinates.get(3);
        return new Rect(x, y, x+width, y+height);
    }

    /**
     * Returns true for a template with no edges, because the loop never clears the flag.
     */
    public boolean allEdgesFilled(){
        boolean allFilled = true;
        for(Edge edge : getEdges()){
            if(!edge.isFilled()){
                allFilled = false;
                break;
            }
        }
        return allFilled;
    }

    /**
     * Returns the first unfilled edge that touches the dot, or null. Membership uses the key dot
     * list's contains, so it relies on KeyDot equality.
     */
    public Edge nonFilledEdgeForDot(KeyDot dot){
        for(Edge e : getEdges()){
            if(!e.isFilled() && e.getKeyDots().contains(dot)){
                return e;
            }
        }
        return null;
    }

    /**
     * Like nonFilledEdgeForDot, but collects every match. It returns an empty list, never null,
     * when nothing matches.
     */
    public ArrayList<Edge> nonFilledEdgesForDot(KeyDot dot){
        ArrayList<Edge> edges = new ArrayList<Edge>();
        for (Edge e : getEdges()){
            if(!e.isFilled() && e.getKeyDots().contains(dot)){
                edges.add(e);
            }
        }
        return edges;
    }

    /**
     * First unfilled edge in edge order, or null once all are filled.
     */
    public Edge nonFilledEdge(){
        for(Edge e : getEdges()){
            if(!e.isFilled()){
                return e;
            }
        }
        return null;
    }

    /**
     * Clears every edge flag, then resets the drawing. A Drawing must have been attached with
     * setDrawing before this is called.
     */
    public void reset(){
        for(Edge e : getEdges()){
            e.setFilled(false);
        }
        mDrawing.resetDrawing();
    }

    /**
     * When the drawing has a saved state, completion means the state lists as many filled edge
     * indexes as there are edges. For example, 5 edges and 5 listed indexes means complete.
     * Without a saved state, it falls back to the edges' own flags.
     */
    public boolean isComplete() {
        boolean completed;
        if (mDrawing != null && mDrawing.getDrawingState() != null) {
            completed = mEdges.size() == mDrawing.getDrawingState().getFilledEdgesIndexes().size();
        } else {
            completed = allEdgesFilled();
        }
        return completed;
    }

    /* --------------------------------------------------------------------------------
     * Static Parcelable logic
     * one constructor that takes in a Parcel, an internal member variable CREATOR, and an empty describeContents()
     * constructor, describeContents, writeToParcel, CREATOR -> Parcelable implementation
     * --------------------------------------------------------------------------------
     */

    public Template (Parcel parcel) {
        // Reads mirror the order in writeToParcel. The scene and drawing are not in the parcel, so
        // both stay null on the copy until set.
        this.setName(parcel.readString());             // setName
        this.setID(parcel.readInt());                  // setID
        this.setShadowImageIdentifier(parcel.readInt()); // mShadowImage
        this.setDetailsImageIdentifier(parcel.readInt()); // mDetailsImage
        this.setImageIdentifier(parcel.readInt());
        this.setThumbnailImageIdentifier(parcel.readInt());
        this.setSceneFrame(parcel.readParcelable(Rect.class.getClassLoader()));
        this.setFrame(parcel.readParcelable(Rect.class.getClassLoader()));

        this.mKeyDots = new ArrayList<>();
        // Key dots are read before edges, in their written order, because the relinking loop below
        // looks them up by position.
        parcel.readList(this.mKeyDots, KeyDot.class.getClassLoader());
        this.mEdges = new ArrayList<>();
        parcel.readList(this.mEdges, Edge.class.getClassLoader());

        // Rebuild the links between edges and key dots from the stored key dot indexes
        for (Edge edge : this.getEdges()) {
            // Each index is a position in mKeyDots. Adding the link on both sides restores the
            // two-way edge and key dot references that the JSON constructor builds.
            for (Integer index : edge.getKeyDotsIndexes()) {
                KeyDot keyDot = this.getKeyDots().get(index);
                edge.getKeyDots().add(keyDot);
                keyDot.getEdges().add(edge);
            }
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getName());
        dest.writeInt(this.getID());
        dest.writeInt(this.getShadowImageIdentifier());
        dest.writeInt(this.getDetailsImageIdentifier());
        dest.writeInt(this.getImageIdentifier());
        dest.writeInt(this.getThumbnailImageIdentifier());
        // Rect is itself Parcelable, so each frame is stored whole and read back with the Rect
        // class loader.
        dest.writeParcelable(this.getSceneFrame(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(this.getFrame(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeList(this.getKeyDots());
        dest.writeList(this.getEdges());
    }

    /**
     * Android requires this static CREATOR field so that Scene's readList can rebuild templates.
     */
    public static final Creator<Template> CREATOR = new Creator<Template>() {

        @Override
        public Template createFromParcel(Parcel source) {
            return new Template(source);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
