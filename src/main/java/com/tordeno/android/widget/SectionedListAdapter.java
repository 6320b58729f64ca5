package com.tordeno.android.widget;

import android.widget.BaseAdapter;

/** A list adapter over elements of type T shown in sections (OrderedSectionedListAdapter is the filterable kind). */
public abstract class SectionedListAdapter<T> extends BaseAdapter {
}
