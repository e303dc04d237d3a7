// Stand-in for the net.sf.plist property list library's NSObject, wrapping a dd-plist object.
package net.sf.plist;

public class NSObject {
    private final com.dd.plist.NSObject mObject;

    NSObject(com.dd.plist.NSObject object) {
        mObject = object;
    }

    /** Wraps a dd-plist object in the matching stand-in class; null stays null. */
    public static NSObject wrap(com.dd.plist.NSObject object) {
        if (object == null) {
            return null;
        } else if (object instanceof com.dd.plist.NSDictionary) {
            return new NSDictionary((com.dd.plist.NSDictionary) object);
        } else if (object instanceof com.dd.plist.NSArray) {
            return new NSArray((com.dd.plist.NSArray) object);
        }
        return new NSObject(object);
    }

    /** The plain value for strings and numbers. */
    @Override
    public String toString() {
        if (mObject instanceof com.dd.plist.NSString) {
            return ((com.dd.plist.NSString) mObject).getContent();
        }
        return mObject.toString();
    }
}
