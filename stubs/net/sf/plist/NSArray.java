// Stand-in for the net.sf.plist property list library's NSArray, wrapping a dd-plist array.
package net.sf.plist;

public class NSArray extends NSObject {
    private final com.dd.plist.NSArray mArray;

    NSArray(com.dd.plist.NSArray array) {
        super(array);
        mArray = array;
    }

    public NSObject[] array() {
        com.dd.plist.NSObject[] items = mArray.getArray();
        NSObject[] wrapped = new NSObject[items.length];
        for (int i = 0; i < items.length; i++) {
            wrapped[i] = wrap(items[i]);
        }
        return wrapped;
    }
}
