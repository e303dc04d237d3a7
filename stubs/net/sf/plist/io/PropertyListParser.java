// Stand-in for the net.sf.plist property list library's PropertyListParser: hands the parsing on
// to dd-plist and wraps its result.
package net.sf.plist.io;

import java.io.IOException;
import java.io.InputStream;

import net.sf.plist.NSObject;

public final class PropertyListParser {
    private PropertyListParser() {
    }

    /** Parses an XML, binary or ASCII plist; input that is not a plist throws PropertyListException. */
    public static NSObject parse(InputStream in) throws PropertyListException, IOException {
        com.dd.plist.NSObject root;
        try {
            root = com.dd.plist.PropertyListParser.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // dd-plist reports malformed input through several checked and unchecked exceptions.
            throw new PropertyListException("Not a property list: " + e.getMessage(), e);
        }
        if (root == null) {
            throw new PropertyListException("Not a property list: empty input", null);
        }
        return NSObject.wrap(root);
    }
}
