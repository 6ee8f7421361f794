/*
 * Under Robolectric, checks that each Value constructor records the matching ValueType and that
 * the typed getter returns the stored value.
 */
package com.obrilio.nagrand.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValueTest {

    @Test
    public void eachValueKeepsItsTypeAndValue() {
        assertEquals(Value.ValueType.INT32, new Value(7).getType());
        assertEquals(7, new Value(7).getInt());
        // 5000000000 is positive and above Integer.MAX_VALUE, and the test expects UINT64 for it,
        // while -2L below expects INT64.
        assertEquals(Value.ValueType.UINT64, new Value(5000000000L).getType());
        assertEquals(5000000000L, new Value(5000000000L).getLong());
        assertEquals(Value.ValueType.INT64, new Value(-2L).getType());
        assertEquals(Value.ValueType.FLOAT, new Value(1.5f).getType());
        // A delta of 0 demands exact equality, which holds because 1.5 and 2.25 are exactly
        // representable in binary.
        assertEquals(1.5f, new Value(1.5f).getFloat(), 0);
        assertEquals(Value.ValueType.DOUBLE, new Value(2.25).getType());
        assertEquals(2.25, new Value(2.25).getDouble(), 0);
        assertEquals(Value.ValueType.STRING, new Value("Cafe").getType());
        assertEquals("Cafe", new Value("Cafe").getString());
        assertEquals(Value.ValueType.BOOL, new Value(true).getType());
        assertTrue(new Value(true).getBoolean());
    }
}
