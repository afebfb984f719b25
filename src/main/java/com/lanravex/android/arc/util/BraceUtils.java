/*
 * String helpers that remove all curly braces or add the missing ones around a string.
 */
package com.lanravex.android.arc.util;

public class BraceUtils {

    public static String stripBraces(String str) {
        // Removes every brace anywhere in the string, not only at the ends, so "{a{b}}" becomes
        // "ab".
        return str.replaceAll("\\{", "").replaceAll("\\}", "");
    }

    public static String wrapInBraces(String str) {
        // Adds only the missing side, so "abc}" becomes "{abc}"; a string that already has both
        // braces is wrapped again, so "{abc}" becomes "{{abc}}".
        if (!str.startsWith("{") && str.endsWith("}"))
            return String.format("{%s", str);
        else if (str.startsWith("{") && !str.endsWith("}"))
            return String.format("%s}", str);

        return String.format("{%s}", str);
    }
}
