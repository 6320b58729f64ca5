package com.tordeno.android.util;

import android.content.res.Resources;
import android.util.TypedValue;

import java.math.BigDecimal;

public class Util {
    static public int pxFromDp(final int dp, Resources resources) {
        // The cast truncates. For example, 3dp at density 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Method to round off values
     * @param d value to round
     * @param decimalPlace number of decimal places to keep
     * @return BigDecimal
     */
    public static BigDecimal round(float d, int decimalPlace) {
        // Going through Float.toString rounds the float's printed digits. For example, 2.675f
        // gives 2.68, not the 2.67 its binary value would give.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }
}
