/*
 * Checks, through an anonymous subclass, that BaseResponse.onResponse sets isOk anew from each
 * body: true for 00000ok, and false for a differing, shorter or null body.
 */
package com.igexin.push.f.a;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BaseResponseTest {

    @Test
    public void okOnlyWhenBytesFiveAndSixSayOk() {
        BaseResponse response = new BaseResponse("http://127.0.0.1/") {
        };
        response.onResponse("00000ok".getBytes());
        assertTrue(response.isOk);
        response.onResponse("00000no".getBytes());
        assertFalse(response.isOk);
        // Setting isOk true first shows that the six-byte body below resets the flag rather than
        // leaving the earlier value.
        response.onResponse("00000ok".getBytes());
        response.onResponse("0000ok".getBytes());
        assertFalse(response.isOk);
        response.onResponse(null);
        assertFalse(response.isOk);
    }
}
