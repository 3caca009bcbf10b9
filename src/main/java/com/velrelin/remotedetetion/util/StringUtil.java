/*
 * A string counts as usable only when non-null, non-empty and not the literal text "null".
 */
package com.velrelin.remotedetetion.util;

public class StringUtil {
    public static boolean isLegal(String str) {

        return str == null ? false : str.length() > 0 && !str.equals("null") && !str.equals("") ;

    }
}
