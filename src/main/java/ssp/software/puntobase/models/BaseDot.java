/*
 * A dot with an id and a 2D position, parsed from a JSON "position" string, compared by Euclidean
 * distance for hit testing, and parcelled as id then position.
 */
package ssp.software.puntobase.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDot extends BaseModel implements Parcelable {

	private PointF mPosition;
	public final static double DOT_NEARNESS_DISTANCE = 30.0;
	
	public BaseDot() {
		super();
	}
	
	/**
	 * Expects the position as text shaped like "{12.5, 40}": x is taken between "{" and ", " and y
	 * between ", " and "}", giving (12.5, 40); any other separator makes substring or parseFloat
	 * throw.
	 */
	public BaseDot(JSONObject dict) throws JSONException {
		super();

		String positionString = dict.get("position").toString();
		String separatorString = ", ";
		String startString = "{";
		int startPos = positionString.indexOf(startString);		
		int separatorPos = positionString.indexOf(separatorString);
		int endPos = positionString.indexOf("}");
		
		float x = Float.parseFloat(positionString.substring(startPos + startString.length(), separatorPos));
		float y = Float.parseFloat(positionString.substring(separatorPos+ separatorString.length(), endPos));

		setPosition(new PointF(x, y));
	}

	public PointF getPosition() {
		return mPosition;
	}

	public void setPosition(PointF position) {
		this.mPosition = position;
	}
	
	public static double getDistanceBetweenPoints(PointF point1, PointF point2) {
		float dx = (point1.x - point2.x);
		float dy = (point1.y - point2.y);
		return Math.sqrt((dx*dx) + (dy*dy));
	}
	
	public double getDistance(PointF givenPoint) {

		return getDistanceBetweenPoints(givenPoint, this.getPosition());
	}
	
	/**
	 * The test is strict: a point 18 across and 24 down from the dot lies exactly 30 away and is
	 * not near.
	 */
	public boolean isNear(PointF givenPoint) {
		return getDistance(givenPoint) < DOT_NEARNESS_DISTANCE;
	}

	/**
	 * Reads the id before the position, matching the order writeToParcel uses.
	 */
	public BaseDot(Parcel parcel) {
		setID(parcel.readInt());
		this.setPosition(parcel.readParcelable(PointF.class.getClassLoader()));
	}

	public static final Parcelable.Creator<BaseDot> CREATOR = new Parcelable.Creator<BaseDot>() {		
		@Override
		public BaseDot createFromParcel(Parcel parcel) {
			return new BaseDot(parcel);
		}

		@Override
		public BaseDot[] newArray(int i) {
			return new BaseDot[i];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(getID());
		parcel.writeParcelable(this.getPosition(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
