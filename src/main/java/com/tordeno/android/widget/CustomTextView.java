/*
 * A text view that takes its text size from the application's shared font-size helper, can switch
 * to uniform auto-sizing with a 12 sp floor, and can show a phone number as a tapped dial link.
 * The size setters pass a multiplier through ApplicationPS.sharedInstance. enableAutoSize reads
 * the current size back in sp through getIntTextSize, so call it after the size has been set.
 */
package com.tordeno.android.widget;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.tordeno.android.location.ApplicationPS;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.FontType;

import java.util.Locale;
import java.util.regex.Pattern;

public class CustomTextView extends AppCompatTextView {


    /**
     * Floor, in sp, for auto-sizing. Text already at or below this size is never auto-sized.
     */
    public static final int MIN_TEXT_SIZE = 12;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextSizeMultiplier(float textSizeMultiplier) {
        // TextView.setTextSize(float) takes the value as sp, so the helper's result is a
        // scaled-pixel size.
        float fontSize = ApplicationPS.sharedInstance.fontSizeWithMultiplier(textSizeMultiplier);
        setTextSize(fontSize);
    }

    public void setTextSizeMultiplierWithCustomFont(FontType fontType, float textSizeMultiplier) {
        setTypeface(ApplicationPS.sharedInstance.getCustomFont(fontType));
        float fontSize = ApplicationPS.sharedInstance.fontSizeWithMultiplier(textSizeMultiplier);
        setTextSize(fontSize);
    }

    public void enableAutoSize() {
        int textSize = getIntTextSize();
        // we do not want the text's size to be below MIN_TEXT_SIZE
        if (textSize > MIN_TEXT_SIZE) {
            // Auto-size range runs from the floor up to the current size in 1 sp steps. For
            // example, 18 sp text may shrink to anywhere from 12 to 18 sp but never grow.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this,
                    MIN_TEXT_SIZE, textSize, 1, TypedValue.COMPLEX_UNIT_SP);
        }
    }

    public int getIntTextSize() {
        int textSize;
        float spTextSize = getContext().getResources().getDisplayMetrics().scaledDensity;
        // getTextSize is in pixels, so dividing by scaledDensity gives sp. The cast truncates:
        // 49.5 px at density 3.0 is 16.5, which becomes 16.
        textSize = (int) (getTextSize() / spTextSize);
        return textSize;
    }

    public void addPhoneNumberLink(String phoneNumber) {
        if (Common.isStringValid(phoneNumber)) {
            String formattedNumber;
            // Numbers with ',' or ';' separators go to Common's extension formatter. All others
            // are formatted for the default locale's country.
            if (phoneNumber.contains(",") || phoneNumber.contains(";")) {
                formattedNumber = Common.formatPhoneNumberWithExtension(phoneNumber);
            } else {
                formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
            }
            setText(formattedNumber);
            // The pattern matches an optionally bracketed 3-digit group, one digit, two digits,
            // then at least two more, with optional spaces or dashes and an optional ,/; suffix.
            // For example, "(555) 123-4567" matches whole. Only text that matches becomes a tel
            // link, and an invalid input leaves the text unchanged.
            Pattern pattern = Pattern.compile("\\(?\\d{3}\\)?[\\s\\-]?\\d\\s?\\d{2}[\\s\\-]?\\d{2,}([,;]\\d+)?");
            Linkify.addLinks(this, pattern, "tel://");
        }
    }

}
