package ssp.software.puntobase.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A connection between exactly two key dots, with intermediate dots giving its path from the start
 * dot to the end dot.
 */
public class Edge extends BaseModel implements Parcelable{

	private ArrayList<Integer> mKeyDotsIndexes;	//Indexes of both key dots in pack
	private ArrayList<KeyDot> mKeyDots;
	private ArrayList<IntermediateDot> mIntermediateDots;

	private boolean isFilled;

	public Edge() {
		this.mKeyDotsIndexes = new ArrayList<Integer>();
		this.mKeyDots = new ArrayList<KeyDot>();
		this.mIntermediateDots = new ArrayList<IntermediateDot>();
	}

	/** 
	 * 
	 * @param dict Object with Edge data
	 * @param parsedKeyDots Array with already parsed key dots, needed to create edges
	 * @throws JSONException
	 */
	public Edge(JSONObject dict, ArrayList<KeyDot> parsedKeyDots) throws JSONException {
		// parsedKeyDots must already hold every key dot this edge refers to. Each one gets this
		// edge registered as it is read, before setKeyDots checks that there are exactly two.
		super();

		//Turn data from KeyDots and Intermediate Dots JSON arrays into arrays
		JSONArray keyDotsArray = dict.getJSONArray("keyDots");
		ArrayList<Integer> keyDotsIndexes = new ArrayList<Integer>();
		ArrayList<KeyDot> keyDots = new ArrayList<KeyDot>();
		for (int i = 0; i < keyDotsArray.length(); i++) {
			int keyDotIndex = keyDotsArray.getInt(i);
			keyDotsIndexes.add(keyDotIndex);
			// An index outside parsedKeyDots throws IndexOutOfBoundsException.
			KeyDot foundKeyDot = parsedKeyDots.get(keyDotIndex);
			foundKeyDot.addEdge(this);
			keyDots.add(foundKeyDot);
		}
		this.setKeyDotsIndexes(keyDotsIndexes);
		this.setKeyDots(keyDots);

		//Intermediate dots data
		JSONArray intermediateDotsArray = dict.getJSONArray("intermediateDots");
		ArrayList<IntermediateDot> intermediateDots = new ArrayList<IntermediateDot>();
		for (int i = 0; i < intermediateDotsArray.length(); i++) {
			JSONObject intermediateDotObj = intermediateDotsArray.getJSONObject(i);
			intermediateDots.add(new IntermediateDot(intermediateDotObj));
		}
		this.setIntermediateDots(intermediateDots);
	}

	public boolean isFilled() {
		return isFilled;
	}

	public void setFilled(boolean isFilled) {
		this.isFilled = isFilled;
	}

	public void setKeyDots(ArrayList<KeyDot> keyDots) {
		if (keyDots == null || keyDots.size() != 2) {
			throw new IllegalStateException("KeyDot's collection must have 2 keyDots items");
		}
		this.mKeyDots = keyDots;
	}

	public ArrayList<IntermediateDot> getIntermediateDots() {
		return mIntermediateDots;
	}

	public void setIntermediateDots(ArrayList<IntermediateDot> intermediateDots) {
		this.mIntermediateDots = intermediateDots;
	}

	/**
	 * Returns lenght of edge as the lenght from the fisrtKeyDot to lastKeyDot
	 */
	public double length() {
		KeyDot startDot = getStartDot();
		return startDot.getDistance(getEndDot().getPosition());
	}
	
	/**
	 * Return the KeyDot that isn't the given KeyDot in edge's KeyDot collection
	 */
	public KeyDot oppositeDot(KeyDot givenKeyDot) {
		// Returns the end dot when given the start dot, and the start dot otherwise.
		if (!this.mKeyDots.contains(givenKeyDot)) {
			throw new IllegalStateException("Given KeyDot must be in edge's KeyDot's colelction");
		}
		
		KeyDot startKeyDot = getStartDot();
		KeyDot endKeyDot = getEndDot();
		if (givenKeyDot == startKeyDot) {
			return endKeyDot;
		} else {
			return startKeyDot;
		}
	}
	
	/**
	 * Returns an ordered array of all edge's dots, ordered with the given startDot being first 
	 */
	public ArrayList<BaseDot> getOrderedDots(KeyDot startDot) {
		if (startDot == null || !this.mKeyDots.contains(startDot)) {
			throw new IllegalStateException("StartDot must be in edge's KeyDot collection");
		}
	
		// getAllDots builds a new list on every call, so reversing it leaves the edge's own order
		// untouched.
		ArrayList<BaseDot> allDots= getAllDots();
		// E.g. start S, intermediates A, B, end E gives S, A, B, E from S and E, B, A, S from E.
		if (startDot != getStartDot()) {
			Collections.reverse(allDots);
		}
		return allDots;
	}
	
	/**
	 * Returns an ordered array of all edge's dots, ordered with the intial KeyDot being first 
	 */
	public ArrayList<BaseDot> getAllDots() {
		ArrayList<BaseDot> allDots = new ArrayList<BaseDot>();
		allDots.add(getStartDot());
		allDots.addAll(this.mIntermediateDots);
		allDots.add(getEndDot());
		return allDots;
	}

	public ArrayList<Integer> getKeyDotsIndexes() {
		return mKeyDotsIndexes;
	}

	public void setKeyDotsIndexes(ArrayList<Integer> mKeyDotsIndexes) {
		this.mKeyDotsIndexes = mKeyDotsIndexes;
	}

	public ArrayList<KeyDot> getKeyDots() {
		return mKeyDots;
	}

	/**
	 * Returns the first KeyDot in KeyDots collection
	 */
	public KeyDot getStartDot() {
		// Null only when the key dot list is empty, as after unparcelling.
		return (this.mKeyDots.size() > 0 ? this.mKeyDots.get(0) : null);
	}
	
	/**
	 * Returns the last KeyDot in KeyDots collection
	 */
	public KeyDot getEndDot() {
		return (this.mKeyDots.size() > 0 ? this.mKeyDots.get(this.mKeyDots.size() - 1) : null);
	}
	
	/**
	 * Reads key dot indexes, then intermediate dots, matching writeToParcel. Key dots come back
	 * empty, so start and end dots are null until setKeyDots is called.
	 */
	public Edge(Parcel parcel) {
		this.mKeyDotsIndexes = new ArrayList<Integer>();
		parcel.readList(mKeyDotsIndexes, Integer.class.getClassLoader());
		
		this.mIntermediateDots = new ArrayList<IntermediateDot>();
		parcel.readList(mIntermediateDots, IntermediateDot.class.getClassLoader());
		
		this.mKeyDots = new ArrayList<KeyDot>();
	}
	
	public static final Parcelable.Creator<Edge> CREATOR = new Parcelable.Creator<Edge>() {		
		@Override
		public Edge createFromParcel(Parcel parcel) {
			return new Edge(parcel);
		}

		@Override
		public Edge[] newArray(int i) {
			return new Edge[i];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order must match the Parcel constructor.
		parcel.writeList(getKeyDotsIndexes());
		parcel.writeList(getIntermediateDots());
	}
}
