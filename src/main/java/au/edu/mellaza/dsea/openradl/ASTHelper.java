/*
 * Assigns each distinct object a sequential integer id and builds short "#id" labels from it. The
 * ids live in two static maps that every caller shares, and abbr adds a readable tag that depends
 * on the object's type.
 */
package au.edu.mellaza.dsea.openradl;

import java.util.HashMap;
import java.util.Map;

public class ASTHelper {

    static Map<Object, Integer> guid = new HashMap<Object, Integer>();

    static Map<Integer, Object> objectOfGUID = new HashMap<Integer, Object>();

    static int nextGUID = 0;

    /**
     * Lookup goes through equals and hashCode, so equal objects share one id. Ids start at 1 and 0
     * is kept for null, so the first two new objects get 1 and 2.
     */
    public static Integer GUID(Object o) {
        if (o == null)
            return 0;
        if (guid.get(o) != null)
            return guid.get(o);
        nextGUID++;
        guid.put(o, nextGUID);
        objectOfGUID.put(nextGUID, o);
        return nextGUID;
    }

    public static String hGUID(Object o) {
        return "#" + GUID(o);
    }

    public static String abbr(Object o) {
        if (o == null)
            return "(null)";
        String name = "(a " + o.getClass() + ")";
        if (o instanceof NamedObject) {
            NamedObject no = (NamedObject) o;
            if (no.Name() == null)
                name = "(null)";
            else
                name = "\"" + no.Name() + "\"" + name;
        }
        if (o instanceof String) {
            name = "\"" + ((String) o) + "\"(string)";
        }
        if (o instanceof Boolean) {
            name = "\"" + o.toString() + "\"(bool)";
        }
        return "#" + GUID(o) + name;
    }
}
