/*
 * Static formatting helpers for plain values such as the time zone ID and array text.
 */
package io.presage.util;

import java.util.Arrays;
import java.util.TimeZone;

public final class Utils {

    private Utils() {
    }

    /** The ID of the default time zone, for example "Europe/Paris". */
    public static String getTimezone() {
        // Reads the default on each call, so a changed default zone shows up in the next result.
        return TimeZone.getDefault().getID();
    }

    /** The bracketed form of the array: {"a", "b"} gives "[a, b]". */
    public static String arrayToString(String[] array) {
        return Arrays.toString(array);
    }
}
