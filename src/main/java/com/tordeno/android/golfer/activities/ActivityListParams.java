package com.tordeno.android.golfer.activities;

import java.io.Serializable;

/**
 * What ActivityListActivity lists, passed in its "params" extra. filterTags is sent as given
 * (already URL-encoded), instructorCode names one resource or is null for all, hideIfFull leaves
 * out full sessions and weeksToLoad is how many weeks of sessions to fetch.
 */
public class ActivityListParams implements Serializable {
    public String filterTags;
    public String instructorCode;
    public boolean hideIfFull;
    public int weeksToLoad;
}
