/*
 * Converts strings to and from long, int, boolean and double values; the long and int parsers
 * return a caller-supplied default after printing the stack trace of a parse failure.
 */
package de.ellanex.d3.util;

/**
 * Utility methods when handling with {@link String} conversions
 */
public class StringUtils {

    /**
     * Null, empty or out-of-range text such as "9223372036854775808" yields aDefaultValue.
     */
    public static long toLong(final String aValue, final long aDefaultValue) {
        try {
            return Long.parseLong(aValue);
        } catch (final NumberFormatException aE) {
            aE.printStackTrace();
            return aDefaultValue;
        }
    }

    public static String withLong(final long aValue) {
        return Long.toString(aValue);
    }

    public static int toInteger(final String aValue, final int aDefaultValue) {
        try {
            return Integer.parseInt(aValue);
        } catch (final NumberFormatException aE) {
            aE.printStackTrace();
            return aDefaultValue;
        }
    }

    public static String withInt(final int aValue) {
        return Integer.toString(aValue);
    }

    /**
     * Only "true", in any letter case, gives true; null gives false.
     */
    public static boolean toBoolean(final String aValue) {
        return Boolean.parseBoolean(aValue);
    }

    public static String withBoolean(final boolean aValue) {
        return Boolean.toString(aValue);
    }

    /**
     * Has no default: malformed text throws NumberFormatException, and null throws
     * NullPointerException.
     */
    public static double toDouble(final String aValue) {
        return Double.parseDouble(aValue);
    }

    public static String withDouble(final double aValue) {
        return Double.toString(aValue);
    }
}
