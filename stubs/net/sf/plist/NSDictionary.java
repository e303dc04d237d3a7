// Stand-in for the net.sf.plist property list library's NSDictionary, wrapping a dd-plist dictionary.
package net.sf.plist;

public class NSDictionary extends NSObject {
    private final com.dd.plist.NSDictionary mDictionary;

    NSDictionary(com.dd.plist.NSDictionary dictionary) {
        super(dictionary);
        mDictionary = dictionary;
    }

    /** The value for the key, or null when the key is absent. */
    public NSObject get(String key) {
        return wrap(mDictionary.objectForKey(key));
    }
}
