package de.ellanex.d3.pricing.streaming.impl;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Utility class to handle properties based on the d3streaming properties
 * convention.
 * 
 */
public class StreamingProperties {

    /**
     * Static and shared across the JVM; every channel reads its heartbeat timeout from here.
     */
    private static Properties _properties = new Properties();

    /**
     * Sets the d3streaming properties, replacing the current ones.
     * 
     * @param properties
     *            properties to be used.
     */
    public static void addProperties(Properties properties) {
        // Keeps the given object itself, so later changes to it are visible here. A null argument
        // makes every getter throw NullPointerException.
        _properties = properties;
    }

    /**
     * Returns all registered Properties.
     * 
     * @return all registered Properties.
     */
    public static Properties getProperties() {
        return _properties;
    }

    /**
     * Provides a String property. It fails to its default value if the
     * specified property doesn't exist.
     * 
     * @param name
     *            property name.
     * @param defValue
     *            default property value.
     * @return the property as a String.
     */
    public static String getProperty(String name, String defValue) {
        return _properties.getProperty(name, defValue);
    }

    /**
     * Provides a Boolean property. It fails to its default value if the
     * specified property doesn't exist.
     * 
     * @param name
     *            property name.
     * @param defValue
     *            default property value.
     * @return the property as a <code>boolean</code>.
     */
    public static boolean getBooleanProperty(String name, boolean defValue) {
        String str = _properties.getProperty(name);
        if (str == null) {
            return defValue;
        } else {
            // Only "true", in any letter case, gives true. Any other text gives false, never
            // defValue.
            return Boolean.parseBoolean(str);
        }
    }

    /**
     * Provides an Integer property. It fails to its default value if the
     * specified property doesn't exist.
     * 
     * @param name
     *            property name.
     * @param defValue
     *            default property value.
     * @return the property as an <code>int</code>.
     */
    public static int getIntProperty(String name, int defValue) {
        String str = _properties.getProperty(name);
        if (str == null) {
            return defValue;
        } else {
            // A malformed value throws NumberFormatException instead of falling back to defValue,
            // and surrounding blanks are not trimmed.
            return Integer.parseInt(str);
        }
    }

    /**
     * Provides an Long property. It fails to its default value if the
     * specified property doesn't exist.
     * 
     * @param name
     *            property name.
     * @param defValue
     *            default property value.
     * @return the property as an <code>long</code>.
     */
    public static long getLongProperty(String name, long defValue) {
        String str = _properties.getProperty(name);
        if (str == null) {
            return defValue;
        } else {
            // The same rule applies: malformed text throws rather than returning defValue.
            return Long.parseLong(str);
        }
    }

    /**
     * Provides a String array property. It fails to the specified default
     * value if the specified property doesn't exist.
     * 
     * @param name
     *            property name.
     * @param defValue
     *            default property value.
     * @return the property as a String array.
     */
    public static String[] getStringArrayProperty(String name,
            String defValue[]) {
        String str = _properties.getProperty(name);

        if (str == null) {
            return defValue;
        }

        // Items are trimmed and empty ones dropped, so "a, b,,c" gives {"a","b","c"}. A present
        // but empty value gives a zero-length array, not defValue.
        StringTokenizer st = new StringTokenizer(str, ",");
        int count = st.countTokens();
        String[] strArray = new String[count];
        for (int i = 0; i < count; i++) {
            strArray[i] = st.nextToken().trim();
        }
        return strArray;
    }

}
