/*
 * Treats both null and a zero-length string as empty.
 */
package com.BelvaTix.Misc;

public class SoraText {
    // 字符串判空
    public static final boolean IsEmpty(String mString) {
        return mString == null || mString.length() == 0;
    }
}
