/*
 * Dot type that adds no state to BaseDot: its JSON and Parcel constructors and writeToParcel all
 * defer to the base class, so its parcel layout is exactly BaseDot's.
 */
package ssp.software.puntobase.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class IntermediateDot extends BaseDot {

    /**
     * Lets Android rebuild dots of this type from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<IntermediateDot> CREATOR = new Parcelable.Creator<IntermediateDot>() {

        @Override
        public IntermediateDot createFromParcel(Parcel parcel) {
            return new IntermediateDot(parcel);
        }

        @Override
        public IntermediateDot[] newArray(int size) {
            return new IntermediateDot[size];
        }
    };

    public IntermediateDot() {

    }

    public IntermediateDot(JSONObject dict) throws JSONException {
        super(dict);
    }

    public IntermediateDot(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

    }
}
