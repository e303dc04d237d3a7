/*
 * Dot that holds a list of edges, used to tell whether it is filled and to find the dot near a
 * touch point. Parceling carries only the ID and position. A KeyDot built from JSON or from a
 * parcel starts with an empty edge list, which addEdge appends to.
 */
package ssp.software.puntobase.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyDot extends BaseDot implements Parcelable{
	
	public static final Parcelable.Creator<KeyDot> CREATOR = new Parcelable.Creator<KeyDot>() {

        @Override
        public KeyDot createFromParcel(Parcel parcel) {
            return new KeyDot(parcel);
        }

        @Override
        public KeyDot[] newArray(int size) {
            return new KeyDot[size];
        }
    };
	
	
	public KeyDot(JSONObject dict ) throws JSONException
	{
		super(dict);
		mEdges = new ArrayList<Edge>();
	}

	/**
	 * @return the edges
	 */
	public ArrayList<Edge> getEdges() {
		return mEdges;
	}

	/**
	 * @param edges the edges to set
	 */
	public void setEdges(ArrayList<Edge> edges) {
		this.mEdges = edges;
	}

	private ArrayList<Edge> mEdges;
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(getID());
        parcel.writeParcelable(getPosition(), PARCELABLE_WRITE_RETURN_VALUE);
    }
	
	/**
	 * True as soon as any attached edge reports filled; with no edges the result is false.
	 */
	public boolean isFilled()
	{
	    for(Edge edge:mEdges)
	    {
	        if (edge.isFilled())
	            return true;
	    }
	    return false;
	}
	
	 /**
	  * Returns the first dot in list order whose isNear accepts the location, or null when none
	  * does, including for an empty list.
	  */
	 public static KeyDot findKeyDot(PointF location, ArrayList<KeyDot> dots) 
	 {
         for (KeyDot dot : dots) 
         {
             if (dot.isNear(location)) 
             {
                 return dot;
             }
         }
         return null;
     }
	 
	 /**
	  * Rejects a null edge, and recreates the list if setEdges left it null.
	  */
	 public void addEdge(Edge edge)
	 {
	     if (edge == null)
	     {
	         throw new NullPointerException("Edge must not be null");
	     }
	     
	     ArrayList<Edge> localEdges = getEdges();
	     if (localEdges == null)
	     {
	         localEdges = new ArrayList<Edge>();
	         setEdges(localEdges);
	     }
	     localEdges.add(edge);
	 }
	 
	 public KeyDot(Parcel parcel) 
	 {
	     super(parcel);
	     mEdges = new ArrayList<Edge>();
		    
	 }

}
