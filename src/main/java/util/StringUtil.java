/*
 * Formats a float to one decimal, rounding its exact binary value half-down.
 */
package util;

import java.math.BigDecimal;

public class StringUtil {

    public static String floatFormat(float f) {
        return new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_DOWN).toString();
    }
}
