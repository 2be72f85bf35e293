/*
 * Checks edge cases of the UtilsOfString helpers. Path levels need a separator after the root and
 * ignore case, so "/A/b" to "/a/b/c/d" gives 2. Union treats null as empty and drops duplicates.
 * Join skips nulls, and keeps empty strings when its flag is true. An out-of-range sub-array gives
 * null.
 */
package com.calrovik.kabala.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilsOfStringTest {
    @Test
    public void childPathLevelNeedsASeparatorAfterTheRoot() {
        assertEquals(-1, UtilsOfString.getChildPathLevel("/a/b", "/a/bc/d"));
        assertEquals(2, UtilsOfString.getChildPathLevel("/A/b", "/a/b/c/d"));
    }

    @Test
    public void stringArrayHelpers() {
        assertArrayEquals(new String[]{"x"}, UtilsOfString.stringsUnion(null, new String[]{"x", "x"}));
        assertArrayEquals(new String[]{"x"}, UtilsOfString.stringsUnion(new String[]{"x", "x"}, null));
        assertEquals("a,b", UtilsOfString.strings2string(new String[]{null, "a", "b"}, ",", false));
        assertEquals(",a", UtilsOfString.strings2string(new String[]{"", "a"}, ",", true));
        assertNull(UtilsOfString.stringsSub(new String[]{"a", "b"}, 3, 5));
    }
}
