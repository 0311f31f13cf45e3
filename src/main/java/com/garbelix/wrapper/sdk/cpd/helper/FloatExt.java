/*
 * Rounds a float through its shortest decimal string, so 1.005f becomes 1.01 instead of the 1.00
 * its binary value would give.
 */
package com.garbelix.wrapper.sdk.cpd.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloatExt {

    /**
     * Rounds to two decimals, half up.
     */
    public static float formatStyle(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}
