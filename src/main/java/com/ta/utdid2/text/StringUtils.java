/*
 * Static helpers: a null-or-empty string check and a string hash.
 */
package com.ta.utdid2.text;

import java.util.regex.Pattern;

public class StringUtils {

    static {
        Pattern.compile("([\t\r\n])+");
    }
  
    public static boolean isEmpty(String str) {
        if (null == str || str.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Uses the String.hashCode formula with int wraparound: "ab" gives 97*31+98 = 3105. A null
     * argument throws.
     */
    public static int hashString(String txt) {
        int h = 0;
        if (txt.length() > 0) {
            for (char c : txt.toCharArray()) {
                h = (h * 31) + c;
            }
        }
        return h;
    }
}
