/*
 * Stand-in for devs.mulham.horizontalcalendar's CalendarItemStyle (the library is not served).
 * How one date cell of the strip is drawn: middle (day number) and bottom (month) text colours
 * and the cell background; an unset part keeps the strip's default.
 */
package devs.mulham.horizontalcalendar.model;

import android.graphics.drawable.Drawable;

public class CalendarItemStyle {
    private Integer colorMiddleText;
    private Integer colorBottomText;
    private Drawable background;

    public CalendarItemStyle() {
    }

    public CalendarItemStyle(int textColor, Drawable background) {
        this.colorMiddleText = textColor;
        this.colorBottomText = textColor;
        this.background = background;
    }

    public CalendarItemStyle setColorMiddleText(int color) {
        colorMiddleText = color;
        return this;
    }

    public CalendarItemStyle setColorBottomText(int color) {
        colorBottomText = color;
        return this;
    }

    public CalendarItemStyle setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public Integer getColorMiddleText() {
        return colorMiddleText;
    }

    public Integer getColorBottomText() {
        return colorBottomText;
    }

    public Drawable getBackground() {
        return background;
    }
}
