// Stand-in for the net.sf.plist property list library's PropertyListException: thrown for input
// that is not a property list.
package net.sf.plist.io;

public class PropertyListException extends Exception {
    private static final long serialVersionUID = 1L;

    public PropertyListException(String message, Throwable cause) {
        super(message, cause);
    }
}
