package com.tordeno.android.widget;

/** An element of a filterable list: whether it matches the typed search text. */
public interface FilterableElement {
    boolean matches(CharSequence constraint);
}
