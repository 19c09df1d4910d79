/*
 * Stores arbitrary values under string keys in a Hashtable, with typed getters, an integer counter
 * helper and flags kept as the string "true".
 */
package torrera;

import java.util.Hashtable;
import java.util.Map;

/**
 * Attributes is a general purpose attribute list.  Its primary purpose is to
 * define state variables.
 */
public class Attributes {
    private Map<String, Object> attributes = new Hashtable<String, Object>();

    public Object set(String key, Object val) {
        return attributes.put(key, val);
    }

    public Object get(String key) {
        return attributes.get(key);
    }

    /**
     * The cast unboxes the stored value, so a missing key throws NullPointerException and a
     * non-Integer value throws ClassCastException.
     */
    public int getInt(String key) {
        return (Integer)attributes.get(key);
    }

    public String getString(String key) {
        return (String)attributes.get(key);
    }

    /**
     * An absent key starts at 0, so changeInt("k", 3) stores and returns 3, and a second call
     * returns 6.
     */
    public int changeInt(String key, int d) {
        if(!attributes.containsKey(key)) {
            attributes.put(key, 0);
        }

        int result = getInt(key);
        result += d;

        set(key, result);

        return result;
    }

    public boolean attrEquals(String key, Object val) {
        if(!attributes.containsKey(key)) {
            return false;
        }
        return attributes.get(key).equals(val);
    }

    public boolean hasFlag(String key) {
        return attrEquals(key, "true");
    }

    public void setFlag(String key) {
        set(key, "true");
    }

    public void unsetFlag(String key) {
        attributes.remove(key);
    }

}
