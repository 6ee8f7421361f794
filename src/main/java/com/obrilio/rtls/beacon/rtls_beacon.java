/*
 * Declares rtls_beacon as an empty public class with no members.
 */
package com.obrilio.rtls.beacon;

public class rtls_beacon {
}
