/*
 * Holds the custom permission name used for C2D_MESSAGE as a string constant.
 */
package ssp.software.puntocars;

public final class Manifest {
    
    public static final class permission {
	public static final String C2D_MESSAGE = "ssp.software.puntocars.permission.C2D_MESSAGE";
    }
}
