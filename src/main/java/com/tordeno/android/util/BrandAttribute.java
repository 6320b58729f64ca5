/*
 * Static shortcuts that read the brand typeface for a font type, the menu section color and the
 * menu section font color from the shared ApplicationPS instance.
 */
package com.tordeno.android.util;

import android.graphics.Typeface;

import com.tordeno.android.location.ApplicationPS;

public class BrandAttribute {
    public static Typeface brandTypeface(FontType fontType) {
        return ApplicationPS.sharedInstance.getCustomFont(fontType);
    }

    public static int brandSectionColor() {
        return ApplicationPS.sharedInstance.getMenuSectionColor();
    }

    public static int brandFontColor() {
        return ApplicationPS.sharedInstance.getMenuSectionFontColor();
    }
}
