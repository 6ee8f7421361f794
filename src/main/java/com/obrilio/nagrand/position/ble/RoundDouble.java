/*
 * Rounds a double half-up to length decimals, e.g. round(2, 2.345) gives 2.35.
 */
package com.obrilio.nagrand.position.ble;

import java.math.BigDecimal;

public class RoundDouble {

    public static double round(int length,double original){
        return BigDecimal.valueOf(original).setScale(length,BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
