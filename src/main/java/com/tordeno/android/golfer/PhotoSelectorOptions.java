package com.tordeno.android.golfer;

import java.io.Serializable;

/**
 * How PhotoSelectorActivity prepares the chosen photo: when both sizes are above 0 the picture is
 * scaled down to fit inside targetWidth x targetHeight (keeping its proportions).
 */
public class PhotoSelectorOptions implements Serializable {
    public int targetWidth;
    public int targetHeight;
}
