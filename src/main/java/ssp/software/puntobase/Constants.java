/*
 * Holds the Christmas app's package name and a count threshold.
 */
package ssp.software.puntobase;

public class Constants
{
    public static final String PUNTO_CHRISTMAS_PACKAGE = "com.ssp.software.puntochristmas";
    public static final int NEEDED_NUMBER_FOR_LAUNCH_CHRISTMAS_APP = 3;
}
