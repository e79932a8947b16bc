/*
 * Checks Util.isValidResourceLocation: a lowercase namespace and path pass, an uppercase namespace
 * fails, and a second colon throws instead of returning false.
 */
package net.dralavel.compiler.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UtilTest {

    @Test
    void checksResourceLocations() {
        assertTrue(Util.isValidResourceLocation("mymod:block/stone"));
        assertFalse(Util.isValidResourceLocation("MyMod:stone"));
        assertThrows(IllegalArgumentException.class, () -> Util.isValidResourceLocation("a:b:c"));
    }
}
