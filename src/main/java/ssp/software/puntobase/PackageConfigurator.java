package ssp.software.puntobase;

/**
 * This is class stores info about the Scene Pack
 */
public class PackageConfigurator
{
    /**
     * Array of names scenes in the Package(without extensions)
     */
    private static String[] sSceneNames;

    /**
     * Billing flag with indicates that billing is turn on
     */
    private static boolean sBilling = false;

    /**
     * Returns null until setSceneNames is called. The stored array is the caller's own reference.
     */
    public static String[] getSceneNames()
    {
        return sSceneNames;
    }

    public static void setSceneNames(String[] sceneNames)
    {
        PackageConfigurator.sSceneNames = sceneNames;
    }

    public static boolean isBilling()
    {
        return sBilling;
    }

    /**
     * Billing is off until this is called with true.
     */
    public static void setBilling(boolean sBilling)
    {
        PackageConfigurator.sBilling = sBilling;
    }
}
