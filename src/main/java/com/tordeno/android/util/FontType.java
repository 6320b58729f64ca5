/*
 * Lists six font styles, from thin through italic and regular to heavy.
 */
package com.tordeno.android.util;

public enum FontType {
    THIN,
    ITALIC,
    REGULAR,
    MEDIUM,
    BOLD,
    HEAVY
}
